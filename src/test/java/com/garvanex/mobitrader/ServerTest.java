package com.garvanex.mobitrader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import com.garvanex.mobitrader.helper.SearchItem;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in server, which the JVM's proxy setting puts
 * in place of the app's hosts, each test with an empty local database, on a device that has the
 * maps service.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    static ApiServer server;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            server = new ApiServer(0, Paths.get("stubs/server"), Paths.get("target/outbox.txt"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(server.tlsPort()));
            System.setProperty("javax.net.ssl.trustStore", server.trustStore().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        new File("/data/data/com.garvanex.mobitrader/databases/db.sqlite").delete();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(maps);
    }

    /** Opens the launcher and waits until the search screen shows the server's ads. */
    static Search_Mobiles startSearch() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Search_Mobiles search = (Search_Mobiles) activity.getFragmentManager().findFragmentById(android.R.id.content);
        waitFor("the ads", () -> search.grid.getCount() == 7);
        return search;
    }

    /** The post ids that the search grid shows, in order. */
    static List<String> shownIds(Search_Mobiles search) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < search.grid.getCount(); i++) {
            ids.add(((SearchItem) search.grid.getItemAtPosition(i)).getPostid());
        }
        return ids;
    }

    /** The last form that the server received with this tag, or an empty one. */
    static Map<String, String> last(String tag) {
        List<Map<String, String>> received = server.received(tag);
        return received.isEmpty() ? new HashMap<>() : received.get(received.size() - 1);
    }

    /** A port that nothing listens on. */
    static int closedPort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Points the app at another proxy port for the length of the run. */
    static void throughPort(int port, Runnable run) {
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            run.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
    }

    /** Lets the main looper run until the condition holds, as the answers come in. */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

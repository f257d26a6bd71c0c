package com.garvanex.mobitrader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ApiServer;

/**
 * Runs the app under Robolectric against the stand-in server, which the JVM's proxy setting puts
 * in place of the app's hosts, each test with an empty local database.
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
        }
        new File("/data/data/com.garvanex.mobitrader/databases/db.sqlite").delete();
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

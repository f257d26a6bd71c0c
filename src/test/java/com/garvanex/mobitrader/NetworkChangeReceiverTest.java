/*
 * Robolectric tests of what happens when the network comes back: a promotion arrives as
 * notification 2, and an update offer arrives as notification 1. The version check runs only when
 * the OldDate preference is at least seven days old. reconnect simulates losing and regaining the
 * network, lastCheckedDaysAgo backdates OldDate, and settle waits long enough for a request that
 * should not have been sent to show up.
 */
package com.garvanex.mobitrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class NetworkChangeReceiverTest extends ServerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * The app keeps the time of its last version check in this file, under OldDate.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("tradersettings", Context.MODE_PRIVATE);

    /** The network goes away and comes back, each change broadcast as the system does. */
    private void reconnect() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // Clearing the active network first makes the second broadcast a real change from offline
        // to online.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait sits between the two broadcasts, so the offline one is handled while the
        // network is still absent.
        waitFor("the broadcast", () -> true);
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String title(Notification notification) {
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /** Gives an answer that was asked for time to arrive. */
    private static void settle() {
        // Half a second gives a request that should not have been sent time to reach the server
        // before the counts are compared.
        long end = System.currentTimeMillis() + 500;
        waitFor("a while", () -> System.currentTimeMillis() > end);
    }

    private void lastCheckedDaysAgo(int days) {
        Date date = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        // This pattern, with an unpadded month, is the one the app writes back. For example, 3
        // days gives a time exactly 72 hours before now.
        prefs.edit().putString("OldDate", new SimpleDateFormat("yyyy-M-dd HH:mm:ss").format(date)).commit();
    }

    @Test
    public void aConnectionBringsThePromotionAndTheUpdate() {
        reconnect();
        // Id 1 is the update notice and id 2 the promotion, as the assertions below show.
        waitFor("the notifications", () -> notifications.getNotification(1) != null && notifications.getNotification(2) != null);

        Notification promotion = notifications.getNotification(2);
        assertEquals("New year deals", title(promotion));
        Intent opens = shadowOf(promotion.contentIntent).getSavedIntent();
        assertEquals(ActivitySplash.class.getName(), opens.getComponent().getClassName());
        assertEquals("Updates available",
                String.valueOf(notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The version check carries the installed version name.
        assertEquals("1.0", last("CheckVersion").get("version"));

        // A second reconnect sends the pid of the promotion already shown, and a different
        // promotion comes back.
        reconnect();
        waitFor("the next promotion", () -> "Sell your old phone".equals(title(notifications.getNotification(2))));
        assertEquals("1", last("CheckPromo").get("pid"));
    }

    @Test
    public void theVersionIsCheckedOnlySevenDaysAfterTheLastCheck() {
        int checks = server.received("CheckVersion").size();
        // Three days is under the seven-day limit, so no CheckVersion request should go out and
        // OldDate should stay as it was.
        lastCheckedDaysAgo(3);
        String lastCheck = prefs.getString("OldDate", null);
        reconnect();
        // The arriving promotion proves the reconnect was handled; settle then leaves time for any
        // wrong version check.
        waitFor("the promotion", () -> notifications.getNotification(2) != null);
        settle();
        assertEquals(checks, server.received("CheckVersion").size());
        assertEquals(lastCheck, prefs.getString("OldDate", null));

        // Eight days is over the limit, so exactly one more check is made.
        lastCheckedDaysAgo(8);
        reconnect();
        waitFor("the update", () -> notifications.getNotification(1) != null);
        assertEquals(checks + 1, server.received("CheckVersion").size());
    }

    @Test
    public void noUpdateIsShownWithoutANewerVersion() throws Exception {
        // With the installed version at 1.1 there is no newer version to offer, so notification 1
        // must stay absent.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1";

        reconnect();
        waitFor("the version check", () -> "1.1".equals(last("CheckVersion").get("version")));
        settle();
        assertNull(notifications.getNotification(1));
    }

    @Test
    public void anUnreadableLastCheckCountsAsLongAgo() {
        // A date in another pattern cannot be parsed, so it counts as long ago: the check runs and
        // OldDate is rewritten in the app's own pattern.
        prefs.edit().putString("OldDate", "10/12/2026 10:00:00").commit();

        reconnect();
        waitFor("the update", () -> notifications.getNotification(1) != null);
        // Only the day part is compared, because the time part depends on when the check ran.
        assertEquals(new SimpleDateFormat("yyyy-M-dd").format(new Date()), prefs.getString("OldDate", "").split(" ")[0]);
    }
}

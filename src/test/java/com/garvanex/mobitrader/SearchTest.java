/*
 * Robolectric tests of the search fragment against the test server. They cover the brand spinner,
 * grid contents, keyword search, brand filtering, radius filters measured from the device or from
 * a fixed point, tapping a cell, error toasts, and stored ads with unreadable dates. placeDevice
 * plants a GPS fix, garbled serves non-JSON pages, and cell builds a fresh view for one grid
 * position.
 */
package com.garvanex.mobitrader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import com.garvanex.mobitrader.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends ServerTest {

    /**
     * GPSTracker only reads the last-known fix, so planting one here is enough for the screen to
     * find it the next time it asks.
     */
    private static void placeDevice(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A server that answers every request with a page that is not JSON, counting them. */
    private static HttpServer garbled(AtomicInteger answered) throws IOException {
        // Port 0 lets the system pick a free port, and throughPort then routes the app's requests
        // to it.
        HttpServer garbled = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        garbled.createContext("/", exchange -> {
            byte[] body = "<html>busy</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            // The counter goes up only after the body is sent, so a positive count means at least
            // one answer has gone out.
            answered.incrementAndGet();
        });
        garbled.start();
        return garbled;
    }

    private static View cell(Search_Mobiles search, int position) {
        // A null convertView makes the adapter inflate a new cell, so each call returns an
        // independent view for that position.
        return search.grid.getAdapter().getView(position, null, search.grid);
    }

    @Test
    public void startShowsTheBrandsAndEveryAd() {
        Search_Mobiles search = startSearch();

        // Position 0 is the every-brand entry, so Samsung, the first brand, sits at 1.
        assertEquals(7, search.spinBrand.getCount());
        assertEquals("Samsung", search.spinBrand.getItemAtPosition(1));
        // stored twice over (two requests at start), each id once
        assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6", "7"), shownIds(search));
        // Cell 0 holds ad 1; its age text ends in " ago" however old the ad is.
        View cell = cell(search, 0);
        assertEquals("1", ((TextView) cell.findViewById(R.id.tvPostId)).getText().toString());
        assertEquals("Samsung Galaxy S21 128GB", ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("85000", ((TextView) cell.findViewById(R.id.tvPrice)).getText().toString());
        assertEquals(true, ((TextView) cell.findViewById(R.id.tvDate)).getText().toString().endsWith(" ago"));
        ImageView thumbnail = (ImageView) cell.findViewById(R.id.thumbnail);
        // The thumbnail loads asynchronously through the image loader, so the test waits for it
        // instead of reading it at once.
        waitFor("the thumbnail", () -> thumbnail.getDrawable() != null);
        // "0" and "" prices read as text
        assertEquals("Contact owner to get the price", ((TextView) cell(search, 2).findViewById(R.id.tvPrice)).getText().toString());
        assertEquals("Contact owner to get the price", ((TextView) cell(search, 5).findViewById(R.id.tvPrice)).getText().toString());
    }

    @Test
    public void theStartKeepsTheSettingsPrivateAsAndroid7AndLaterRequire() {
        // from Android 7 on, opening preferences world-readable throws for an app that targets it
        RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 24;
        // Starting without an exception is the whole check.
        startSearch();
    }

    @Test
    public void goFetchesAgainAndKeepsTheTitlesWithTheWords() {
        Search_Mobiles search = startSearch();
        // Counting the searches first lets the wait below spot the one the click makes.
        int searches = server.received("allpsearch").size();

        search.txtSearchKey.setText("iphone");
        search.Go.performClick();
        waitFor("the new search", () -> server.received("allpsearch").size() > searches);
        waitFor("the found ads", () -> search.grid.getCount() == 2);

        // The typed word goes to the server as searchKeyx, and ads 2 and 6 come back.
        assertEquals("iphone", server.received("allpsearch").get(searches).get("searchKeyx"));
        assertEquals(Arrays.asList("2", "6"), shownIds(search));
    }

    @Test
    public void theSpinnerPositionIsTheBrandAndZeroIsEveryBrand() {
        Search_Mobiles search = startSearch();

        // Choosing a brand refilters without pressing Go, and brand 1 leaves ads 1 and 4.
        search.spinBrand.setSelection(1);
        waitFor("Samsung's ads", () -> search.grid.getCount() == 2);
        assertEquals(Arrays.asList("1", "4"), shownIds(search));

        // The typed word and the brand combine: with "cover", brand 2 has no match and brand 1 has
        // only ad 4.
        search.txtSearchKey.setText("cover");
        search.spinBrand.setSelection(2);
        waitFor("no Apple ad with the word", () -> search.grid.getCount() == 0);
        search.spinBrand.setSelection(1);
        waitFor("Samsung's ad with the word", () -> search.grid.getCount() == 1);
        assertEquals(Arrays.asList("4"), shownIds(search));

        search.txtSearchKey.setText("");
        search.spinBrand.setSelection(0);
        // Clearing the word and choosing position 0 brings all seven ads back.
        waitFor("every ad", () -> search.grid.getCount() == 7);
    }

    @Test
    public void distanceIsMeasuredFromTheDevice() {
        placeDevice(7.2906, 80.6337); // Kandy
        Search_Mobiles search = startSearch();

        // Within 10 km of the planted fix only ad 5 is listed.
        search.radiogroup.check(R.id.toggle10km);
        assertEquals(Arrays.asList("5"), shownIds(search));
        // Moving the device between checks shows the position is read again for each radius; from
        // the new point, 50 km takes in five ads.
        placeDevice(6.9, 79.86); // Colombo
        search.radiogroup.check(R.id.toggle50km);
        assertEquals(Arrays.asList("1", "2", "3", "4", "6"), shownIds(search));
        search.radiogroup.check(R.id.toggleIslandwide);
        // Island-wide drops the distance limit and lists all seven ads.
        assertEquals(7, search.grid.getCount());
    }

    @Test
    public void withoutALocationTheSettingsOpenAndTheFixedPointIsUsed() {
        Search_Mobiles search = startSearch();

        // With no fix, the screen opens the location settings and tells the user so in a toast.
        Intent settings = shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals("Unable to get the current Location, Turn on Location services", ShadowToast.getTextOfLatestToast());
        // The radius is then measured from a fixed point, which leaves ads 1, 2 and 6 within 10
        // km.
        search.radiogroup.check(R.id.toggle10km);
        assertEquals(Arrays.asList("1", "2", "6"), shownIds(search));
    }

    @Test
    public void aTappedCellOpensItsAd() {
        Search_Mobiles search = startSearch();
        // Clearing earlier starts, such as the settings screen opened for lack of a fix, leaves
        // the ad screen as the next started activity.
        shadowOf(search.getActivity()).clearNextStartedActivities();

        // Position 3 holds ad 4. The click stores that id under postid and opens ViewAdMobiles.
        search.grid.performItemClick(cell(search, 3), 3, 3);

        assertEquals("4", search.getActivity().getSharedPreferences("tradersettings", Context.MODE_PRIVATE)
                .getString("postid", null));
        Intent next = shadowOf(search.getActivity()).getNextStartedActivity();
        assertEquals(ViewAdMobiles.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aFailingOrMalformedAnswerIsToldToTheUser() throws IOException {
        Search_Mobiles search = startSearch();
        // A closed port makes the request fail outright, which the screen reports as Connection
        // Error.
        throughPort(closedPort(), () -> {
            search.Go.performClick();
            waitFor("the error", () -> "Connection Error".equals(ShadowToast.getTextOfLatestToast()));
        });

        HttpServer garbled = garbled(new AtomicInteger());
        try {
            // A 200 answer that is not JSON gets a different toast from a failed connection.
            throughPort(garbled.getAddress().getPort(), () -> {
                search.Go.performClick();
                waitFor("the message", () -> "Nothing available at the moment".equals(ShadowToast.getTextOfLatestToast()));
            });
        } finally {
            garbled.stop(0);
        }
        // After both bad answers the grid is left empty.
        assertEquals(0, search.grid.getCount());
    }

    @Test
    public void withoutTheBrandsGoSearchesEveryBrand() throws IOException {
        AtomicInteger answered = new AtomicInteger();
        HttpServer garbled = garbled(answered);
        // The array lets the lambda hand the started activity out.
        ActivitySplash[] started = new ActivitySplash[1];
        try {
            throughPort(garbled.getAddress().getPort(), () -> {
                // Every request, including the brand list, reaches the non-JSON server while the
                // app starts, so no brands load.
                started[0] = Robolectric.buildActivity(ActivitySplash.class).setup().get();
                waitFor("the brands' answer", () -> answered.get() > 0);
            });
        } finally {
            garbled.stop(0);
        }
        // The fragment is found in the content view, where ActivitySplash added it.
        Search_Mobiles search = (Search_Mobiles) started[0].getFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(0, search.spinBrand.getCount());
        int searches = server.received("allpsearch").size();

        search.Go.performClick();
        waitFor("the search", () -> server.received("allpsearch").size() > searches);
        // With an empty spinner, Go still searches and sends position 0, the every-brand value.
        assertEquals("0", server.received("allpsearch").get(searches).get("spinBrandIdx"));
        waitFor("every ad", () -> search.grid.getCount() == 7);
    }

    @Test
    public void anAdWithAnUnreadableDateIsStillListedWithTheRest() {
        Search_Mobiles search = startSearch();
        DBHelper stored = new DBHelper(search.getActivity());
        // The stored posts are replaced by two, and one of them has a date in a pattern other than
        // the app's.
        stored.DeleteAllPost();
        stored.AddPostAds("8", "Nokia 105", "4000", "05/12/2026 10:00", "6.9", "79.86", "3");
        stored.AddPostAds("9", "Nokia 106", "5000", "2026-12-05 10:00:00", "6.9", "79.86", "3");

        // MakeRequest fills the grid from the stored posts, so the two just added are listed at
        // once without a server round trip.
        search.MakeRequest();

        assertEquals(Arrays.asList("8", "9"), shownIds(search));
        // Cell 1 is ad 9, whose date parses; it still gets an age even though the unreadable ad
        // comes before it.
        assertEquals(true, ((TextView) cell(search, 1).findViewById(R.id.tvDate)).getText().toString().endsWith(" ago"));
    }
}

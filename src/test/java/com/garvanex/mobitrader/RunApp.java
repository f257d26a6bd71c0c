package com.garvanex.mobitrader;

import android.widget.GridView;
import android.widget.Spinner;

import com.garvanex.mobitrader.helper.SearchItem;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app with Robolectric as its host, against the stand-in server, and prints what the
 * search screen shows. Run it by name: mvn -q test -Dtest=RunApp
 */
public class RunApp extends ServerTest {

    @Test
    public void run() {
        ActivitySplash activity = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        Search_Mobiles search = (Search_Mobiles) activity.getFragmentManager().findFragmentById(android.R.id.content);
        waitFor("the ads", () -> search.grid.getAdapter() != null && search.grid.getAdapter().getCount() > 0);
        Spinner brands = search.spinBrand;
        System.out.println("Brands:");
        for (int i = 0; i < brands.getCount(); i++) {
            System.out.println("  " + i + " " + brands.getItemAtPosition(i));
        }
        GridView grid = search.grid;
        System.out.println("Ads:");
        for (int i = 0; i < grid.getCount(); i++) {
            SearchItem ad = (SearchItem) grid.getItemAtPosition(i);
            System.out.println("  #" + ad.getPostid() + " " + ad.getTitle() + " | " + ad.getPrice() + " | " + ad.getDate());
        }
    }
}

package com.garvanex.mobitrader;

import com.garvanex.mobitrader.helper.SearchItem;

import org.junit.Test;

/**
 * Starts the app with Robolectric as its host, against the stand-in server, and prints what the
 * search screen shows. Run it by name: mvn -q test -Dtest=RunApp
 */
public class RunApp extends ServerTest {

    @Test
    public void run() {
        Search_Mobiles search = startSearch();
        System.out.println("Brands:");
        for (int i = 0; i < search.spinBrand.getCount(); i++) {
            System.out.println("  " + i + " " + search.spinBrand.getItemAtPosition(i));
        }
        System.out.println("Ads:");
        for (int i = 0; i < search.grid.getCount(); i++) {
            SearchItem ad = (SearchItem) search.grid.getItemAtPosition(i);
            System.out.println("  #" + ad.getPostid() + " " + ad.getTitle() + " | " + ad.getPrice() + " | " + ad.getDate());
        }
    }
}

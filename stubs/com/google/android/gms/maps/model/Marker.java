/*
 * Stand-in for Google Maps (a map renderer and service), which can't be had here: only what the ad
 * screen calls. The map is not drawn; its view shows the marker's title, and a tap on it hands the
 * marker to the OnMarkerClickListener.
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}

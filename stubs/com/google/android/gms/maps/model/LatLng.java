/*
 * Stand-in for Google Maps (a map renderer and service), which can't be had here: only what the ad
 * screen calls. The map is not drawn; its view shows the marker's title, and a tap on it hands the
 * marker to the OnMarkerClickListener.
 */
package com.google.android.gms.maps.model;

public class LatLng {

    public LatLng(double latitude, double longitude) {
    }
}

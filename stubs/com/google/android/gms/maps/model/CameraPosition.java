/*
 * Stand-in for Google Maps (a map renderer and service), which can't be had here: only what the ad
 * screen calls. The map is not drawn; its view shows the marker's title, and a tap on it hands the
 * marker to the OnMarkerClickListener.
 */
package com.google.android.gms.maps.model;

public class CameraPosition {

    public static class Builder {

        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition();
        }
    }
}

/*
 * Stand-in for Google Maps (a map renderer and service), which can't be had here: only what the ad
 * screen calls. The map is not drawn; its view shows the marker's title, and a tap on it hands the
 * marker to the OnMarkerClickListener.
 */
package com.google.android.gms.maps;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final UiSettings uiSettings = new UiSettings();
    private OnMarkerClickListener markerClickListener;
    private Marker marker;
    private TextView view;

    void attach(TextView view) {
        this.view = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marker != null && markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        show();
    }

    private void show() {
        if (view != null && marker != null) {
            view.setText(marker.getTitle());
        }
    }

    public void setMapType(int type) {
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        marker = new Marker(options);
        show();
        return marker;
    }

    public void animateCamera(CameraUpdate update) {
    }
}

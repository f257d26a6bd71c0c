/*
 * Stand-in for Google Maps (a map renderer and service), which can't be had here: only what the ad
 * screen calls. The map is not drawn; its view shows the marker's title, and a tap on it hands the
 * marker to the OnMarkerClickListener. As the real one, it gives no map when the maps service
 * (the package com.google.android.gms) is not on the device.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        try {
            getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return map;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        map.attach(view);
        return view;
    }
}

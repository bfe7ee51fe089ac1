/*
 * Stand-in for the Google Maps library (a renderer and a Google service that cannot run here):
 * only the members that Map.java calls, keeping the map state in memory.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Shows an empty view where the map would be drawn. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        if (map == null && getActivity() != null) map = new GoogleMap(getActivity().getApplicationContext());
        return map;
    }
}

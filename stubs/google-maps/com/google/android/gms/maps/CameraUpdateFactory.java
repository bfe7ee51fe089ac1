/*
 * Stand-in for the Google Maps library (a renderer and a Google service that cannot run here):
 * only the members that Map.java calls, keeping the map state in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(from -> position);
    }

    /** Centres the camera on the bounds; the zoom is kept. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, int width, int height, int padding) {
        // Width, height and padding go unused here; the real library uses them to fit the zoom to
        // the bounds.
        return new CameraUpdate(from -> new CameraPosition(bounds.getCenter(), from.zoom, from.tilt, from.bearing));
    }
}

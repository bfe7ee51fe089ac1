/*
 * Stand-in for the Google Maps library (a renderer and a Google service that cannot run here):
 * only the members that Map.java calls, keeping the map state in memory.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    /**
     * This stub has no getters, unlike the real UiSettings.
     */
    boolean myLocationButtonEnabled;
    boolean zoomControlsEnabled;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

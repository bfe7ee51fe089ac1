/*
 * Stand-in for the Google Maps library (a renderer and a Google service that cannot run here):
 * only the members that Map.java calls, keeping the map state in memory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move: the position the camera ends at, given the one it starts from. */
public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition from);
    }

    final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }
}

// Stand-in for the Mapbox Maps SDK UiSettings: keeps the gesture switches the app sets.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean rotateGestures = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean rotateGesturesEnabled) {
        this.rotateGestures = rotateGesturesEnabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    /** Same as isRotateGesturesEnabled; lets Kotlin code use the property form rotateGesturesEnabled. */
    public boolean getRotateGesturesEnabled() {
        return rotateGestures;
    }
}

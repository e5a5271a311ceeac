package com.briraria.sia.helper;

import android.content.Context;

public class GeofenceErrorMessages {
    // Prevents instantiation
    private GeofenceErrorMessages() {
    }

    /**
     * Returns the error string for a geofencing error code.
     */
    public static String getErrorString(Context context, int errorCode) {
        context.getResources();
        // Every error code, known or not, returns the same fixed text.
        switch (errorCode) {
            default:
                return "unknown error";
        }
    }
}

// Stand-in for the Kontakt.io SDK entry point: records that the app initialised it; no cloud, no API key check.
package com.kontakt.sdk.android.common;

import android.content.Context;

public final class KontaktSDK {

    private static KontaktSDK instance;

    private KontaktSDK() {
    }

    /** The first call creates the single instance; later calls return it. */
    public static synchronized KontaktSDK initialize(Context context) {
        if (instance == null) {
            instance = new KontaktSDK();
        }
        return instance;
    }
}

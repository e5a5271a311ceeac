// Stand-in for the Kontakt.io SDK ProximityManagerFactory: makes stand-in ProximityManagers.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;

public final class ProximityManagerFactory {

    private ProximityManagerFactory() {
    }

    public static ProximityManager create(Context context) {
        return new ProximityManager(context);
    }
}

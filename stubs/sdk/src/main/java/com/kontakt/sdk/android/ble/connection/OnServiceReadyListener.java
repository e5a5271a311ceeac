// Stand-in for the Kontakt.io SDK OnServiceReadyListener: told when ProximityManager.connect has finished.
package com.kontakt.sdk.android.ble.connection;

public interface OnServiceReadyListener {

    void onServiceReady();
}

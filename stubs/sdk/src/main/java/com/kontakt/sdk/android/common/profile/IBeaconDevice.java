// Stand-in for the Kontakt.io SDK IBeaconDevice: the beacon fields the app reads (see ProximityManager for simulated beacons).
package com.kontakt.sdk.android.common.profile;

public interface IBeaconDevice {

    String getUniqueId();

    int getMinor();
}

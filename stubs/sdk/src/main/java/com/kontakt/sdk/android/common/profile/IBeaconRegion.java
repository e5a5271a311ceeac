// Stand-in for the Kontakt.io SDK IBeaconRegion: the region a beacon was seen in (the stand-in scans one region, "Everywhere").
package com.kontakt.sdk.android.common.profile;

public interface IBeaconRegion {

    String getIdentifier();
}

// Stand-in for Play services location's LocationSettingsResponse: the answer of the stand-in SettingsClient when location is on.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

// Stand-in for Play services location's LocationCallback: receives the locations the stand-in FusedLocationProviderClient gets from Android's LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}

// Stand-in for Play services' FusedLocationProviderClient (Play services cannot run here): hands on to Android's LocationManager (GPS and network providers).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Locations come from Android's LocationManager: the GPS and network providers (the passive
 * one for PRIORITY_NO_POWER). Under Robolectric, feed them with
 * {@code shadowOf(locationManager).simulateLocation(location)} for an enabled provider.
 * Needs the location permission, like the real client (SecurityException otherwise).
 */
public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest last-known location of the GPS and network providers, or null. */
    public Task<Location> getLastLocation() {
        try {
            return Tasks.forResult(newestLastKnownLocation(locationManager));
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Delivers each new location to the callback on the looper (the calling thread's when null).
     * A callback registered again replaces its earlier request.
     */
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Can't create handler inside thread that has not called Looper.prepare()");
            }
        }
        removeListener(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        for (String provider : providersFor(request.getPriority())) {
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0f, listener, looper);
        }
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        removeListener(callback);
        return Tasks.forResult(null);
    }

    private void removeListener(LocationCallback callback) {
        LocationListener old = listeners.remove(callback);
        if (old != null) {
            locationManager.removeUpdates(old);
        }
    }

    private List<String> providersFor(int priority) {
        List<String> wanted = new ArrayList<>();
        if (priority == LocationRequest.PRIORITY_NO_POWER) {
            wanted.add(LocationManager.PASSIVE_PROVIDER);
        } else {
            wanted.add(LocationManager.GPS_PROVIDER);
            wanted.add(LocationManager.NETWORK_PROVIDER);
        }
        wanted.retainAll(locationManager.getAllProviders());
        return wanted;
    }

    static Location newestLastKnownLocation(LocationManager locationManager) {
        Location newest = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!locationManager.getAllProviders().contains(provider)) {
                continue;
            }
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }
}

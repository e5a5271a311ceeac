// Stand-in for Play services' LocationServices: hands out the stand-in clients, which use Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;

import java.util.Map;
import java.util.WeakHashMap;

public class LocationServices {

    private static final Map<Context, GeofencingClient> GEOFENCING_CLIENTS = new WeakHashMap<>();

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    /** One client per application, so its fences can be read back. */
    public static GeofencingClient getGeofencingClient(Context context) {
        Context application = context.getApplicationContext();
        synchronized (GEOFENCING_CLIENTS) {
            GeofencingClient client = GEOFENCING_CLIENTS.get(application);
            if (client == null) {
                client = new GeofencingClient(application);
                GEOFENCING_CLIENTS.put(application, client);
            }
            return client;
        }
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}

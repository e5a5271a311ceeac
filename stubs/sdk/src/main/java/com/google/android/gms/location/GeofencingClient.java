// Stand-in for Play services' GeofencingClient (Play services cannot run here): watches the fences against the locations of Android's LocationManager and sends the app's PendingIntent on each transition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the added fences (one per request id; adding an id again replaces it) until they
 * expire. Every location the GPS or network provider reports is checked against them; entering
 * or leaving a fence whose transition types include that transition sends the fence's
 * PendingIntent with extras that {@link GeofencingEvent#fromIntent(Intent)} reads. With
 * INITIAL_TRIGGER_ENTER (or _EXIT) a first location inside (or outside) a new fence counts as
 * entering (or leaving) it; the last known location is checked at once when fences are added.
 * <p>
 * {@link LocationServices#getGeofencingClient(Context)} returns one client per application, and
 * {@link #getGeofences()} lists the fences it keeps. Under Robolectric, feed locations with
 * {@code shadowOf(locationManager).simulateLocation(location)} for an enabled provider.
 */
public class GeofencingClient {

    private static final String TAG = "GeofencingClient";

    private static final class Watched {
        final CircularGeofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        /** null until the first location, then whether that location was inside. */
        Boolean inside;

        Watched(CircularGeofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }

    private final Context context;
    private final LocationManager locationManager;
    private final Map<String, Watched> watched = new LinkedHashMap<>();
    private LocationListener listener;

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts watching the request's fences for the PendingIntent.
     *
     * @throws SecurityException without the location permission
     */
    public synchronized Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new NullPointerException("PendingIntent can not be null.");
        }
        for (Geofence geofence : request.getGeofences()) {
            CircularGeofence circle = (CircularGeofence) geofence;
            watched.put(circle.getRequestId(), new Watched(circle, pendingIntent, request.getInitialTrigger()));
        }
        startListening();
        Location last = FusedLocationProviderClient.newestLastKnownLocation(locationManager);
        if (last != null) {
            onLocation(last);
        }
        return Tasks.forResult(null);
    }

    /** The fences being watched (expired ones dropped). */
    public synchronized List<Geofence> getGeofences() {
        dropExpired(System.currentTimeMillis());
        List<Geofence> fences = new ArrayList<>();
        for (Watched w : watched.values()) {
            fences.add(w.geofence);
        }
        return Collections.unmodifiableList(fences);
    }

    private void startListening() {
        if (listener != null) {
            return;
        }
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocation(location);
            }
        };
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.getAllProviders().contains(provider)) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        }
    }

    private void stopListening() {
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }

    private void dropExpired(long now) {
        for (java.util.Iterator<Watched> it = watched.values().iterator(); it.hasNext(); ) {
            if (it.next().geofence.isExpired(now)) {
                it.remove();
            }
        }
        if (watched.isEmpty()) {
            stopListening();
        }
    }

    synchronized void onLocation(Location location) {
        dropExpired(System.currentTimeMillis());
        // Transitions grouped by PendingIntent and transition type, one Intent each.
        Map<PendingIntent, Map<Integer, List<CircularGeofence>>> events = new LinkedHashMap<>();
        for (Watched w : watched.values()) {
            boolean nowInside = w.geofence.contains(location);
            int transition = 0;
            if (w.inside == null) {
                if (nowInside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!nowInside && (w.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (nowInside != w.inside) {
                transition = nowInside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            w.inside = nowInside;
            if (transition != 0 && (w.geofence.getTransitionTypes() & transition) != 0) {
                Map<Integer, List<CircularGeofence>> byTransition = events.get(w.pendingIntent);
                if (byTransition == null) {
                    byTransition = new LinkedHashMap<>();
                    events.put(w.pendingIntent, byTransition);
                }
                List<CircularGeofence> fences = byTransition.get(transition);
                if (fences == null) {
                    fences = new ArrayList<>();
                    byTransition.put(transition, fences);
                }
                fences.add(w.geofence);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<CircularGeofence>>> perIntent : events.entrySet()) {
            for (Map.Entry<Integer, List<CircularGeofence>> perTransition : perIntent.getValue().entrySet()) {
                Intent fillIn = GeofencingEvent.toIntent(perTransition.getKey(), perTransition.getValue(), location);
                try {
                    perIntent.getKey().send(context, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    Log.w(TAG, "Geofence PendingIntent was cancelled", e);
                }
            }
        }
    }
}

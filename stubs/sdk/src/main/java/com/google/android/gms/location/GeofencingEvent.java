// Stand-in for Play services location's GeofencingEvent: reads a transition sent by the stand-in GeofencingClient.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The transition carried by an Intent the GeofencingClient sent through the app's PendingIntent.
 */
public class GeofencingEvent {

    /**
     * These keys are written and read only by this stub's toIntent and fromIntent; Play services
     * puts a geofencing event under other keys, which fromIntent does not read.
     */
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.stub.ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.stub.TRANSITION";
    static final String EXTRA_GEOFENCES = "com.google.android.gms.location.stub.GEOFENCES";
    static final String EXTRA_LOCATION = "com.google.android.gms.location.stub.LOCATION";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;
    private final Location triggeringLocation;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences, Location triggeringLocation) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
        this.triggeringLocation = triggeringLocation;
    }

    /** Returns null for a null Intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = null;
        ArrayList<Bundle> bundles = intent.getParcelableArrayListExtra(EXTRA_GEOFENCES);
        if (bundles != null) {
            geofences = new ArrayList<>();
            for (Bundle bundle : bundles) {
                geofences.add(CircularGeofence.fromBundle(bundle));
            }
        }
        Location location = intent.getParcelableExtra(EXTRA_LOCATION);
        return new GeofencingEvent(errorCode, transition, geofences, location);
    }

    static Intent toIntent(int transition, List<CircularGeofence> geofences, Location location) {
        ArrayList<Bundle> bundles = new ArrayList<>();
        for (CircularGeofence geofence : geofences) {
            bundles.add(geofence.toBundle());
        }
        Intent intent = new Intent();
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putParcelableArrayListExtra(EXTRA_GEOFENCES, bundles);
        intent.putExtra(EXTRA_LOCATION, location);
        return intent;
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** GEOFENCE_TRANSITION_ENTER, _EXIT or _DWELL; -1 if the Intent carries none. */
    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }

    public Location getTriggeringLocation() {
        return triggeringLocation;
    }
}

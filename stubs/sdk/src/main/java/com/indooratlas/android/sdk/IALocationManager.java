// Stand-in for the IndoorAtlas SDK IALocationManager: delivers simulated fixes, headings and regions instead of indoor positioning.
//
// Hooks (stand-in only) for tests and start commands; every delivery is posted on the main looper:
//   IALocationManager.setSimulatedLocation(new IALocation.Builder().withLatitude(25.3217).withLongitude(55.5208)
//           .withFloorLevel(0).withAccuracy(4f).build())
//       -> sent through every PendingIntent given to requestLocationUpdates, as an Intent extra that
//          IALocation.from(intent) reads (PendingIntent.send(context, 0, fillInIntent)). The platform
//          drops fill-in extras of a PendingIntent made with FLAG_IMMUTABLE, so the target must be mutable.
//   IALocationManager.setSimulatedHeading(90.0)
//       -> IAOrientationListener.onHeadingChanged, when it moved at least the request's heading sensitivity.
//   IALocationManager.setSimulatedRegion(new IARegion("venue-1", IARegion.TYPE_VENUE))
//       -> onExitRegion for the region of the same type before it, then onEnterRegion.
//   IALocationManager.leaveSimulatedRegion(IARegion.TYPE_FLOOR_PLAN), IALocationManager.resetSimulation()
//   Start command: system properties read at first use, -Dindooratlas.location=lat,lng[,floor[,accuracy]]
//   and -Dindooratlas.heading=degrees.
// A new registration gets the current simulated fix, heading and regions at once.
package com.indooratlas.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IALocationManager {

    private static final String TAG = "IALocationManager";

    private static final Object LOCK = new Object();
    private static final List<IALocationManager> MANAGERS = new ArrayList<>();
    private static final Map<Integer, IARegion> simulatedRegions = new LinkedHashMap<>();
    private static IALocation simulatedLocation;
    private static Double simulatedHeading;
    private static boolean propertiesRead;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PendingIntent> pendingIntents = new ArrayList<>();
    private final Map<IAOrientationListener, IAOrientationRequest> orientationListeners = new LinkedHashMap<>();
    private final Map<IAOrientationListener, Double> lastHeadings = new HashMap<>();
    private final List<IARegion.Listener> regionListeners = new ArrayList<>();
    private boolean destroyed;

    private IALocationManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static IALocationManager create(Context context) {
        readSystemProperties();
        IALocationManager manager = new IALocationManager(context);
        synchronized (LOCK) {
            MANAGERS.add(manager);
        }
        return manager;
    }

    /**
     * The request argument is ignored: unlike the SDK, which paces updates by the request's
     * settings, every simulated fix goes to each registered PendingIntent, and after destroy this
     * call does nothing.
     */
    public void requestLocationUpdates(IALocationRequest request, PendingIntent pendingIntent) {
        IALocation current;
        synchronized (LOCK) {
            if (destroyed) return;
            if (!pendingIntents.contains(pendingIntent)) {
                pendingIntents.add(pendingIntent);
            }
            current = simulatedLocation;
        }
        if (current != null) {
            deliverLocation(current);
        }
    }

    public void removeLocationUpdates(PendingIntent pendingIntent) {
        synchronized (LOCK) {
            pendingIntents.remove(pendingIntent);
        }
    }

    /**
     * Only the request's headingSensitivity is used here; orientationSensitivity is ignored and
     * onOrientationChange is never called, whereas the SDK also reports device orientation to this
     * listener. Registering a listener again clears its last heading, so the next heading reaches
     * it whatever the sensitivity.
     */
    public boolean registerOrientationListener(IAOrientationRequest request, IAOrientationListener listener) {
        Double current;
        synchronized (LOCK) {
            if (destroyed) return false;
            orientationListeners.put(listener, request);
            lastHeadings.remove(listener);
            current = simulatedHeading;
        }
        if (current != null) {
            deliverHeading(current);
        }
        return true;
    }

    public boolean registerRegionListener(final IARegion.Listener listener) {
        final List<IARegion> current;
        synchronized (LOCK) {
            if (destroyed) return false;
            if (regionListeners.contains(listener)) return true;
            regionListeners.add(listener);
            current = new ArrayList<>(simulatedRegions.values());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IARegion region : current) {
                    if (isRegistered(listener)) listener.onEnterRegion(region);
                }
            }
        });
        return true;
    }

    /**
     * An explicit position hint. A hint with coordinates is delivered as a fix to this manager's
     * PendingIntents; a region-only hint (what the app passes on entering a venue) carries no
     * position, so nothing is delivered for it.
     */
    public void setLocation(IALocation location) {
        if (location != null && location.hasCoordinates()) {
            deliverLocation(location);
        }
    }

    /** Drops every registration; the manager delivers nothing afterwards. */
    public void destroy() {
        synchronized (LOCK) {
            destroyed = true;
            pendingIntents.clear();
            orientationListeners.clear();
            lastHeadings.clear();
            regionListeners.clear();
            MANAGERS.remove(this);
        }
    }

    // Stand-in hooks

    /** The new current fix (null: none), delivered to every manager's PendingIntents. */
    public static void setSimulatedLocation(IALocation location) {
        readSystemProperties();
        List<IALocationManager> managers;
        synchronized (LOCK) {
            simulatedLocation = location;
            managers = new ArrayList<>(MANAGERS);
        }
        if (location == null) return;
        for (IALocationManager manager : managers) {
            manager.deliverLocation(location);
        }
    }

    public static void setSimulatedHeading(double heading) {
        readSystemProperties();
        List<IALocationManager> managers;
        synchronized (LOCK) {
            simulatedHeading = heading;
            managers = new ArrayList<>(MANAGERS);
        }
        for (IALocationManager manager : managers) {
            manager.deliverHeading(heading);
        }
    }

    public static void setSimulatedRegion(IARegion region) {
        readSystemProperties();
        IARegion previous;
        List<IALocationManager> managers;
        synchronized (LOCK) {
            previous = simulatedRegions.put(region.getType(), region);
            managers = new ArrayList<>(MANAGERS);
        }
        if (region.equals(previous)) return;
        for (IALocationManager manager : managers) {
            manager.deliverRegionChange(previous, region);
        }
    }

    public static void leaveSimulatedRegion(int type) {
        IARegion previous;
        List<IALocationManager> managers;
        synchronized (LOCK) {
            previous = simulatedRegions.remove(type);
            managers = new ArrayList<>(MANAGERS);
        }
        if (previous == null) return;
        for (IALocationManager manager : managers) {
            manager.deliverRegionChange(previous, null);
        }
    }

    /** Forgets the simulated fix, heading and regions (no callbacks). */
    public static void resetSimulation() {
        synchronized (LOCK) {
            simulatedLocation = null;
            simulatedHeading = null;
            simulatedRegions.clear();
            propertiesRead = true;
        }
    }

    private static void readSystemProperties() {
        synchronized (LOCK) {
            if (propertiesRead) return;
            propertiesRead = true;
            try {
                String location = System.getProperty("indooratlas.location");
                if (location != null && !location.trim().isEmpty()) {
                    String[] parts = location.split(",");
                    IALocation.Builder builder = new IALocation.Builder()
                            .withLatitude(Double.parseDouble(parts[0].trim()))
                            .withLongitude(Double.parseDouble(parts[1].trim()));
                    if (parts.length > 2) builder.withFloorLevel(Integer.parseInt(parts[2].trim()));
                    if (parts.length > 3) builder.withAccuracy(Float.parseFloat(parts[3].trim()));
                    simulatedLocation = builder.build();
                }
                String heading = System.getProperty("indooratlas.heading");
                if (heading != null && !heading.trim().isEmpty()) {
                    simulatedHeading = Double.parseDouble(heading.trim());
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "Ignoring malformed indooratlas.* system property", e);
            }
        }
    }

    // Delivery, always on the main looper

    private void deliverLocation(final IALocation location) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<PendingIntent> targets;
                synchronized (LOCK) {
                    targets = new ArrayList<>(pendingIntents);
                }
                for (PendingIntent pendingIntent : targets) {
                    Intent fillIn = new Intent();
                    fillIn.putExtra(IALocation.EXTRA_LOCATION, location);
                    try {
                        pendingIntent.send(context, 0, fillIn);
                    } catch (PendingIntent.CanceledException e) {
                        removeLocationUpdates(pendingIntent);
                    }
                }
            }
        });
    }

    private void deliverHeading(final double heading) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<IAOrientationListener, IAOrientationRequest> targets;
                synchronized (LOCK) {
                    targets = new LinkedHashMap<>(orientationListeners);
                }
                for (Map.Entry<IAOrientationListener, IAOrientationRequest> entry : targets.entrySet()) {
                    IAOrientationListener listener = entry.getKey();
                    synchronized (LOCK) {
                        Double last = lastHeadings.get(listener);
                        if (last != null && angleBetween(last, heading) < entry.getValue().headingSensitivity) {
                            continue;
                        }
                        lastHeadings.put(listener, heading);
                    }
                    listener.onHeadingChanged(System.currentTimeMillis(), heading);
                }
            }
        });
    }

    private void deliverRegionChange(final IARegion exited, final IARegion entered) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<IARegion.Listener> targets;
                synchronized (LOCK) {
                    targets = new ArrayList<>(regionListeners);
                }
                for (IARegion.Listener listener : targets) {
                    if (exited != null) listener.onExitRegion(exited);
                    if (entered != null) listener.onEnterRegion(entered);
                }
            }
        });
    }

    private boolean isRegistered(IARegion.Listener listener) {
        synchronized (LOCK) {
            return regionListeners.contains(listener);
        }
    }

    private static double angleBetween(double a, double b) {
        double difference = Math.abs(a - b) % 360;
        return difference > 180 ? 360 - difference : difference;
    }
}

// Stand-in for the Kontakt.io SDK ProximityManager: "scans" a simulated set of iBeacons instead of Bluetooth.
//
// Hooks (stand-in only) for tests and start commands; callbacks are posted on the main looper:
//   ProximityManager.setSimulatedIBeacons(Arrays.asList(
//           ProximityManager.simulatedIBeacon("aBcD", 168), ProximityManager.simulatedIBeacon("xYz1", 114)))
//     -> to every scanning manager's IBeaconListener: onIBeaconLost for beacons no longer in the set,
//        onIBeaconDiscovered for new ones (matched by unique id), then onIBeaconsUpdated(whole set) when
//        the set is not empty. An empty list means no beacon in range.
//   Start command: system property read at first use, -Dkontakt.ibeacons=uniqueId:minor,uniqueId:minor
// startScanning (after connect's onServiceReady) delivers the current set at once.
package com.kontakt.sdk.android.ble.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kontakt.sdk.android.ble.connection.OnServiceReadyListener;
import com.kontakt.sdk.android.ble.manager.listeners.IBeaconListener;
import com.kontakt.sdk.android.common.profile.IBeaconDevice;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProximityManager {

    private static final String TAG = "ProximityManager";

    private static final IBeaconRegion EVERYWHERE = new IBeaconRegion() {
        @Override
        public String getIdentifier() {
            return "Everywhere";
        }
    };

    private static final Object LOCK = new Object();
    private static final List<ProximityManager> SCANNING = new ArrayList<>();
    private static List<IBeaconDevice> simulatedIBeacons = Collections.emptyList();
    private static boolean propertiesRead;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Beacons this manager last reported in range, by unique id. */
    private final Map<String, IBeaconDevice> inRange = new LinkedHashMap<>();
    private IBeaconListener iBeaconListener;
    private boolean connected;
    private boolean scanning;

    /**
     * The context is ignored and nothing touches Bluetooth, unlike the SDK's manager, which scans
     * over BLE; beacons come only from setSimulatedIBeacons or the kontakt.ibeacons property.
     */
    ProximityManager(Context context) {
        readSystemProperties();
    }

    public void setIBeaconListener(IBeaconListener listener) {
        this.iBeaconListener = listener;
    }

    /** The service is ready on the next main-looper turn. */
    public void connect(final OnServiceReadyListener onServiceReadyListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                onServiceReadyListener.onServiceReady();
            }
        });
    }

    /** Needs a connected manager; then reports the beacons currently in range. */
    public void startScanning() {
        if (!connected) {
            Log.w(TAG, "startScanning before connect finished: ignored");
            return;
        }
        List<IBeaconDevice> current;
        synchronized (LOCK) {
            if (scanning) return;
            scanning = true;
            SCANNING.add(this);
            current = simulatedIBeacons;
        }
        deliver(current);
    }

    /** Stops scanning and forgets the beacons in range. */
    public void disconnect() {
        synchronized (LOCK) {
            scanning = false;
            connected = false;
            SCANNING.remove(this);
        }
        inRange.clear();
    }

    // Stand-in hooks

    public static void setSimulatedIBeacons(List<? extends IBeaconDevice> iBeacons) {
        readSystemProperties();
        List<IBeaconDevice> current = Collections.unmodifiableList(new ArrayList<IBeaconDevice>(iBeacons));
        List<ProximityManager> managers;
        synchronized (LOCK) {
            simulatedIBeacons = current;
            managers = new ArrayList<>(SCANNING);
        }
        for (ProximityManager manager : managers) {
            manager.deliver(current);
        }
    }

    public static IBeaconDevice simulatedIBeacon(String uniqueId, int minor) {
        return new SimulatedIBeacon(uniqueId, minor);
    }

    private static void readSystemProperties() {
        synchronized (LOCK) {
            if (propertiesRead) return;
            propertiesRead = true;
            String value = System.getProperty("kontakt.ibeacons");
            if (value == null || value.trim().isEmpty()) return;
            try {
                List<IBeaconDevice> beacons = new ArrayList<>();
                for (String item : value.split(",")) {
                    String[] parts = item.trim().split(":");
                    beacons.add(new SimulatedIBeacon(parts[0], Integer.parseInt(parts[1])));
                }
                simulatedIBeacons = Collections.unmodifiableList(beacons);
            } catch (RuntimeException e) {
                Log.w(TAG, "Ignoring malformed kontakt.ibeacons system property", e);
            }
        }
    }

    private void deliver(final List<IBeaconDevice> current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IBeaconListener listener = iBeaconListener;
                synchronized (LOCK) {
                    if (!scanning) return;
                }
                Map<String, IBeaconDevice> next = new LinkedHashMap<>();
                for (IBeaconDevice beacon : current) {
                    next.put(beacon.getUniqueId(), beacon);
                }
                List<IBeaconDevice> lost = new ArrayList<>();
                for (Map.Entry<String, IBeaconDevice> entry : inRange.entrySet()) {
                    if (!next.containsKey(entry.getKey())) lost.add(entry.getValue());
                }
                List<IBeaconDevice> discovered = new ArrayList<>();
                for (Map.Entry<String, IBeaconDevice> entry : next.entrySet()) {
                    if (!inRange.containsKey(entry.getKey())) discovered.add(entry.getValue());
                }
                inRange.clear();
                inRange.putAll(next);
                if (listener == null) return;
                for (IBeaconDevice beacon : lost) {
                    listener.onIBeaconLost(beacon, EVERYWHERE);
                }
                for (IBeaconDevice beacon : discovered) {
                    listener.onIBeaconDiscovered(beacon, EVERYWHERE);
                }
                // Unlike the SDK, which calls onIBeaconsUpdated again and again while scanning,
                // this stub calls it only when scanning starts or when the simulated set is
                // replaced.
                if (!current.isEmpty()) {
                    listener.onIBeaconsUpdated(new ArrayList<>(current), EVERYWHERE);
                }
            }
        });
    }

    private static final class SimulatedIBeacon implements IBeaconDevice {
        private final String uniqueId;
        private final int minor;

        SimulatedIBeacon(String uniqueId, int minor) {
            this.uniqueId = uniqueId;
            this.minor = minor;
        }

        @Override
        public String getUniqueId() {
            return uniqueId;
        }

        @Override
        public int getMinor() {
            return minor;
        }

        @Override
        public String toString() {
            return "IBeacon{uniqueId=" + uniqueId + ", minor=" + minor + "}";
        }
    }
}

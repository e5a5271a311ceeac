/*
 * Turns geofence transitions delivered as a broadcast into a stored flag and, on entry, a
 * notification. onReceive parses the intent, logs the error and stops if the event has one, then
 * writes the flag to the default preferences. Any other transition type, such as dwell, changes
 * nothing.
 */
package com.briraria.sia.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.briraria.sia.R
import com.briraria.sia.helper.GeofenceErrorMessages
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.utils.CommonUtils
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent

/**
 * Receives the transitions of the airport geofences LandingPresenter registers. Entering stores
 * "geo fence" = true (read by the landing, map and chat screens) and welcomes the traveller;
 * leaving stores false.
 */
class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // fromIntent returns null for an intent that carries no geofencing event, so such
        // broadcasts are ignored.
        val event: GeofencingEvent = GeofencingEvent.fromIntent(intent) ?: return
        if (event.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(context, event.errorCode))
            return
        }

        val prefs = PreferenceHelper.defaultPrefs(context)
        when (event.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                // apply updates the in-memory preferences at once and writes them to disk in the
                // background, so readers see the flag immediately.
                prefs.edit().putBoolean(GEO_FENCE_KEY, true).apply()
                CommonUtils.sendNotification(
                    context.getString(R.string.geofence_wel_title),
                    "Sharjah Airport welcomes you and wishes you a smooth travel experience",
                    context
                )
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> prefs.edit().putBoolean(GEO_FENCE_KEY, false).apply()
        }
    }

    private companion object {
        const val TAG = "GeofenceReceiver"
        const val GEO_FENCE_KEY = "geo fence"
    }
}

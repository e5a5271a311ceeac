/*
 * Callbacks for peer tracking, sharing start and stop, and geofence changes; MapFragment
 * implements them.
 */
package com.briraria.sia.ui.map

import org.json.JSONObject

interface PeerLocationUpdate {
    fun onTrackUser(jsonObj: JSONObject)
    fun startShareAccept()
    fun stopTrack(status: Int)
    fun checkGeoFence(isInGeofence:Boolean)

}

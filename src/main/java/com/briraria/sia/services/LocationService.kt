/*
 * Turns each location intent from the IndoorAtlas SDK into an in-app broadcast while keeping the
 * service in the foreground. Each intent is handled on the worker thread and first posts the same
 * foreground notification. If IALocation.from then finds a location, it is sent as a
 * "location-update" local broadcast under the extra "location". Receivers must therefore register
 * with LocalBroadcastManager in this process.
 */
package com.briraria.sia.services

import android.app.IntentService
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.indooratlas.android.sdk.IALocation
import com.briraria.sia.R
import com.briraria.sia.ui.LandingActivity

class LocationService : IntentService("LocationService") {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A sticky start asks the system to recreate the service after it is killed.
        return Service.START_STICKY
    }

    override fun onHandleIntent(intent: Intent?) {
        val result = IALocation.from(intent)
        // This runs for every intent, even one without a location; repeated calls just refresh the
        // notification with id 1.
        showForegroundNotification("Started Service Way to go")
        if (result != null) {
            sendLocalBroadcast(result)
        }
    }


    private fun sendLocalBroadcast(location: IALocation) {
        val intent : Intent = Intent("location-update")
        intent.putExtra("location",location)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    }

    private fun showForegroundNotification(contentText: String) {
        val notificationIntent = Intent(applicationContext, LandingActivity::class.java)
        notificationIntent.action = Intent.ACTION_MAIN
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Tapping the notification opens LandingActivity as a launcher would. Request code 0 with
        // FLAG_UPDATE_CURRENT reuses one PendingIntent.
        val pendingIntent =
            PendingIntent.getActivity(applicationContext, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT)

        val builder =
            NotificationCompat.Builder(applicationContext, "channel")

        val notification = builder
            .setContentTitle(getString(R.string.app_name))
            .setContentText(contentText)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setWhen(System.currentTimeMillis())
            .setContentIntent(pendingIntent)
            .build()

        // A foreground notification id must not be 0
        startForeground(1, notification)
    }

}

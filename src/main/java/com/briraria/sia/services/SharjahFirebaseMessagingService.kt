/*
 * Handles two kinds of Firebase data message and turns each into a notification. A message with an
 * "updated" key carries a flight as JSON, whose title and body are shown. The stored copy with the
 * same id is then read, so that a "calendar" changeStatus set when the flight was pinned from the
 * calendar survives when the pushed flight overwrites it. A message with an "emergency" key shows
 * its own "title" and "body" fields. sendNotification builds a back stack that ends at the flight
 * detail screen for updates, or at LandingActivity for emergencies.
 */
package com.briraria.sia.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.model.Flight
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class SharjahFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Messages with an empty data map, or with neither key, are ignored; "updated" wins when
        // both keys are present.
        if (remoteMessage.data.isNotEmpty()) {
            if (remoteMessage.data["updated"] != null) {
                val type = object : TypeToken<Flight>() {}.type
                val flight: Flight =
                    Gson().fromJson(remoteMessage.data["updated"], type)
                // The !! throws if the JSON lacks a title or body, which ends handling before any
                // notification or database work.
                val title = flight.title!!
                val body = flight.body!!
                sendNotification(title, body, flight)

                // The !! throws if the database or DAO is unavailable, after the notification has
                // already been posted.
                SharjahApp.getDatabase()?.flightDao()?.getFlightById(flight.id)!!
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : SingleObserver<Flight> {
                        override fun onSuccess(t: Flight) {
                            with(t) {
                                // Only the calendar mark is carried over from the stored row;
                                // every other field comes from the pushed flight.
                                if (changeStatus == "calendar")
                                    flight.changeStatus = "calendar"
                            }
                            Single.fromCallable {
                                // This write runs only after a successful lookup. If the lookup
                                // fails, the empty onError below is reached and nothing is
                                // written.
                                SharjahApp.getDatabase()?.flightDao()?.update(flight)
                            }.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe()
                        }

                        override fun onSubscribe(d: Disposable) {

                        }

                        override fun onError(e: Throwable) {

                        }

                    })
            } else if (remoteMessage.data["emergency"] != null) {
                // The !! throws if an emergency message lacks a title or body.
                val title = remoteMessage.data["title"]!!
                val body = remoteMessage.data["body"]!!
                sendNotification(title, body, null)
            }
        }
    }
    private val CHANNEL_ID = "channel_01"
    private fun sendNotification(title: String, msgBody: String, updateFlight: Flight?) {
        val intent = Intent(this, LandingActivity::class.java)
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK


        // addParentStack places LandingActivity's declared parent activities below it, so pressing
        // Back from the opened screen walks that hierarchy.
        val stackBuilder: TaskStackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addParentStack(LandingActivity::class.java)
        stackBuilder.addNextIntent(intent)

        // Inside apply, this is the flight, so the whole Flight goes to FlightDetailActivity as
        // EXTRA_TEXT, stacked on top of LandingActivity.
        updateFlight?.apply {
            val detailIntent = Intent(this@SharjahFirebaseMessagingService, FlightDetailActivity::class.java)
            detailIntent.putExtra(Intent.EXTRA_TEXT,this)
            stackBuilder.addNextIntent(detailIntent)
        } ?: run {
            // For emergencies only LandingActivity is stacked, and that intent is tagged with the
            // text extra "emergency".
            intent.putExtra(Intent.EXTRA_TEXT,"emergency")
        }
        intent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val notificationManager: NotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        // Creating a channel whose id already exists does not add a second channel, so repeating
        // this for every message is allowed.
        val mChannel = NotificationChannel(CHANNEL_ID,getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(mChannel)
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one PendingIntent
        // whose extras are replaced by the latest ones.
        val pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
        val notificationBuilder = NotificationCompat.Builder(this,CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notify)
            .setColor(Color.RED)
            .setContentTitle(title)
            .setContentText(msgBody)
            .setContentIntent(pendingIntent)
            .setStyle(NotificationCompat.BigTextStyle().bigText(msgBody))

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(CHANNEL_ID)
        }


            // A fixed id makes each new notification replace the previous one instead of adding
            // another.
            val notificationID = 0
            notificationBuilder.setAutoCancel(true)
                .setStyle(NotificationCompat.BigTextStyle().bigText(msgBody))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            notificationManager.notify(notificationID, notificationBuilder.build())

        }

}

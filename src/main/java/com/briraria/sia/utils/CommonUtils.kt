package com.briraria.sia.utils

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.model.PoiMultilingual
import com.briraria.sia.model.User
import com.google.gson.Gson
import java.util.UUID
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class CommonUtils {
    companion object {

        private const val CHANNEL_ID = "channel_01"
        private const val DEVICE_ID_KEY = "device_id"
        private const val EARTH_RADIUS_METERS = 6371000.0

        /** dp to pixels with the context's display metrics (the system's when there is none). */
        fun pxFromDp(context: Context?, dp: Float): Float {
            val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
        }

        fun pxFromDp(context: Context?, dp: Int): Float = pxFromDp(context, dp.toFloat())

        fun dpFromPx(context: Context?, px: Float): Float {
            val metrics = (context?.resources ?: Resources.getSystem()).displayMetrics
            return px / metrics.density
        }

        /**
         * The device's ANDROID_ID. Where the platform gives none, a random id is made once and
         * kept in the preferences, so the value stays the same across calls.
         */
        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String {
            val androidId: String? =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            if (!androidId.isNullOrEmpty()) return androidId

            val prefs = PreferenceHelper.defaultPrefs(context)
            return prefs.getString(DEVICE_ID_KEY, null) ?: UUID.randomUUID().toString().also {
                prefs.edit().putString(DEVICE_ID_KEY, it).apply()
            }
        }

        /** The stored login's user, or null when not logged in or nothing readable is stored. */
        fun getUser(context: Context?): User? {
            if (context == null) return null
            val prefs = PreferenceHelper.defaultPrefs(context)
            if (!prefs.getBoolean("is_login", false)) return null
            val json = prefs.getString("Login_token_detail", null) ?: return null
            return try {
                Gson().fromJson(json, LoginResponse::class.java)?.doc
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        fun hideKeyboard(context: Context?, view: View) {
            val imm = (context ?: view.context)
                .getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        /** Nature "IA" or "DA" (trimmed, any case) is an arrival; anything else a departure. */
        fun isArrival(flight: Flight): Boolean {
            val nature = flight.nature.trim()
            return nature.equals("IA", true) || nature.equals("DA", true)
        }

        /** Shows the name in the app language, falling back to the English name. */
        fun setPoiName(context: Context, textView: TextView, poiMultilingual: PoiMultilingual?) {
            val localized = when (LocaleManager.getLanguage(context)) {
                "ar" -> poiMultilingual?.ar?.name
                "hi" -> poiMultilingual?.hi?.name
                "ru" -> poiMultilingual?.ru?.name
                else -> null
            }
            textView.text = if (localized.isNullOrEmpty()) poiMultilingual?.en?.name ?: "" else localized
        }

        /** Posts a notification on the app's channel; tapping it opens the app. */
        fun sendNotification(title: String, body: String, context: Context?) {
            if (context == null) return
            val manager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: return

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                manager.createNotificationChannel(
                    NotificationChannel(
                        CHANNEL_ID,
                        context.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_DEFAULT
                    )
                )
            }

            val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(NotificationCompat.BigTextStyle().bigText(body))
                .setAutoCancel(true)

            val launch: Intent? = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launch != null) {
                val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                else PendingIntent.FLAG_UPDATE_CURRENT
                builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, flags))
            }

            // One id per title, so a later message with the same title replaces the earlier one.
            manager.notify(title.hashCode(), builder.build())
        }

        /** Great-circle (haversine) distance in metres. */
        fun getDistanceFromLatLonInMeters(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLon = Math.toRadians(lon2 - lon1)
            val a = sin(dLat / 2) * sin(dLat / 2) +
                    cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2) * sin(dLon / 2)
            return EARTH_RADIUS_METERS * 2 * atan2(sqrt(a), sqrt(1 - a))
        }
    }
}

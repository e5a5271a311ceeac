package com.briraria.sia.services

import android.app.job.JobParameters
import android.app.job.JobService
import com.briraria.sia.R
import com.briraria.sia.model.Flight
import com.briraria.sia.utils.CommonUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Runs the job JourneyGuide schedules for a pinned flight (about three hours before it, or at
 * once when it is nearer): it tells the traveller the flight's status, gate and time in a
 * notification. The flight comes as Gson JSON in the "flight" extra. The work is done here, so
 * the job is finished when onStartJob returns.
 */
class AIJobScheduler : JobService() {

    override fun onStartJob(params: JobParameters?): Boolean {
        val json = params?.extras?.getString("flight") ?: return false
        val flight = try {
            Gson().fromJson(json, Flight::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return false

        val parts = ArrayList<String>()
        flight.status?.takeIf { it.isNotBlank() }?.let { parts.add(it.lowercase(Locale.ROOT).replaceFirstChar { c -> c.titlecase(Locale.ROOT) }) }
        flight.gates?.takeIf { it.isNotBlank() }?.let { parts.add(getString(R.string.gate) + " " + it) }
        formatTime(flight.estimatedTime)?.let {
            parts.add(if (CommonUtils.isArrival(flight)) it else getString(R.string.departs) + " " + it)
        }

        // Gson may leave the name null despite its type; listOfNotNull checks at run time.
        val title = listOfNotNull(flight.flightName).firstOrNull { it.isNotBlank() } ?: getString(R.string.app_name)
        CommonUtils.sendNotification(title, parts.joinToString(" · "), this)
        return false
    }

    override fun onStopJob(params: JobParameters?): Boolean = false

    /** estimatedTime holds epoch milliseconds; shown as Dubai clock time, e.g. "2:05 PM". */
    private fun formatTime(epochMillis: String?): String? {
        val millis = epochMillis?.trim()?.toLongOrNull() ?: return null
        val format = SimpleDateFormat("h:mm a", Locale.US)
        format.timeZone = TimeZone.getTimeZone("Asia/Dubai")
        return format.format(Date(millis))
    }
}

/*
 * Reacts to a broadcast by scanning the device calendar for events that start within the next two
 * days and whose titles mention a flight, then pins each such flight on the server. onReceive
 * checks the calendar read permission before getCalendarEvent queries the calendar provider. For
 * each matching event, the flight number in parentheses and the start and end times go to
 * saveFlight. saveFlight posts them with the device identifiers and stores the first returned
 * flight in the local database, marked with changeStatus "calendar". The messaging service keeps
 * that mark when a pushed update later replaces the stored flight.
 */
package com.briraria.sia.receivers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Build
import android.provider.CalendarContract
import androidx.core.app.ActivityCompat
import com.google.firebase.iid.FirebaseInstanceId
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.FlightApi
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.DataObjResponse
import com.briraria.sia.model.Flight
import com.briraria.sia.utils.CommonUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.Calendar
import java.util.HashMap

class CalenderEventReceiver:BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // context!! throws if the broadcast arrives without a context. Without the permission the
        // calendar is never queried.
        if (hasPermissions(arrayOf(Manifest.permission.READ_CALENDAR),context!!)){
            getCalendarEvent(context)
        }
    }

    private fun getCalendarEvent(context: Context){
        val contentResolver: ContentResolver = context.contentResolver
        val beginTime: Calendar = Calendar.getInstance()
        val endTime = Calendar.getInstance()
        endTime.add(Calendar.DATE,2)
        // The window includes both ends and compares DTSTART, held in epoch milliseconds, with now
        // and now plus two days. At 10:00 on one day it matches events starting up to 10:00 two
        // days later. Events that are already under way but started earlier are not returned.
        val selection =
            ( "(" + "( ${CalendarContract.Events.DTSTART} >= " + beginTime.timeInMillis + " ) AND ( "
                    + CalendarContract.Events.DTSTART + " <= " + endTime.timeInMillis + " ))")

        val projection = arrayOf(
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.EVENT_LOCATION)

        // The cursor indexes used below follow the projection order: 1 is TITLE, 3 is DTSTART and
        // 4 is DTEND.
        val cursor: Cursor? =contentResolver.query(CalendarContract.Events.CONTENT_URI, projection,selection,null,null)
                if (cursor!=null && cursor.moveToFirst()){
                    do {
                        val title: String? = cursor.getString(1)
                        if (title!=null){
                            // The match ignores case, so "Flight", "FLIGHT" and "flights" all
                            // qualify.
                            if (title.contains("flight",true)){
                                try {
                                    // Flight number is expected between parentheses in the event title
                                    val startIndex= title.indexOf("(")
                                    val endIndex= title.indexOf(")")
                                    // For "Trip flight (AB123)" the indexes are 12 and 18, which
                                    // gives "AB123". With no "(", startIndex+1 is 0. With no ")",
                                    // or a ")" before the "(", substring throws and the catch
                                    // below skips just this event.
                                    val flightNumber= title.substring(startIndex+1,endIndex)
                                    val startDate= cursor.getLong(3)
                                    val endDate= cursor.getLong(4)
                                    saveFlight(context,flightNumber,startDate,endDate)
                                } catch (e: IndexOutOfBoundsException){
                                    e.printStackTrace()
                                }
                            }
                        }
                    }while (cursor.moveToNext())
                }
        // This runs whether or not any rows were found, and the safe call handles a null cursor
        // from a failed query.
        cursor?.close()
    }

    /**
     * Returns false at the first permission that is not granted. Before API 23 permissions are
     * granted at install time, so the runtime check is skipped and the method returns true.
     */
    private fun hasPermissions(permission: Array <String>, context: Context): Boolean {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permissionName in permission) {
                val res = ActivityCompat.checkSelfPermission(context, permissionName)
                if (res != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Called once per matching event, so one broadcast can issue several independent requests.
     */
    private fun saveFlight(context: Context,flightNumber: String,startTime: Long,endTime:Long){
        val params: MutableMap<String, Any> = HashMap()
        params["appname"] = "sharjah"
        params["deviceconf"] = "android"
        params["user_id"] = CommonUtils.getDeviceId(context)
        // Nothing is sent while the Firebase token is not yet available.
        params["deviceid"] = FirebaseInstanceId.getInstance().token ?: return
        params["flight_number"]=flightNumber
        params["flight_sched_date"]=startTime
        params["flight_end_time"]= endTime
        val api = ApiManager.getClient(context, FlightApi::class.java)

        api.pinFlightFromCalendar(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<DataObjResponse<Flight>>() {
                override fun onNext(t: DataObjResponse<Flight>) {
                    val flightList= t.flightdetail
                    // Only the first flight in the response is stored; an empty or missing list
                    // stores nothing.
                    if (flightList!=null&& flightList.isNotEmpty()){
                        val flight= flightList[0]
                        flight.changeStatus = "calendar"

                        // onNext runs on the main thread, so the insert is moved back to the io
                        // scheduler. If the database or DAO is null, the callable returns null,
                        // which RxJava reports as an error that the handler below prints.
                        Single.fromCallable {
                            SharjahApp.getDatabase()?.flightDao()?.insert(flight)
                        }.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({}, { it.printStackTrace() })
                    }
                }

                override fun onError(error: Throwable) {
                    error.printStackTrace()
                }

                override fun onComplete() {

                }

            })
    }
}

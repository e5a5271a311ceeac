/*
 * Supplies the flight screen's data and turns calendar events into pinned flights. loadFlights
 * asks the flight API for a window and hands the list or an error to the View. fetchAllSaveFlight
 * subscribes to the saved flights, and loadAirLineData builds the airline map from a JSON asset
 * off the main thread. getCalendarEvent reads events starting within two days, takes a flight
 * number from titles mentioning a flight, and saveFlight posts each one, leaving PinFlightObserver
 * to store the reply. Calls that use mView?.context!! need an attached View.
 */
package com.briraria.sia.ui.flight

import android.content.Context
import android.provider.CalendarContract
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.FlightApi
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.CryptLib
import com.briraria.sia.utils.FileUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class FlightPresenter : BaseMvpPresenterImpl<FlightContractor.View>(), FlightContractor.Presenter {


    /**
     * Every response goes to showFlights with the caller's isScrolled flag, so the View knows
     * whether to replace or append.
     */
    override fun loadFlights(startTime: Long, endTime: Long, isScrolled: Boolean) {

        ApiManager.getClientSharjaIp(mView?.context!!, FlightApi::class.java)
            .fetchFlight("sharjah", startTime, endTime)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<FlightResponse>() {
                override fun onComplete() {

                }

                override fun onNext(t: FlightResponse) {
                    mView?.showFlights(t.flights, isScrolled)
                }

                // Page load failures are dropped; only a failed first load reaches showMessage.
                override fun onError(e: Throwable) {
                    try {
                        if (!isScrolled)
                            mView?.showMessage(e.message.orEmpty())
                    } catch (npe: KotlinNullPointerException) {
                        npe.printStackTrace()
                    }
                }


            })
    }


    /*
    * fetch all saved flights
    * */
    override fun fetchAllSaveFlight() {
        // Does nothing when the database is null; each list it emits goes to showSaveFlight.
        SharjahApp.database?.flightDao()?.getAllFlight()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe { listOfFlight -> mView?.showSaveFlight(listOfFlight) }
    }


    /**
     * Parses the asset as a list of Flight on the io scheduler and maps each prefixIATA to its
     * trimmed ICAO code and airline name. For example, XY with icaoCode ' ABC ' and airlineName
     * 'Name ' becomes XY mapped to ABC and Name.
     */
    override fun loadAirLineData(context: Context, fileName: String) {
        Observable.fromCallable {
            val listType = object : TypeToken<List<Flight>>() {}.type
            val flightList: List<Flight> = Gson().fromJson(FileUtils.loadJSONFromAsset(context, fileName), listType)
            val hashMapFlight = HashMap<String, Array<String>>()
            for (flight in flightList) {
                // A repeated prefix keeps the last flight read. A null icaoCode is kept as an
                // empty code.
                hashMapFlight[flight.prefixIATA] = arrayOf(flight.icaoCode?.trim().orEmpty(), flight.airlineName.trim())
            }
            hashMapFlight
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { hashMapFlight ->
                mView?.showAirLineData(hashMapFlight)
            }

    }


    companion object {
        val TAG = FlightPresenter::class.java.simpleName
    }


    /*
    * event calender
    * */

    fun getCalendarEvent(context: Context) {
        // Scans, on the calling thread, calendar events whose start falls between now and two days
        // ahead. In the projection, index 1 is the title, 3 the start and 4 the end, and all of
        // them are read by position below.
        val contentResolver = context.contentResolver
        val startDate = Calendar.getInstance()
        val endDate = Calendar.getInstance()
        endDate.add(Calendar.DAY_OF_MONTH, 2)
        val selection =
            "(( dtstart >= ${startDate.timeInMillis} ) AND ( dtstart <= ${endDate.timeInMillis} ))"
        val projections = arrayOf(
            CalendarContract.Events.CALENDAR_ID,
            CalendarContract.Events.TITLE,
            CalendarContract.Events.DESCRIPTION,
            CalendarContract.Events.DTSTART,
            CalendarContract.Events.DTEND,
            CalendarContract.Events.ALL_DAY,
            CalendarContract.Events.EVENT_LOCATION
        )
        val cursor = contentResolver.query(
            CalendarContract.Events.CONTENT_URI,
            projections,
            selection,
            null,
            null
        )
        // A null cursor or one with no rows skips the loop; the cursor is closed afterwards either
        // way.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Titles mentioning flight in any case yield the text between the first ( and the
                // first ), so Flight (AB 123) gives AB 123. A title without ), or with ) before (,
                // throws, and only that event is skipped.
                if (cursor.getString(1) != null && cursor.getString(1)
                        .contains("flight", ignoreCase = true)
                ) {
                    try {
                        val flightNumber = cursor.getString(1)
                            .substring(cursor.getString(1).indexOf("(") + 1, cursor.getString(1).indexOf(")"))
                        getFlightDetail(flightNumber,cursor.getLong(3), cursor.getLong(4))
                    } catch (e: IndexOutOfBoundsException) {
                        e.printStackTrace()
                    }
                }

                Log.e(
                    "TAG", "Title: " + cursor.getString(1)
                            + " desc " + cursor.getString(2)
                            + " Start-Time: " + Date(cursor.getLong(3))
                )
            } while (cursor.moveToNext())
        }
        cursor?.close()
    }

    /**
     * Forwards straight to saveFlight.
     */
    private fun getFlightDetail(flightNumber: String, startTime:Long, endTime:Long) {

            saveFlight(flightNumber,startTime,endTime)

    }

    /**
     * Builds the pin request from the app name, platform, device id, Firebase token, flight number
     * and the event's start and end. The JSON text goes through CryptLib's
     * encryptPlainTextWithRandomIV and is posted to pinFlightFromCalendar, whose reply
     * PinFlightObserver handles.
     */
    private fun saveFlight(flightNumber: String, startTime:Long, endTime:Long) {
        val jsonObject = JSONObject()
        jsonObject.put("appname", "sharjah")
        jsonObject.put("deviceconf", "android")
        jsonObject.put("user_id", CommonUtils.getDeviceId(mView?.context!!))
        // Nothing is sent while no Firebase instance token exists yet.
        jsonObject.put("deviceid", FirebaseInstanceId.getInstance().token ?: return)
        jsonObject.put("flight_number", flightNumber)
        jsonObject.put("flight_sched_date", startTime)
        jsonObject.put("flight_end_time", endTime)
        val cryptLib = CryptLib()
        val encryptedData = cryptLib.encryptPlainTextWithRandomIV(
            jsonObject.toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER"
        )
        val postParams = HashMap<String, String>()
        // The payload is wrapped in literal quote characters, so the text abc is sent with a
        // double quote on each side.
        postParams["data"] = "\"" + encryptedData + "\""

        ApiManager.getClient(mView?.context!!, FlightApi::class.java)
            .pinFlightFromCalendar(postParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(PinFlightObserver())
    }

}

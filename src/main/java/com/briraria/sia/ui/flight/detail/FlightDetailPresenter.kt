/*
 * Presenter for a flight detail screen. Each user action sends one request on an IO thread and
 * hands the result to the attached view on the main thread, always through the nullable view, so
 * results are dropped once the view is gone. Pinning and unpinning call the flight API first, and
 * only after that call completes do they mirror the change into the local flight table. Live
 * updates come over a socket that the caller hands in with setUpSocket and later detaches with
 * releaseSocket.
 */
package com.briraria.sia.ui.flight.detail

import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.ApiWeather
import com.briraria.sia.api.FlightApi
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.PinnedFlight
import com.briraria.sia.model.ShowGateResponse
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.WeatherResponse
import com.briraria.sia.utils.CryptLib
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.SingleObserver
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class FlightDetailPresenter : BaseMvpPresenterImpl<FlightDetailContractor.View>(), FlightDetailContractor.Presenter {
    /**
     * Set only by setUpSocket. releaseSocket checks isInitialized because it may run before any
     * socket was given.
     */
    lateinit var socket: Socket
    /**
     * Kept as fields rather than written inline, so releaseSocket can pass off() the same listener
     * objects that on() registered.
     */
    private val flightUpdateEmitter = Emitter.Listener { onFlightUpdate(*it) }
    private val connected = Emitter.Listener {
        onConnected(*it)
    }

    override fun loadPoi(gate: String, token: String) {
        val postParams = HashMap<String, String>()
        postParams["appname"] = "sharjah"
        postParams["gate"] = gate
        postParams["token"] = token
        // The view must be attached when this runs, since its context is used to build the client.
        ApiManager.getClient(mView!!.context, FlightApi::class.java)
            .nearByPoi(postParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<FlightResponse>() {
                override fun onNext(flightResponse: FlightResponse) {
                    mView?.showNearPoi(flightResponse.data)
                    mView?.hideLoading()
                }

                override fun onComplete() {

                }

                override fun onError(e: Throwable) {
                    mView?.showMessage(e.message.orEmpty())
                }
            })
    }

    /**
     * Pins a flight on the server for this device, which is identified by its Firebase token,
     * together with the flight id.
     */
    override fun saveFlight(flight: Flight) {
        val jsonObject = JSONObject()
        jsonObject.put("appname", "sharjah")
        jsonObject.put("deviceconf", "android")
        // Requires the Firebase instance ID token to exist already; while it is null, no request
        // is made.
        jsonObject.put("deviceid", FirebaseInstanceId.getInstance().token ?: return)
        jsonObject.put("id", flight.id)

        // The pin request is sent as an encrypted, quoted JSON payload
        val cryptLib = CryptLib()
        val encryptedData = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString().trim(), "ENCRYPTION_KEY_PLACEHOLDER")

        val postParams = HashMap<String, String>()
        // The ciphertext is wrapped in literal double quotes, so the field carries a quoted string
        // rather than bare ciphertext.
        postParams["data"] = "\"$encryptedData\""

        ApiManager.getClient(mView!!.context, FlightApi::class.java)
            .pinFlight(postParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<PinnedFlight>() {
                override fun onNext(pinnedFlight: PinnedFlight) {

                }

                // The local save sits in onComplete rather than onNext, so it runs only after the
                // stream ends without error. The insert runs on the IO scheduler and its failures
                // are only printed, so actionComplete is still reported if the local write fails.
                override fun onComplete() {
                    Single.fromCallable { SharjahApp.database?.flightDao()?.insert(flight) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, { it.printStackTrace() })
                    // These two calls run at once and do not wait for the background insert to
                    // finish.
                    initiatePinFlight(flight)
                    mView?.actionComplete()
                }

                override fun onError(e: Throwable) {
                    mView?.showMessage(e.message.orEmpty())
                }
            })
    }

    /**
     * Builds the location label. For example, gates "A3" gives "Gate A3", and null or empty gates
     * with carousel "5" gives "Baggage belt 5". When both are empty, an empty gate value is sent.
     */
    override fun showGate(flight: Flight) {
        val gate = flight.gates
        val gateLocation: String = if (gate == null || gate.isEmpty()) {
            if (flight.carousel.isNotEmpty())
                "Baggage belt ${flight.carousel}"
            else
                ""
        } else
            "Gate $gate"
        val postParams = HashMap<String, String>()
        postParams["appname"] = "sharjah"
        postParams["gate"] = gateLocation
        ApiManager.getClient(mView!!.context, FlightApi::class.java)
            .getFlightGate(postParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<ShowGateResponse>() {
                override fun onNext(t: ShowGateResponse) {

                    // Both the success flag and data must be set. Otherwise the view is neither
                    // updated nor shown a message.
                    if (mView != null && t.success && t.data != null)
                        mView?.gateDetail(t.data!!)
                }

                override fun onError(e: Throwable) {
                    mView?.showMessage(e.message.orEmpty())
                }

                override fun onComplete() {

                }

            })
    }
    /**
     * Hands the pinned flight to the app-wide jarvis object; when that is null, nothing happens.
     */
    fun initiatePinFlight(flight: Flight) {
        SharjahApp.jarvis?.onPinFlight(flight)
    }
    /**
     * Asks for weather in metric units and in the app's current language. Errors are swallowed, so
     * on failure the view receives nothing.
     */
    override fun loadWeather(cityName: String) {
        ApiManager.getWeather(ApiWeather::class.java)
                .weatherByCity(cityName, "WEATHER_API_KEY_PLACEHOLDER",
                        "metric", LocaleManager.getLanguage(mView!!.context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<WeatherResponse>() {
                    override fun onNext(weatherResponse: WeatherResponse) {
                        mView?.showWeather(weatherResponse, cityName)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {

                    }
                })
    }

    /**
     * Counterpart of saveFlight for unpinning. The fields are sent as plain form values without
     * encryption, and no request is made while the Firebase token is null.
     */
    override fun removeFlight(flight: Flight) {
        val postParams = HashMap<String, String>()
        postParams["appname"] = "sharjah"
        postParams["deviceconf"] = "android"
        postParams["deviceid"] = FirebaseInstanceId.getInstance().token ?: return
        postParams["id"] = flight.id
        ApiManager.getClient(mView!!.context, FlightApi::class.java)
            .deleteFlight(postParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<PinnedFlight>() {
                override fun onNext(t: PinnedFlight) {

                }

                // Once the server delete completes, the local row is deleted in the background.
                // The activity is closed with true right away, without waiting for that delete.
                override fun onComplete() {
                    Single.fromCallable { SharjahApp.database?.flightDao()?.deleteFlight(flight) }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, { it.printStackTrace() })
                    mView?.finishActivity(true)
                }

                override fun onError(e: Throwable) {
                    mView?.showMessage(e.message.orEmpty())
                }
            })
    }

    /**
     * Reports whether a flight with this id is stored locally: a successful lookup means saved,
     * and any lookup error is reported as not saved. The database must exist, or the non-null
     * assertion throws before anything is subscribed.
     */
    fun checkFlightSaved(id: String) {
        SharjahApp.database?.flightDao()?.getFlightById(id)!!
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<Flight> {
                override fun onSuccess(t: Flight) {
                    mView?.flightSaved(true)
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onError(e: Throwable) {
                    mView?.flightSaved(false)
                }
            })
    }

    /**
     * Socket payloads arrive as varargs, and only the first is read; it must be a JSONObject. Gson
     * builds the UpdateFlight from that object's string form.
     */
    private fun onFlightUpdate(vararg args: Any) {
        val data = args[0] as JSONObject
        val type = object : TypeToken<UpdateFlight>() {}.type
        val update: UpdateFlight = Gson().fromJson(data.toString(), type)
        mView?.updateFlight(update)
    }

    /**
     * Each connect event subscribes this socket to updates for "sharjah" by emitting a one-element
     * JSON array.
     */
    private fun onConnected(vararg args: Any) {
        socket.emit("flightupdates", JSONArray().put("sharjah"))
    }

    /**
     * Both listeners are registered before connect(), so the first connect event cannot fire
     * before its handler exists.
     */
    fun setUpSocket(socket: Socket) {
        this.socket = socket
        socket.on("flightupdate", flightUpdateEmitter)
        socket.on("connect", connected)
        socket.connect()
    }

    /**
     * Removes only the two listeners and does not disconnect, so closing the socket stays with the
     * caller.
     */
    fun releaseSocket() {
        if (this::socket.isInitialized) {
            socket.off("flightupdate", flightUpdateEmitter)
            socket.off("connect", connected)
        }
    }
}

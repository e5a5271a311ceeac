package com.briraria.sia

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backendstub.BackendServer
import com.briraria.sia.model.Flight
import com.google.gson.Gson
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The backend stand-in, started once per test JVM on the ports the app's settings name. */
object Backend {
    private var server: BackendServer? = null
    private var lastApp: SharjahApp? = null

    fun start() {
        if (server == null) server = BackendServer.start(8099, 8098)
        // Each test has a new app in the same JVM, whose socket.io connections share one HTTP client
        // (five connections per host): the last test's app is gone, so its sockets are closed as
        // its process would close them.
        val app = RuntimeEnvironment.getApplication() as SharjahApp
        if (lastApp !== app) {
            lastApp?.socket?.close()
            lastApp?.adsSocket?.close()
            lastApp = app
        }
    }
}

/** Robolectric's network has no internet capability until a test gives it one (NetworkUtils.isConnected). */
fun online() {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
        .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
}

/** Runs the main looper until [done] holds, while the app's background work (network, Room) goes on. */
fun waitFor(timeoutMs: Long = 30_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in $timeoutMs ms")
        Thread.sleep(20)
    }
}

/** Runs [block] and fails on what the app's Rx callbacks threw meanwhile, which on a device ends the app. */
fun failOnRxError(block: () -> Unit) {
    val thrown = mutableListOf<Throwable>()
    RxJavaPlugins.setErrorHandler { thrown += it }
    try { block() } finally { RxJavaPlugins.setErrorHandler(null) }
    thrown.firstOrNull()?.let { throw AssertionError("an Rx callback of the app failed", it) }
}

/** A flight as the backend sends it, leaving in [minutesFromNow] minutes. */
fun flight(id: String, minutesFromNow: Long = 90, nature: String = "ID", status: String = "Scheduled"): Flight {
    val time = System.currentTimeMillis() + minutesFromNow * 60_000
    val json = """{"id":"$id","flightName":"G9 $id","airlineCode":"G9","scheduleDate":"2026-12-17T10:00:00.000Z",
        "prefixIATA":"G9","status":"$status","estimatedDate":"2026-12-17T10:00:00.000Z","via1":"","via2":"",
        "origin":"SHJ","destination":"MCT","originmap":"Sharjah","destinationmap":"Muscat",
        "scheduleTime":"$time","estimatedTime":"$time","airlineName":"Air Arabia","airLineImage":"","gates":"12",
        "terminal":"1","nature":"$nature","qualifier":"J","scheduledArrivalDate":"","estimatedArrivalDate":"",
        "scheduledArrivalTime":"","estimatedArrivalTime":"","flight_number_master":"$id","airline_code_master":"G9",
        "airline_name_master":"Air Arabia","airline_code_icao_master":"ABY","carousel":""}"""
    return Gson().fromJson(json, Flight::class.java)
}

package com.briraria.sia.ui.flight.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.briraria.sia.R
import com.briraria.sia.api.FlightApi
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.FlightResponse
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.NetworkUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Dialog with the live status of one flight. The flight is named by its tracking number, the
 * airline's ICAO code followed by the flight number (for example "SIA321", as FlightDetailAdapter
 * builds it); it is looked up in the current flight feed and its status, times, gate or belt and
 * terminal are shown.
 */
class FlightTracker : DialogFragment() {

    companion object {
        private const val TRACK_NUMBER = "track_number"

        fun newInstance(trackNumber: String): FlightTracker {
            val args = Bundle()
            args.putString(TRACK_NUMBER, trackNumber)
            val fragment = FlightTracker()
            fragment.arguments = args
            return fragment
        }
    }

    private val timeFormat = SimpleDateFormat("hh:mm a, dd MMM", Locale.US)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_flight_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val trackNumber = arguments?.getString(TRACK_NUMBER) ?: ""
        requireView().findViewById<TextView>(R.id.txtTrackFlightNo).text = trackNumber
        requireView().findViewById<TextView>(R.id.btnTrackClose).setOnClickListener { dismiss() }
        // When offline no request is made and the message is shown instead.
        if (NetworkUtils.isConnected(requireContext())) {
            fetchStatus(trackNumber)
        } else {
            showMessage(getString(R.string.check_connection))
        }
    }

    /**
     * Reads the flight feed from a day before to a day after now and keeps the flights whose
     * tracking number matches; the one whose estimated time is nearest to now is shown.
     */
    private fun fetchStatus(trackNumber: String) {
        val now = System.currentTimeMillis()
        val params = HashMap<String, String>()
        params["appname"] = "sharjah"
        params["starttime"] = (now - TimeUnit.HOURS.toMillis(24)).toString()
        params["endtime"] = (now + TimeUnit.HOURS.toMillis(24)).toString()
        requireView().findViewById<ProgressBar>(R.id.progressBarTrack).visibility = View.VISIBLE
        ApiManager.getClientSharjaIp(requireContext(), FlightApi::class.java)
                .newfetchFlight(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<FlightResponse>() {
                    override fun onNext(t: FlightResponse) {
                        // The dialog may have been closed while the request ran.
                        if (view == null) return
                        val flights: List<Flight>? = t.flights
                        val flight = flights
                                ?.filter { trackNumber.isNotEmpty() && trackNumberOf(it).equals(trackNumber, true) }
                                ?.minByOrNull { Math.abs((timeOf(it) ?: Long.MAX_VALUE / 2) - now) }
                        if (flight != null) showFlight(flight) else showMessage(getString(R.string.tracker_not_found))
                    }

                    override fun onError(e: Throwable) {
                        if (view == null) return
                        showMessage(getString(R.string.server_error))
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * ICAO code plus the second space-separated part of the flight name, the way
     * FlightDetailAdapter makes the number it passes here.
     */
    private fun trackNumberOf(flight: Flight): String {
        val icao: String? = flight.airline_code_icao_master
        val name: String? = flight.flightName
        val number = name?.split(" ")?.getOrNull(1) ?: ""
        return "${icao?.trim() ?: ""}${number.trim()}"
    }

    private fun timeOf(flight: Flight): Long? {
        val estimated: String? = flight.estimatedTime
        val scheduled: String? = flight.scheduleTime
        return estimated?.toLongOrNull() ?: scheduled?.toLongOrNull()
    }

    private fun showFlight(flight: Flight) {
        requireView().findViewById<ProgressBar>(R.id.progressBarTrack).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtTrackMessage).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layoutTrackDetail).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtTrackRoute).text = "${flight.flightName}  ${flight.origin} → ${flight.destination}"
        requireView().findViewById<TextView>(R.id.txtTrackStatus).text = statusOf(flight)
        requireView().findViewById<TextView>(R.id.txtTrackScheduled).text = formatTime(flight.scheduleTime)
        requireView().findViewById<TextView>(R.id.txtTrackEstimated).text = formatTime(flight.estimatedTime)
        // Arrivals show their baggage belt, departures their gate.
        val isArrival = try {
            CommonUtils.isArrival(flight)
        } catch (e: NullPointerException) {
            false
        }
        val gateOrBelt: String? = if (isArrival) flight.carousel else flight.gates
        requireView().findViewById<TextView>(R.id.txtTrackGateLabel).text = getString(if (isArrival) R.string.baggage_belt else R.string.gate)
        requireView().findViewById<TextView>(R.id.txtTrackGate).text = if (gateOrBelt.isNullOrBlank()) "-" else gateOrBelt
        val terminal: String? = flight.terminal
        requireView().findViewById<TextView>(R.id.txtTrackTerminal).text = if (terminal.isNullOrBlank()) "-" else terminal
    }

    /**
     * The status in the app language when the flight carries it, else the status as sent.
     */
    private fun statusOf(flight: Flight): String {
        val language = LocaleManager.getLanguage(context)
        if (language != "en" && !flight.statusMultilingual.isNullOrEmpty()) {
            try {
                val data: MultiLingualData? = Gson().fromJson(flight.statusMultilingual, MultiLingualData::class.java)
                val text = when (language) {
                    "ar" -> data?.ar
                    "hi" -> data?.hi
                    "ru" -> data?.ru
                    else -> null
                }
                if (!text.isNullOrEmpty()) return text
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return flight.status?.lowercase(Locale.US)?.replaceFirstChar { it.titlecase(Locale.US) } ?: "-"
    }

    /**
     * Times are epoch milliseconds as text; anything else is shown as sent.
     */
    private fun formatTime(time: String?): String {
        val millis = time?.toLongOrNull() ?: return if (time.isNullOrEmpty()) "-" else time
        return timeFormat.format(Date(millis))
    }

    private fun showMessage(message: String) {
        requireView().findViewById<ProgressBar>(R.id.progressBarTrack).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.layoutTrackDetail).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtTrackMessage).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.txtTrackMessage).text = message
    }

    override fun onStart() {
        super.onStart()
        // Full width, as tall as its content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}

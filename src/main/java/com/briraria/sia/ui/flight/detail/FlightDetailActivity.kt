/*
 * Shows one flight that the launching intent passes as a Serializable extra. It binds the flight's
 * times, status, terminal, gate or belt into views, and fills a list with nearby points plus fixed
 * action rows. The presenter answers through the contract's View callbacks: nearby points first,
 * then weather, saved state, and socket updates that rebind through bindData. onCreate must set
 * both time zones before the first bind, and it sets adapter and sharjahApp only when the extra is
 * present. Results go back to the caller through setResult, carrying either the ACTION_PICK code
 * or the chosen gate's data.
 */
package com.briraria.sia.ui.flight.detail

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseDragActivity
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.model.UpdateFlight
import com.briraria.sia.model.WeatherResponse
import com.briraria.sia.putParcelableExtra
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.views.SwipeBackLayout
import kotlinx.android.synthetic.main.activity_flight_detail.*
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FlightDetailActivity: BaseDragActivity<FlightDetailContractor.View, FlightDetailPresenter>(),
    FlightDetailContractor.View, View.OnClickListener {

    /**
     * Parses timestamps whose trailing Z is a literal character, not a zone. They are read as UTC
     * only once onCreate assigns the zone, so any parse before that uses the device zone.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    /**
     * US locale keeps the marker as "AM" or "PM", which bindData splits on a space and compares
     * with "pm". Once onCreate sets the Dubai zone, 10:30 UTC formats as "2:30 PM".
     */
    private val formatTime = SimpleDateFormat("h:mm a", Locale.US)
    /**
     * The time's colour as the layout gives it, read at the first bind, before it can be red.
     */
    private val timeColors by lazy { txtTime.textColors }

    /**
     * Assigned in onCreate only when the intent carries the flight, and replaced by each matching
     * socket update. Methods reading it assume that assignment happened.
     */
    lateinit var flight: Flight

    override var mPresenter: FlightDetailPresenter = FlightDetailPresenter()

    /**
     * Code the caller sends under the ACTION_PICK key (0 when absent). actionComplete echoes it
     * back so the caller can tell which action finished.
     */
    var actionPick = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_detail)
        setDragEdge(SwipeBackLayout.DragEdge.TOP)

        actionPick = intent.getIntExtra(Intent.ACTION_PICK, 0)

        format.timeZone = TimeZone.getTimeZone("UTC")
        formatTime.timeZone = TimeZone.getTimeZone("Asia/Dubai")

        // Everything below runs only with a flight extra. Without one, flight, adapter and
        // sharjahApp stay uninitialized and no listener or presenter call is set up.
        if (intent.getSerializableExtra(Intent.EXTRA_TEXT) != null) {
            flight = intent.getSerializableExtra(Intent.EXTRA_TEXT) as Flight

            // Binding runs before the adapter exists because bindData touches only layout views
            // and the presenter.
            bindData(flight)
            val manager = LinearLayoutManager(this)
            recyclerNearPoi.layoutManager = manager

            recyclerNearPoi.setHasFixedSize(true)

            adapter = FlightDetailAdapter(this)

            recyclerNearPoi.adapter = adapter
            // The shimmer placeholder stays until the presenter calls hideLoading.
            recyclerNearPoi.showShimmerAdapter()

            recyclerNearPoi.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Swipe-to-dismiss from the top is allowed only while row 0 is fully visible.
                    // Dragging down a scrolled list therefore scrolls it instead of closing the
                    // screen.
                    if (manager.findFirstCompletelyVisibleItemPosition() == 0 ) {
                        setEnableSwipe(true)
                    } else {
                        setEnableSwipe(false)
                    }
                }
            });

            // Null gates become "" so the !! below cannot fail. bindData has already run with the
            // original value.
            if (flight.gates.isNullOrEmpty()) {
                flight.gates = ""
            }

            sharjahApp = this.application as SharjahApp

            // The nearby-point request is keyed on the gate and the app token. The app's socket
            // must already exist because of the !!.
            mPresenter.loadPoi(flight.gates!!, sharjahApp.token())
            mPresenter.setUpSocket(sharjahApp.socket!!)

            // Without a flight the buttons have nothing to act on.
            btnSaveFlight.setOnClickListener(this)

            btnRemoveFlight.setOnClickListener(this)

            btnshowGate.setOnClickListener(this)
        }
    }

    lateinit var adapter: FlightDetailAdapter
    lateinit var sharjahApp: SharjahApp

    /**
     * Called by the presenter when point loading ends, replacing the shimmer with the real rows.
     */
    override fun hideLoading() {
        recyclerNearPoi.hideShimmerAdapter()
    }

    /**
     * Builds the rows in this order: a title header, the loaded points, then track, share and
     * timer rows, the last carrying the flight. Two points make six rows. Natures IA and DA take
     * weather for the origin, all others for the destination. A blank city requests no weather.
     */
    override fun showNearPoi(poiDetails: List<PoiDetail>) {
        val list = mutableListOf<PoiDetail>()
        list.add(PoiDetail(distance = "", title = getString(R.string.reatil_n_dining)))
        list.addAll(poiDetails)
        list.add(PoiDetail(distance = "", type = adapter.TRACK_FLIGHT))
        list.add(PoiDetail(distance = "", type = adapter.SHARE_FLIGHT))
        list.add(PoiDetail(distance = "", type = adapter.FLIGHT_TIMER, flight = flight))
        adapter.setItem(list)
        if (flight.nature.trim().equals(
                "IA",
                true
            ) || flight.nature.trim().equals("DA", true)
        ) {
            if (!flight.originmap.isNullOrEmpty())
                mPresenter.loadWeather(flight.originmap)
        } else if (!flight.destinationmap.isNullOrEmpty())
            mPresenter.loadWeather(flight.destinationmap)
    }

    override fun showWeather(weatherResponse: WeatherResponse, cityName: String) {
        var location = cityName

        // Only cod "200" adds a weather row; any other code leaves the adapter unchanged. The row
        // is labelled with the city code already shown, so it matches the screen's language,
        // falling back to cityName when that text is null.
        if (weatherResponse.cod.equals("200")) {
            location = txtCityCode?.text?.toString() ?: cityName
            adapter.setWeather(
                PoiDetail(
                    weather_location = location,
                    distance = "",
                    temperature = weatherResponse.main?.temp!!,
                    weatherDescription = weatherResponse.weather!![0].description!!,
                    icon = weatherResponse.weather!![0].icon
                )
            )
        }
    }

    override fun updateFlight(updateFlight: UpdateFlight) {
        // Socket updates for other flights are ignored. Rebinding is posted to the UI thread
        // because bindData touches views. The flight field takes the update, so save, remove and
        // show gate act on the flight shown.
        if (flight.id.equals(updateFlight.updatedFlight.id, true))
            runOnUiThread {
                // The logo URL is built from the current flight's ICAO code before the field is
                // replaced, so it uses the old flight's code.
                updateFlight.updatedFlight.airLineImage = "http://logos.example/flightlogo/getimage/${flight.airline_code_icao_master}.png"
                flight = updateFlight.updatedFlight
                bindData(updateFlight.updatedFlight)
            }

    }

    /**
     * On true the remove button replaces save. It gets a right-rounded shape when a gate or belt
     * keeps the show button beside it, and a fully round one otherwise. False changes nothing.
     */
    override fun flightSaved(isSaved: Boolean) {
        if (isSaved) {
            btnRemoveFlight.visibility = View.VISIBLE
            btnSaveFlight.visibility = View.GONE
            if (!flight.gates.isNullOrEmpty())
                btnRemoveFlight.setBackgroundResource(R.drawable.right_round__error_selector)
            else
                if (flight.carousel.isNotEmpty())
                    btnRemoveFlight.setBackgroundResource(R.drawable.right_round__error_selector)
                else {
                    btnRemoveFlight.setBackgroundResource(R.drawable.round_error_selector)
                }
        }
    }

    override fun onStart() {
        super.onStart()
        // Binding the rows again starts the countdown that onStop cancelled.
        if (this::adapter.isInitialized)
            adapter.notifyDataSetChanged()
    }

    override fun onStop() {
        super.onStop()
        // Stops the adapter's countdown while the screen is hidden. The isInitialized check covers
        // screens opened without a flight.
        if (this::adapter.isInitialized)
            adapter.cancelTimer()
    }

    @SuppressLint("SetTextI18n")
    private fun bindData(flight: Flight) {
        val typeOf = object : TypeToken<MultiLingualData>() {}.type
        // Gson returns null for a null JSON string, so a missing multilingual field or a null
        // status throws here. Only the localized text is skipped; the steps after the catch still
        // run.
        try {
            val destMap = Gson().fromJson<MultiLingualData>(flight.destMapMultilingual, typeOf)
            val originMap = Gson().fromJson<MultiLingualData>(flight.originMapMultilingual, typeOf)
            val airlineName =
                Gson().fromJson<MultiLingualData>(flight.airlineNameMasterMultilingual, typeOf)
            // With no multilingual status, the plain status is wrapped through the single-argument
            // constructor instead of being parsed.
            val statusTxt: MultiLingualData =
                if (flight.statusMultilingual.isNullOrEmpty()) MultiLingualData(flight.status!!) else Gson().fromJson(
                    flight.statusMultilingual,
                    typeOf
                )

            // The app language picks which localized fields to show. Arabic puts a left arrow
            // between the cities, the others a right arrow. The default branch uses the flight's
            // plain fields and the en status.
            when (LocaleManager.getLanguage(this)) {
                "ar" -> {
                    txtDepartureCity.text = originMap.ar + " ← " + destMap.ar
                    txtFlightBrand.text = airlineName.ar + " " + flight.flightName
                    // An empty Arabic status falls back to a fixed Arabic label.
                    if (statusTxt.ar.isNullOrEmpty())
                        txtFlightStatus.text = "المقرر"
                    else
                        txtFlightStatus.text = statusTxt.ar

                    if (CommonUtils.isArrival(flight))
                       // setTextView shows nothing for a null map instead of throwing, unlike the
                       // other branches.
                       setTextView(txtCityCode, originMap)
                    else
                        setTextView(txtCityCode,destMap)
                }
                "ru" -> {
                    txtDepartureCity.text = originMap.russsian + " → " + destMap.russsian
                    txtFlightBrand.text = airlineName.russsian + " " + flight.flightName
                    txtFlightStatus.text = statusTxt.russsian

                    if (CommonUtils.isArrival(flight))
                        txtCityCode.text = originMap.russsian
                    else
                        txtCityCode.text = destMap.russsian
                }
                "hi" -> {
                    txtDepartureCity.text = originMap.hindi + " → " + destMap.hindi
                    txtFlightBrand.text = airlineName.hindi + " " + flight.flightName
                    txtFlightStatus.text =
                        if (statusTxt.hindi?.toLowerCase() == "scheduled") "अनुसूचित" else statusTxt.hindi

                    if (CommonUtils.isArrival(flight))
                        txtCityCode.text = originMap.hindi
                    else
                        txtCityCode.text = destMap.hindi
                }
                else -> {
                    if (CommonUtils.isArrival(flight))
                        txtCityCode.text = flight.originmap
                    else
                        txtCityCode.text = flight.destinationmap

                    txtFlightStatus.text = statusTxt.en
                    txtFlightBrand.text = flight.airlineName + " " + flight.flightName
                    txtDepartureCity.text =
                        flight.originmap.toLowerCase().capitalize() + " → " + flight.destinationmap.toLowerCase()
                            .capitalize()
                }
            }


        } catch (nullPointerException: NullPointerException) {
            nullPointerException.printStackTrace()
        }
        // Either date is null when its text does not match the parse pattern.
        val scheduleDate = parseDate(flight.scheduleDate)
        val estimatedDate = parseDate(flight.estimatedDate)

        // A missing or unreadable estimated date shows no time; the delay below needs both dates.
        val estimationTimeWithAmPm = if (estimatedDate != null) formatTime.format(estimatedDate) else ""
        if (estimatedDate == null) {
            txtTime.text = ""
            txtAmPm.text = ""
        } else {
            // Splitting "2:30 PM" gives ["2:30", "PM"]. The first part fills txtTime and the
            // second the marker.
            val timeParts = estimationTimeWithAmPm.split(" ".toRegex()).dropLastWhile {
                it.isEmpty()
            }.toTypedArray()

            txtTime.text = timeParts[0]
            // For Arabic, "pm" in any case maps to the Arabic evening word, and every other marker
            // to the morning word.
            if (LocaleManager.getLanguage(this) == "ar") {
                if (timeParts[1].trim().equals("pm", true))
                    txtAmPm.text = "مساءً"
                else
                    txtAmPm.text = "صباحاً"
            } else
                txtAmPm.text = timeParts[1]
        }


        // When the two dates differ, the scheduled time shows struck through in grey and the
        // status turns the delayed colour. For example, scheduled 10:00 and estimated 10:45 UTC
        // show "2:00 PM" struck through beside "2:45". Equal dates clear the delay text.
        if (estimatedDate != null && scheduleDate != null && estimatedDate.compareTo(scheduleDate) != 0) {
            txtDelayTime.text = formatTime.format(scheduleDate)
            txtDelayTime.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
            txtDelayTime.paintFlags = txtDelayTime.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            txtFlightStatus.setTextColor(ContextCompat.getColor(this, R.color.statusDelayed))
        } else
            txtDelayTime.text = ""


        // estimatedTime is read as epoch milliseconds. Once that moment has passed, saving is
        // disabled.
        if (System.currentTimeMillis() > flight.estimatedTime.toLong()) {
            btnSaveFlight.isEnabled = false
            btnSaveFlight.setBackgroundResource(R.drawable.right_round_disable)
        }

        // Natures IA and DA show the baggage belt. Without a carousel value, the time layout and
        // the show button are hidden. Other natures show the formatted departure time instead.
        if (flight.nature.equals(
                "IA",
                true
            ) || flight.nature.equals("DA", true)
        ) {
            depart.text = getString(R.string.baggage_belt)
            if (flight.carousel.isEmpty()) {
                layout_time.visibility = View.GONE
                btnshowGate.visibility = View.GONE
            } else {
                layout_time.visibility = View.VISIBLE
                btnshowGate.visibility = View.VISIBLE
                btn_show_gate.text = getString(R.string.show_belt)
            }
            txt_time_departs.text = flight.carousel
        } else {
            depart.text = getString(R.string.departs)
            txt_time_departs.text = estimationTimeWithAmPm

        }

        // With no gate, the terminal and gate layout is hidden and the show button stays only for
        // a belt. Otherwise the save button becomes fully round, since it stands alone. With a
        // gate, the button's label becomes the gate label, replacing any belt label set above.
        if (flight.gates.isNullOrEmpty()) {
            layout_terminal_gate.visibility = View.GONE
            if (flight.carousel.isNotEmpty()) {
                btnshowGate.visibility = View.VISIBLE
            } else {
                btnshowGate.visibility = View.GONE
                btnSaveFlight.setBackgroundResource(R.drawable.round_selector)
            }
        } else {
            btnshowGate.visibility = View.VISIBLE
            btn_show_gate.text = getString(R.string.show_gate)

            txt_terminal.text = getString(R.string.terminal)
            // Terminal codes are remapped for display: "03" shows "3", "d" or "D" shows "2", and
            // any other value shows as given.
            val terminal = when {
                flight.terminal.equals("03", true) -> "3"
                flight.terminal.equals("D", true) -> "2"
                else -> flight.terminal
            }
            txt_terminal_name.text = terminal

            txt_gate.text = getString(R.string.gate)
            txt_gate_name.text = flight.gates

        }

        // A socket update may lift a cancellation: only a cancelled flight draws the cancel line
        // and the red time again below.
        lineCanceled.visibility = View.GONE
        txtTime.setTextColor(timeColors)
        txtAmPm.setTextColor(timeColors)
        // The lowercased status picks the colours. A null or unlisted status leaves the colours
        // set by earlier steps.
        when (flight.status?.toLowerCase()) {
            "scheduled", "confirmed", "expected" -> {
                txtFlightStatus.setTextColor(ContextCompat.getColor(this, R.color.statusScheduled))
                txtDelayTime.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
            }
            "boarding",
            "security check",
            "boarding soon",
            "check in",
            "checkin open",
            "bags delivered",
            "gate open",
            "customs/security",
            "imm/cust/security" -> {
                // Security-like statuses and "check in" get fixed English text, replacing the
                // localized text set above, except in Arabic.
                if (flight.status!!.equals("SECURITY CHECK", true) ||
                    flight.status!!.equals(
                        "imm/cust/security",
                        true
                    ) || flight.status!!.equals("Customs/security", true)
                )
                    if (LocaleManager.getLanguage(this) != "ar")
                        txtFlightStatus.text = "Security"

                if (flight.status!!.equals("check in", true))
                    if (LocaleManager.getLanguage(this) != "ar")
                        txtFlightStatus.text = " Check-in"

                txtFlightStatus.setTextColor(ContextCompat.getColor(this, R.color.statusBoarding))
                txtDelayTime.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
            }
            "arrived", "landed", "departed" -> {
                txtFlightStatus.setTextColor(ContextCompat.getColor(this, R.color.statusArrived))
                txtDelayTime.setTextColor(ContextCompat.getColor(this, R.color.colorDarkGray))
            }
            "final call",
            "cancelled",
            "diverted",
            "delayed",
            "gate closed",
            "last call" -> {

                // Cancelled and delayed both turn the delay text red. Delayed strikes it through.
                // Cancelled shows the cancel line and turns the main time red at full opacity.
                // Other statuses in this group clear the delay text and dim it to half.
                if (flight.status.equals("cancelled", true) || flight.status.equals(
                        "delayed",
                        true
                    )
                ) {
                    txtDelayTime.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.statusDelayed
                        )
                    )

                    if (flight.status?.toLowerCase() == "delayed") {
                        lineCanceled.visibility = View.GONE
                        txtDelayTime.paintFlags = txtDelayTime.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    } else {
                        txtTime.alpha = 1.0F
                        txtAmPm.alpha = 1.0F

                        lineCanceled.visibility = View.VISIBLE
                        txtTime.setTextColor(ContextCompat.getColor(this, R.color.statusDelayed))
                        txtAmPm.setTextColor(ContextCompat.getColor(this, R.color.statusDelayed))
                    }

                } else {
                    lineCanceled.visibility = View.GONE
                    txtDelayTime.text = ""
                    txtDelayTime.alpha = 0.5F
                }
                txtFlightStatus.setTextColor(ContextCompat.getColor(this, R.color.statusDelayed))
            }
        }

        // The logo is loaded by the flight's ICAO code, showing the grey shimmer colour both while
        // loading and on failure.
        GlideApp.with(this).load("http://logos.example/flightlogo/getimage/${flight.airline_code_icao_master}.png")
            .centerCrop()
            .placeholder(R.color.colorShimmerGrey)
            .error(R.color.colorShimmerGrey).into(imgFlightLogo)

        // The saved state comes back asynchronously through flightSaved, which picks the buttons
        // shown.
        mPresenter.checkFlightSaved(flight.id)
    }

    /**
     * Passing true closes the screen at once; false plays the shared-element return transition.
     */
    override fun finishActivity(remove: Boolean) {
        if (remove)
            finish()
        else
            supportFinishAfterTransition()
    }

    override fun actionComplete() {
        // Sends back the caller's ACTION_PICK code with RESULT_OK so the caller can match the
        // result to its request.
        val intent = Intent()
        intent.putExtra(Intent.ACTION_PICK, actionPick)

        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }

    override fun gateDetail(poiDetails: PoiDetail) {
        // The gate result carries "go to map" set to "0" and the chosen point, as a Parcelable,
        // under "data".
        val intent = Intent()
        intent.putExtra("go to map", "0")
        intent.putParcelableExtra("data", poiDetails)
        setResult(Activity.RESULT_OK, intent)
        finishActivity()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(Activity.RESULT_CANCELED)
    }

    /**
     * Returns null for text that does not match the pattern, printing the stack trace instead of
     * throwing.
     */
    private fun parseDate(text: String): Date? {
        try {
            return format.parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Always shows the Arabic field; it is called only from the Arabic branch.
     */
    private fun setTextView(currentView: TextView, multiLingualData: MultiLingualData?) {
        if (multiLingualData == null){
            currentView.text = null
        } else {
            currentView.text = multiLingualData.ar
        }
    }

    override fun onResume() {
        super.onResume()
        // The journey guide is set up on resume and invalidated on pause, so it is only active
        // while the screen is in the foreground. The !! requires the app-wide instance to be set.
        SharjahApp.jarvis!!.initJourneyGuide(context)

    }

    override fun onPause() {
        super.onPause()
        SharjahApp.jarvis!!.invalidateJourneyGuide()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops only this screen's listeners, so no update reaches a destroyed screen; the shared
        // socket stays connected for LandingActivity's list.
        mPresenter.releaseSocket()
    }

    override fun onClick(view: View) {
        // Each button acts on the current flight field, which matching socket updates replace.
        when (view.id) {
            R.id.btnSaveFlight -> mPresenter.saveFlight(flight)

            R.id.btnRemoveFlight -> mPresenter.removeFlight(flight)

            R.id.btnshowGate -> mPresenter.showGate(flight)
        }
    }}

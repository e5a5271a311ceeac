/*
 * Feeds a RecyclerView on the flight detail screen from one flat list of PoiDetail rows, where
 * each row's fields decide its kind: section header, nearby POI, share or track button, weather
 * card or countdown timer. getItemViewType reads those fields, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder hands the row to that holder. setItem replaces the list
 * and setWeather appends one weather row, and both stop the running countdown first. The single
 * countDownTimer field is shared with TimerViewHolder, which replaces it on each bind. The button
 * holder reads the hosting activity's flight to build a shareable short link or open a tracker
 * dialog.
 */
package com.briraria.sia.ui.flight.detail

import android.content.Intent
import android.net.Uri
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.PoiDetail
import com.briraria.sia.ui.map.PoiViewHolder
import com.briraria.sia.utils.CommonUtils

import java.util.Locale

/**
 * Weather view type. onCreateViewHolder has no case for it and reaches it through else, so any id
 * not listed below also gets the weather layout.
 */
private const val VIEW_WEATHER = 3

/**
 * View-type ids returned by getItemViewType. VIEW_SECTION_BTN is a view type and is unrelated to
 * the sectionBtn value SHARE_FLIGHT.
 */
private const val SECTION_ITEM = 0
private const val VIEW_ITEM = 1
private const val VIEW_SECTION_BTN = 2
private const val VIEW_TIMER = 4

/**
 * Weather icon codes matched against PoiDetail.weatherIcon. Each day code ending in d and its
 * night code ending in n share one drawable in WeatherViewHolder.
 */
private const val CLEAR_SKY = "01d"
private const val CLEAR_SKY_NIGHT = "01n"
private const val FEW_CLOUDS = "02d"
private const val FEW_CLOUDS_NIGHT = "02n"
private const val SCATTERED_CLOUDS = "03d"
private const val SCATTERED_CLOUDS_NIGHT = "03n"
private const val BROKEN_CLOUDS = "04d"
private const val BROKEN_CLOUDS_NIGHT = "04n"
private const val SHOWER_RAIN = "09d"
private const val SHOWER_RAIN_NIGHT = "09n"
private const val RAIN = "10d"
private const val RAIN_NIGHT = "10n"
private const val THUNDERSTORM = "11d"
private const val THUNDERSTORM_NIGHT = "11n"
private const val SNOW = "13d"
private const val SNOW_NIGHT = "13n"
private const val MIST = "50d"
private const val MIST_NIGHT = "50n"

class FlightDetailAdapter(val activity: FlightDetailActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Current rows in display order, where the list index is the adapter position. It starts
     * empty, so getItemCount is 0 until setItem or setWeather is called.
     */
    private var poiDetail: List<PoiDetail> = mutableListOf()

    /**
     * Values of PoiDetail.sectionBtn. getItemViewType tests FLIGHT_TIMER for the timer row, and 0
     * there marks a plain POI row.
     */
    val SHARE_FLIGHT = 1
    val TRACK_FLIGHT = 2
    val FLIGHT_TIMER = 3

    /**
     * Holds only the timer made by the most recent TimerViewHolder.bind, which stops the one
     * before it, so every cancel call stops the running one.
     */
    lateinit var countDownTimer: CountDownTimer

    /**
     * Replaces every row and redraws all of them. The old timer is stopped because its
     * TimerViewHolder is about to be rebound, and a new one starts only if the new list still has
     * a timer row with a future time.
     */
    fun setItem(poiDetail: List<PoiDetail>) {
        if (::countDownTimer.isInitialized)
            countDownTimer.cancel()
        this.poiDetail = poiDetail
        notifyDataSetChanged()
    }

    fun setWeather(weather: PoiDetail) {
        if (::countDownTimer.isInitialized)
            countDownTimer.cancel()
        val listWeather = mutableListOf<PoiDetail>()
        // Copies into a new list because the stored one is a read-only List. The weather row
        // always lands last, e.g. 5 rows become 6 with weather at position 5, and calling this
        // twice adds two weather rows.
        listWeather.addAll(poiDetail)
        listWeather.add(weather)
        poiDetail = listWeather
        notifyDataSetChanged()
    }

    /**
     * Stops the countdown if one was ever created. The isInitialized check avoids the lateinit
     * exception when no timer row has been bound yet.
     */
    fun cancelTimer() {
        if (::countDownTimer.isInitialized)
            countDownTimer.cancel()
    }

    /**
     * Receives only ids returned by getItemViewType, and VIEW_WEATHER falls to the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            SECTION_ITEM -> {
                val v = parent.inflate(R.layout.item_section)
                viewHolder = SectionViewHolder(v)
            }
            VIEW_ITEM -> {
                val v = parent.inflate(R.layout.item_near_places)
                viewHolder = PoiViewHolder(v, activity)
            }
            VIEW_SECTION_BTN -> {
                val v = parent.inflate(R.layout.center_btn_layout)
                viewHolder = SectionBtnViewHolder(v)
            }
            VIEW_TIMER -> {
                val v = parent.inflate(R.layout.item_flight_timer)
                viewHolder = TimerViewHolder(v)
            }
            else -> {
                val v = parent.inflate(R.layout.item_weather)
                viewHolder = WeatherViewHolder(v)
            }
        }

        return viewHolder
    }

    override fun getItemCount(): Int {
        return poiDetail.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The holder type comes from getItemViewType for this same position, so each cast below
        // matches the holder built in onCreateViewHolder. SECTION_ITEM is chosen only when section
        // is non-null, which the !! relies on.
        val item = poiDetail[position]

        when (holder.itemViewType) {
            SECTION_ITEM -> {
                (holder as SectionViewHolder).bindSection(item.section!!)
            }
            VIEW_ITEM -> {
                (holder as PoiViewHolder).bindPoi(item)
            }
            VIEW_SECTION_BTN -> {
                (holder as SectionBtnViewHolder).bindData(item)
            }
            VIEW_WEATHER -> {
                (holder as WeatherViewHolder).bindWeatherDetail(item)
            }
            VIEW_TIMER -> {
                (holder as TimerViewHolder).bind(item)
            }
        }
    }

    /**
     * The checks run in priority order, so a row with a section is a header even if it also
     * carries weather or a sectionBtn. Example: with section and weather null, sectionBtn 3 gives
     * VIEW_TIMER, 0 gives VIEW_ITEM, and 1 or 2 gives VIEW_SECTION_BTN.
     */
    override fun getItemViewType(position: Int): Int {
        return if (poiDetail[position].section != null) {
            SECTION_ITEM
        } else if (poiDetail[position].weather != null) {
            VIEW_WEATHER
        } else if (poiDetail[position].sectionBtn == FLIGHT_TIMER)
            VIEW_TIMER
        else if (poiDetail[position].sectionBtn == 0) {
            VIEW_ITEM
        } else
            VIEW_SECTION_BTN
    }

    inner class SectionViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun bindSection(section: String) {
            view.findViewById<TextView>(R.id.textSection).text = section
        }
    }

    inner class SectionBtnViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        View.OnClickListener {

        /**
         * One listener is set per holder at creation, and onClick reads whichever row was bound
         * last.
         */
        init {
            view.setOnClickListener(this)
        }

        /**
         * Set by bindData on each bind because recycled holders serve different rows. onClick
         * depends on it.
         */
        lateinit var poiDetail: PoiDetail

        override fun onClick(v: View?) {

            if (poiDetail.sectionBtn == SHARE_FLIGHT) {
                // Swaps the icon for a spinner while the short link is built. createLink restores
                // the icon whether or not that succeeds.
                view.findViewById<ProgressBar>(R.id.progressBarShare).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.imgSectionBtn).visibility = View.GONE
                val flightNo = activity.flight.id
                createLink(flightNo)
            } else if (poiDetail.sectionBtn == TRACK_FLIGHT) {
                var number = ""
                // The second space-separated token is taken as the number, e.g. "SQ 321" gives
                // "321". With no space, number stays empty and only the ICAO code is used.
                try {
                    val nameParts = activity.flight.flightName.split(" ")
                    number = nameParts[1]
                } catch (e: IndexOutOfBoundsException) {
                    e.printStackTrace()
                }
                // The ICAO code and number are trimmed and joined without a separator, e.g. "SIA"
                // and "321" give "SIA321".
                val trackNumber = "${activity.flight.airline_code_icao_master.trim()}${number.trim()}"
                FlightTracker.newInstance(trackNumber).show(activity.supportFragmentManager, "track")
            }

        }

        /**
         * Builds the long link on the device from the flight id query parameter plus the Android
         * and iOS parameters. No network call happens here; createLink sends the result for
         * shortening.
         */
        private fun createDynamicLink(urlParam: String): Uri {
            val datalink = "http://app.example?flightId=$urlParam"
            val urlLink = Uri.parse(datalink)
            return FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(urlLink)
                .setDynamicLinkDomain("links.example")
                .setAndroidParameters(
                    DynamicLink.AndroidParameters.Builder()
                        .setMinimumVersion(15).build()
                )
                .setIosParameters(
                    DynamicLink.IosParameters.Builder("com.example.flightapp")
                        .setAppStoreId("APP_STORE_ID")
                        .setMinimumVersion("2.0")
                        .setCustomScheme("dlscheme")
                        .build()
                )
                .buildDynamicLink().uri

        }

        private fun createLink(urlParam: String) {
            // Asks Firebase to shorten the long link asynchronously. The listener is tied to the
            // activity, so Play services drops it if the activity stops before the task completes.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(createDynamicLink(urlParam))
                .buildShortDynamicLink()
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        view.findViewById<ImageView>(R.id.imgSectionBtn).visibility = View.VISIBLE
                        view.findViewById<ProgressBar>(R.id.progressBarShare).visibility = View.GONE
                        shareIntent(task.result?.shortLink)
                    } else {
                        // On failure the button returns to its normal look and nothing is shared.
                        view.findViewById<ImageView>(R.id.imgSectionBtn).visibility = View.VISIBLE
                        view.findViewById<ProgressBar>(R.id.progressBarShare).visibility = View.GONE
                    }
                }
        }

        private fun shareIntent(shortLink: Uri?) {
            val flight = activity.flight
            // A plain-text ACTION_SEND, so any app that accepts text can receive the subject and
            // message. The message ends with the short link.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                "Track my ${flight.airlineName} flight")
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                "Track my ${flight.airlineName} flight " +
                        "from ${flight.originmap} to ${flight.destinationmap} " +
                        "now with the Flightline app: \n " +
                        "$shortLink"
            )
            activity.startActivity(shareIntent)
        }

        /**
         * Sets the label and icon for share or track. A sectionBtn value other than those two
         * changes neither view.
         */
        fun bindData(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail

            if (poiDetail.sectionBtn == SHARE_FLIGHT) {
                view.findViewById<TextView>(R.id.txtSectionBtn).text =
                    itemView.context.getString(R.string.share_flight)
                view.findViewById<ImageView>(R.id.imgSectionBtn).setImageResource(R.drawable.ic_share)
            } else if (poiDetail.sectionBtn == TRACK_FLIGHT) {
                view.findViewById<TextView>(R.id.txtSectionBtn).text =
                    itemView.context.getString(R.string.track_flight)
                view.findViewById<ImageView>(R.id.imgSectionBtn).setImageResource(R.drawable.ic_book_flight)
            }
        }
    }

    inner class WeatherViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        lateinit var poiDetail: PoiDetail

        fun bindWeatherDetail(poiDetail: PoiDetail) {
            this.poiDetail = poiDetail

            // Day and night codes map to the same drawable, and a code not listed sets no image.
            when (poiDetail.weatherIcon) {
                CLEAR_SKY -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_sun)
                CLEAR_SKY_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_sun)
                FEW_CLOUDS -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_partly)
                FEW_CLOUDS_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_partly)
                SCATTERED_CLOUDS -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud)
                SCATTERED_CLOUDS_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud)
                BROKEN_CLOUDS -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_fog)
                BROKEN_CLOUDS_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_fog)
                SHOWER_RAIN -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_drizzle)
                SHOWER_RAIN_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_drizzle)
                RAIN -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_rain)
                RAIN_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_rain)
                THUNDERSTORM -> view.findViewById<ImageView>(R.id.imgWeather)
                    .setImageResource(R.drawable.ic_cloud_thunderstorm)
                THUNDERSTORM_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather)
                    .setImageResource(R.drawable.ic_cloud_thunderstorm)
                SNOW -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_snow)
                SNOW_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_snow)
                MIST -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_mist)
                MIST_NIGHT -> view.findViewById<ImageView>(R.id.imgWeather).setImageResource(R.drawable.ic_cloud_mist)
            }

            view.findViewById<TextView>(R.id.txtCityName).text = poiDetail.name
            // toInt truncates toward zero, e.g. 23.7 shows "23 ºC" and -0.4 shows "0 ºC".
            view.findViewById<TextView>(R.id.txtTemperature).text =
                "${poiDetail.temperature.toInt()} ºC"
            view.findViewById<TextView>(R.id.txtWeather).text = poiDetail.weather
        }
    }

    inner class TimerViewHolder(val v: View) : RecyclerView.ViewHolder(v) {
            fun bind(poiDetail: PoiDetail) {
                val flight = poiDetail.flight
                // Nothing is bound when the row carries no flight.
                flight?.let {
                    if (CommonUtils.isArrival(flight))
                        v.findViewById<TextView>(R.id.textFlightMsg).text = v.context.getString(R.string.flight_arrives_in)
                    else
                        v.findViewById<TextView>(R.id.textFlightMsg).text = v.context.getString(R.string.flight_departs_in)

                    // estimatedTime is compared with System.currentTimeMillis, so it is read as
                    // epoch milliseconds. A time that is now or in the past shows 00:00:00 and
                    // starts no timer.
                    if (it.estimatedTime.toLong() > System.currentTimeMillis()) {
                        // Remaining time, e.g. 90,500 ms left gives a first tick of 90 s, shown as
                        // 00:01:30.
                        val millisInFuture: Long =
                            it.estimatedTime.toLong() - System.currentTimeMillis()
                        // Ticks once a second. onFinish is empty, so the last tick's text stays on
                        // screen. A timer from an earlier bind is stopped first.
                        cancelTimer()
                        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                // Integer division drops the partial second, so 1,999 ms left
                                // shows 00:00:01.
                                val text = convertSecondsToHMmSs(millisUntilFinished / 1000)
                                v.findViewById<TextView>(R.id.textTime).text = text
                            }

                            override fun onFinish() {
                            }
                        }
                        countDownTimer.start()
                    } else
                        v.findViewById<TextView>(R.id.textTime).text = "00:00:00"
                }
            }

            /**
             * Splits a second count into hours, minutes and seconds, each zero-padded to two
             * digits, and Locale.US keeps the digits ASCII. Example: 3725 gives s = 5, m = 62 % 60
             * = 2 and h = 1, so the result is "01:02:05".
             */
            fun convertSecondsToHMmSs(seconds: Long): String {
                val s = seconds % 60
                val m = seconds / 60 % 60
                val h: Long = seconds / (60 * 60) % 24
                return String.format(Locale.US, "%02d:%02d:%02d", h, m, s)
            }
        }
}

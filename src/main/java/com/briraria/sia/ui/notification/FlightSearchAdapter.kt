/*
 * Shows a list of flights in a RecyclerView, one row per flight with the flight number and city in
 * bold, a local time and an airline logo. The adapter keeps its own copy of the flights.
 * updateList diffs the new list against that copy, replaces the contents and then dispatches the
 * changes. Each SearchViewHolder chooses origin or destination from the flight's nature code and
 * the app language, and parses the UTC estimated date with the shared format. Row clicks go to the
 * host fragment only when it is a NotificationFragment.
 */
package com.briraria.sia.ui.notification

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.utils.FlightDiffUtilCallback
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class FlightSearchAdapter(val fragment: Fragment, flightList: List<Flight>) :
    RecyclerView.Adapter<FlightSearchAdapter.SearchViewHolder>() {

    /**
     * Copied so that updateList can clear and refill it without changing the list the caller
     * passed in.
     */
    private val flightList: MutableList<Flight> = flightList.toMutableList()
    /**
     * Base for logo images; bindFlight appends the ICAO code and .png to it.
     */
    val url = "http://images.example/flightlogo/getimage/"
    /**
     * Reads timestamps with milliseconds and a literal trailing Z; the zone set in init makes them
     * count as UTC.
     */
    private val format: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    /**
     * Formats times such as 09:05 PM; Locale.US keeps the AM/PM marker the same whatever the
     * device language.
     */
    private val formatTime: SimpleDateFormat = SimpleDateFormat("hh:mm a", Locale.US)
    lateinit var type: Type

    init {
        // Gson needs a runtime Type for fromJson; it is built once and reused by every row.
        type = object : TypeToken<MultiLingualData>() {}.type
    }

    init {
        format.timeZone = TimeZone.getTimeZone("UTC")
        // Shown times are converted from UTC to Asia/Dubai, not to the device's zone.
        formatTime.timeZone = TimeZone.getTimeZone("Asia/Dubai")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchViewHolder {
        return SearchViewHolder(parent.inflate(R.layout.item_flight_search))
    }

    override fun getItemCount(): Int = flightList.size

    override fun onBindViewHolder(holder: SearchViewHolder, position: Int) {
        holder.bindFlight(flightList[position])
    }

    /**
     * The diff must be computed while this.flightList still holds the old rows, because the
     * callback gets that same list object. Clearing it first would make both sides of the
     * comparison the new list.
     */
    fun updateList(flightList: ArrayList<Flight>) {
        val diffUtilCallback = FlightDiffUtilCallback(this.flightList, flightList)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallback)
        this.flightList.clear()
        this.flightList.addAll(flightList)
        // Sends only the computed inserts, removals, moves and changes, after the contents have
        // been replaced.
        diffResult.dispatchUpdatesTo(this)
    }

    /**
     * Returns null when the text does not match the pattern; the stack trace is printed and the
     * row then shows no time.
     */
    private fun parseDate(text: String): Date? {
        try {
            return format.parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return null
    }

    inner class SearchViewHolder(private var v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {

        /**
         * Set by bindFlight and read by onClick.
         */
        private lateinit var flight: Flight

        init {
            v.setOnClickListener(this)
        }

        fun bindFlight(flight: Flight) {
            this.flight = flight
            val context: Context = itemView.context
            try {
                var endLocation = ""
                val cityName: String
                // A nature of IA or DA (trimmed, any case) shows the origin with the from label;
                // every other value shows the destination with the to label.
                if (flight.nature.trim().equals("IA", true) || flight.nature.trim().equals("DA", true)) {
                    if (LocaleManager.getLanguage(context) == "ar") {
                        // In Arabic the city name comes from the JSON in originMapMultilingual,
                        // parsed into MultiLingualData.
                        val endLocationMl = Gson().fromJson<MultiLingualData>(flight.originMapMultilingual, type)
                        endLocation = " " + context.getString(R.string.from) + " " + endLocationMl.ar
                        // A null Arabic name throws here; the catch below then shows the flight
                        // number alone.
                        cityName = endLocationMl.ar!!
                        // Arabic rows lay this text out right to left.
                        v.findViewById<TextView>(R.id.flightNoCity).textDirection = View.TEXT_DIRECTION_RTL
                    } else {
                        // Other languages use the map name lowercased and then capitalized, so
                        // ROME becomes Rome.
                        endLocation = context.getString(R.string.from) + flight.originmap.toLowerCase().capitalize()
                        cityName = flight.originmap.toLowerCase().capitalize()
                    }
                } else {
                    if (LocaleManager.getLanguage(context) == "ar") {
                        val endLocationMl = Gson().fromJson<MultiLingualData>(flight.destMapMultilingual, type)
                        // The label lowercases and capitalizes the Arabic name, while cityName
                        // keeps the raw value that stringBold searches for.
                        endLocation = " " + context.getString(R.string.to) + " " + endLocationMl.ar?.toLowerCase(LocaleManager.getLocale(context.resources))?.capitalize()
                        cityName =  endLocationMl.ar!!
                        v.findViewById<TextView>(R.id.flightNoCity).textDirection = View.TEXT_DIRECTION_RTL
                    } else {
                        endLocation = context.getString(R.string.to) + flight.destinationmap.toLowerCase().capitalize()
                        cityName = flight.destinationmap.toLowerCase().capitalize()
                    }
                }
                // Both the flight name and the city are bolded inside the combined text.
                v.findViewById<TextView>(R.id.flightNoCity).text = stringBold("${flight.flightName}$endLocation", arrayOf(flight.flightName, cityName))
            } catch (e: NullPointerException) {
                e.printStackTrace()
                // Without the city name the row shows the flight number alone, not the text of
                // the flight it showed before.
                v.findViewById<TextView>(R.id.flightNoCity).text = flight.flightName
            }
            var date = parseDate(flight.estimatedDate)
            // A missing or unreadable date shows no time.
            v.findViewById<TextView>(R.id.flightTime).text = date?.let { formatTime.format(it) }
            // The logo address is written back into the Flight model on every bind, before Glide
            // loads it.
            flight.airLineImage = "$url${flight.airline_code_icao_master}.png"

            // The grey colour fills the logo slot while the image loads and when it fails.
            GlideApp.with(context)
                    .load(flight.airLineImage)
                    .centerCrop()
                    .placeholder(R.color.colorShimmerGrey)
                    .error(R.color.colorShimmerGrey)
                    .into(v.findViewById<ImageView>(R.id.imgFlightLogo))
        }

        /**
         * Bolds the first occurrence of each keyword. For XY100 to Rome with the keywords XY100
         * and Rome, the spans are 0..5 and 9..13. A keyword that is not found gives indexOf -1,
         * setSpan throws, and the catch returns the builder with only the spans set before it.
         */
        private fun stringBold(text: String, keywords: Array<String>): SpannableStringBuilder {
            val builder = SpannableStringBuilder(text)
            try {
                for (keyword in keywords) {
                    // find the start position of the keyword in the text
                    val startPos = text.indexOf(keyword)
                    // calculate the end position of the keyword in the text
                    val endPos = startPos + keyword.length
                    builder.setSpan(StyleSpan(Typeface.BOLD), startPos, endPos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
            }
            return builder
        }

        override fun onClick(view: View?) {
            // Clicks do nothing unless the host fragment is a NotificationFragment.
            if (fragment is NotificationFragment) {
                fragment.selectedFlight(flight)
            }
        }
    }
}

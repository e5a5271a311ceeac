package com.briraria.sia.ui.flight

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.utils.AnimationUtils
import com.briraria.sia.utils.CommonUtils
import java.io.Serializable
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.zakariya.stickyheaders.SectioningAdapter

/**
 * Adapter that groups flights into sticky day sections. A status of 1 dims cards for past flights
 * and shows the calendar tag; any other value skips both.
 */
class FlightAdapter(mContext: Context, val status: Int = 0) : SectioningAdapter() {

    inner class Section {
        var header: String? = null
        var flightList = ArrayList<Flight>()
    }

    var mFlightList: MutableList<Flight>? = null

    /**
     * Parses API timestamps with literal 'Z' and milliseconds as UTC (zone set in init). All
     * display formatting below uses the Dubai zone, so 22:30 UTC shows as 2:30 AM on the next day
     * (UTC+4).
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val formatDate = SimpleDateFormat("yyyy-MM-dd")//Format only date
    /**
     * Locale.US keeps the marker as "AM"/"PM" whatever the device language, which the Arabic am/pm
     * check relies on.
     */
    private val formatTime = SimpleDateFormat("h:mm a", Locale.US)


    /**
     * Captured once at construction and never refreshed, so headers are relative to when the
     * adapter was created, not to the moment of binding.
     */
    private val mCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    private var sections = ArrayList<Section>()

    val url: String = "http://images.example/flightlogo/getimage/"


    val context: Context
    var flightImageUrlName: HashMap<String, Array<String>> = HashMap<String, Array<String>>()


    init {
        format.timeZone = TimeZone.getTimeZone("UTC")
        formatTime.timeZone = TimeZone.getTimeZone("Asia/Dubai")
        formatDate.timeZone = TimeZone.getTimeZone("Asia/Dubai")
        context = mContext
    }

    var type: Type = object : TypeToken<MultiLingualData>() {}.type


    /**
     * this method is used to set new data in adapter you need to pass the new list of data as parmater
     * @param flightList is list required to update
     * @param hashMapFlight map kept as the flight image names
     */
    fun setFlightList(flightList: List<Flight>, hashMapFlight: HashMap<String, Array<String>> = HashMap()) {
        // Copied so that later appends in updateFlightList never modify the caller's list.
        this.mFlightList = flightList.toMutableList()
        this.flightImageUrlName = hashMapFlight

        sections.clear()

        // Grouping only compares each flight with the previous one, so the input must be sorted by
        // estimatedDate. Same-day flights that are not adjacent produce two sections with the same
        // header. The empty sectionDate makes the first flight with a readable date open a
        // section; unreadable ones before it are left out.
        var section: Section? = null
        var sectionDate = ""

        for (flight in flightList) {

            //date from flight
            val dateOfFlight = parseDate(flight.estimatedDate)
            // condition is used to compare with list date to make section accordingly; a flight
            // whose date cannot be read stays in the current section
            if (dateOfFlight != null && formatDate.format(dateOfFlight) != sectionDate) {

                if (section != null) {
                    sections.add(section)
                }
                section = Section()
                sectionDate = formatDate.format(dateOfFlight)
                // Resolution is DAY_IN_MILLIS, so the header reads as today, tomorrow, yesterday
                // or an abbreviated date rather than hours.
                section!!.header = getRelativeDay(dateOfFlight!!.time)
            }

            //still null due to condition
            if (section == null) {
                continue
            }
            //flight is added in list
            section.flightList.add(flight)
        }

        //last section handling
        if (section != null) {
            // The loop only adds a section when the next one starts, so the final section must be
            // added here.
            sections.add(section)
        }
        notifyAllSectionsDataSetChanged()

    }


    /**
     * this method is used to append new data at the last index of adapter
     * @param flightList is list of data that need to be added
     * @param hashMapFlight map kept as the flight image names
     * @param recyclerView to scroll to the previous last item
     */
    fun updateFlightList(flightList: List<Flight>, hashMapFlight: HashMap<String, Array<String>> = HashMap(), recyclerView: RecyclerView) {
        // Appending before setFlightList has run, or appending an empty page, does nothing.
        if (mFlightList == null || flightList.isEmpty()) {
            return
        }
        //Last index before appending, scrolled to after the update
        val nextScrollingIndex = mFlightList!!.size - 1

        //append data to the full list as well
        mFlightList?.addAll(flightList)

        // Replaces the image map instead of merging it, so the caller must pass the map for all
        // flights.
        this.flightImageUrlName = hashMapFlight

        // Sections are rebuilt from the full list, so a new page whose first flight shares the
        // last day joins that existing section.
        sections.clear()

        var section: Section? = null
        var sectionDate = ""


        for (flight in mFlightList!!) {

            //date from flight
            val dateOfFlight = parseDate(flight.estimatedDate)

            // condition is used to compare with list date to make section accordingly; a flight
            // whose date cannot be read stays in the current section
            if (dateOfFlight != null && formatDate.format(dateOfFlight) != sectionDate) {
                if (section != null) {
                    sections.add(section)
                }
                section = Section()
                sectionDate = formatDate.format(dateOfFlight)
                section!!.header = getRelativeDay(dateOfFlight!!.time)
            }

            //still null due to condition
            if (section == null) {
                continue
            }
            //flight is added in list
            section.flightList.add(flight)
        }

        //last section handling
        if (section != null) {
            sections.add(section)
        }

        //notify datachanged to adapter
        notifyAllSectionsDataSetChanged()
        recyclerView.scrollToPosition(nextScrollingIndex)
    }


    /**
     * this method is used to return header date in form of today, yesterday, tomorrow
     * according to given date
     */
    private fun getRelativeDay(time: Long): String {
        return DateUtils.getRelativeTimeSpanString(time, mCalendar.timeInMillis, DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL).toString()
    }


    override fun onCreateHeaderViewHolder(parent: ViewGroup, headerUserType: Int): HeaderViewHolder {
        val v = parent.inflate(R.layout.item_header)
        return HeaderViewHolder(v)
    }

    /**
     * Empty placeholder used by the sticky-header library; with no content it measures to zero
     * height.
     */
    override fun onCreateGhostHeaderViewHolder(parent: ViewGroup): GhostHeaderViewHolder {
        val v = View(parent.context)
        v.layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
        return GhostHeaderViewHolder(v)
    }

    override fun onBindHeaderViewHolder(viewHolder: SectioningAdapter.HeaderViewHolder?, sectionIndex: Int, headerUserType: Int) {
        val section = sections[sectionIndex]
        (viewHolder as HeaderViewHolder).bindHeader(section)
    }


    /**
     * this function rebuilds the sections from the given list, an empty list is ignored
     *
     * @param flightList list to be shown in adapter
     */
    fun filter(flightList: List<Flight>) {
        // An empty filter result keeps the current list on screen instead of clearing it. The
        // current image map is kept.
        if (flightList.isEmpty()) {
            return
        }
        setFlightList(flightList, flightImageUrlName)
    }

    /**
     * This intance is used to update the item on particual index
     * @param index is particular index which need to be updated
     * @param flight instance of flight object which is containing changed element
     */
    fun setItemChanged(index: Int, flight: Flight) {
        // RecyclerView throws IllegalStateException when notified during layout or scrolling. That
        // update is dropped and only logged.
        try {
            // Adapter positions also count one header per section up to the flight's own.
            var position = index
            var count = 0
            for (section in sections) { position++; count += section.flightList.size; if (index < count) break }
            notifyItemChanged(position, flight)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }


    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): FlightViewHolder {
        val v = parent.inflate(R.layout.item_flight)
        return FlightViewHolder(v)
    }

    override fun onBindItemViewHolder(viewHolder: ItemViewHolder?, sectionIndex: Int, itemIndex: Int, itemType: Int) {
        val section = sections[sectionIndex]
        val flight = section.flightList[itemIndex]
        (viewHolder as FlightViewHolder).bindRowItem(flight)
    }

    override fun getNumberOfSections(): Int {
        return sections.size
    }

    override fun doesSectionHaveHeader(sectionIndex: Int): Boolean {
        return true
    }

    override fun doesSectionHaveFooter(sectionIndex: Int): Boolean {
        return false
    }

    override fun getNumberOfItemsInSection(sectionIndex: Int): Int {
        val section = sections[sectionIndex]
        return section.flightList.size
    }


    /**
     * handle the ItemViewHOlder Class
     * @param view is view on which data to be displayed.
     */
    inner class FlightViewHolder(private val view: View) : ItemViewHolder(view), View.OnClickListener {

        /**
         * Assigned in bindRowItem, which always runs before the row can be clicked.
         */
        private lateinit var flight: Flight

        /**
         * The main time's colour as the layout gives it, before any bind paints it red.
         */
        private val timeColors = view.findViewById<TextView>(R.id.txtTime).textColors

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val intent = Intent(itemView.context, FlightDetailActivity::class.java)
            // Flight must implement Serializable, otherwise this cast throws.
            intent.putExtra(Intent.EXTRA_TEXT, flight as Serializable)
            // The row must be hosted by LandingActivity, otherwise this cast throws before any
            // check below.
            val activity = itemView.context as LandingActivity
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    activity, view.findViewById<CardView>(R.id.cardFlight), itemView.context.getString(R.string.transition_card))
            if (this@FlightAdapter.context is LandingActivity)
                this@FlightAdapter.context.startActivityForResult(intent, 233, options.toBundle())
        }

        fun bindRowItem(flight: Flight) {
            val context: Context = itemView.context
            this.flight = flight
            //this is first time we are setting the data so it, might be changed status so we need to animate the changes
            if (flight.changeStatus != null) {

                //For caledar tag with animation
                if (flight.changeStatus != "calendar") {
                    // A real status change replaces status and clears changeStatus, so later binds
                    // of the same flight do not animate again.
                    view.findViewById<TextView>(R.id.txtFlightStatus).text = flight.changeStatus?.toLowerCase()?.capitalize()

                    flight.status = flight.changeStatus
                    //after animation change the current changeStatus to null so that if it is another type of update dont applyanimation again
                    flight.changeStatus = null

                } else {
                    // "calendar" is never cleared here, so calendarTag can still see it and the
                    // animation replays on every bind.
                    view.findViewById<TextView>(R.id.txtFlightStatus).text = flight.status?.toLowerCase()?.capitalize()

                }

                //animate it - slide and scale the status text in
                AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtFlightStatus),
                        DynamicAnimation.TRANSLATION_Y, view.findViewById<TextView>(R.id.txtFlightStatus).height - 8f, 0f)

                AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtFlightStatus), DynamicAnimation.SCALE_X, .5f, 1f)
                AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtFlightStatus), DynamicAnimation.SCALE_Y, .5f, 1f)

            } else {
                view.findViewById<TextView>(R.id.txtFlightStatus).text = flight.status?.toLowerCase()?.capitalize()
            }



            //parsing multi lingual java object
            try {

                //for applying translation
                val destinationMultilingual = Gson().fromJson<MultiLingualData>(flight.destMapMultilingual, type)
                val originMultilingual = Gson().fromJson<MultiLingualData>(flight.originMapMultilingual, type)
                val airlineNameMultilingual = Gson().fromJson<MultiLingualData>(flight.airlineNameMasterMultilingual, type)

                val flightStatusMultiLingualData = if (flight.statusMultilingual.isNullOrEmpty())
                    // Throws when both statusMultilingual and status are missing; the catch below
                    // handles it.
                    MultiLingualData(flight.status!!)
                else
                    Gson().fromJson<MultiLingualData>(flight.statusMultilingual, type)

                when (LocaleManager.getLanguage(context)) {
                    "ar" -> {

                        //Destination & Origin
                        view.findViewById<TextView>(R.id.txtDepartureCity).text =
                                originMultilingual.ar.plus(" \u2190 ").plus(destinationMultilingual.ar)

                        //Airlines & Flight Number
                        view.findViewById<TextView>(R.id.txtFlightBrand).text =
                                airlineNameMultilingual.ar.plus(" ").plus(flight.flightName)

                        //Flight Status
                        if (flightStatusMultiLingualData.ar.isNullOrEmpty()) {
                            // Used when the Arabic status text is missing or empty.
                            view.findViewById<TextView>(R.id.txtFlightStatus).text = "المقرر" //arabic for scheduled
                        } else {
                            view.findViewById<TextView>(R.id.txtFlightStatus).text = flightStatusMultiLingualData.ar
                        }

                        //departure and arrival text
                        if (CommonUtils.isArrival(flight)) {
                            // setTextView always writes the Arabic value when the data is present.
                            setTextView(view.findViewById<TextView>(R.id.txtCityCode), originMultilingual)
                        } else {
                            setTextView(view.findViewById<TextView>(R.id.txtCityCode), destinationMultilingual)
                        }
                    }

                    "hi" -> {

                        //Destination & Origin
                        view.findViewById<TextView>(R.id.txtDepartureCity).text =
                                originMultilingual.hindi.plus(" \u2192 ").plus(destinationMultilingual.hindi)

                        //Airlines & Flight Number
                        view.findViewById<TextView>(R.id.txtFlightBrand).text =
                                airlineNameMultilingual.hindi.plus(" ").plus(flight.flightName)

                        //Flight Status
                        view.findViewById<TextView>(R.id.txtFlightStatus).text =
                                if (flightStatusMultiLingualData.hindi?.toLowerCase() == "scheduled") {
                                    "अनुसूचित"
                                } else {
                                    flightStatusMultiLingualData.hindi
                                }


                        //departure and arrival text
                        if (CommonUtils.isArrival(flight)) {
                            view.findViewById<TextView>(R.id.txtCityCode).text = originMultilingual.hindi
                        } else {
                            view.findViewById<TextView>(R.id.txtCityCode).text = destinationMultilingual.hindi
                        }
                    }

                    "ru" -> {
                        //Destination & Origin
                        view.findViewById<TextView>(R.id.txtDepartureCity).text =
                                originMultilingual.russsian.plus(" \u2192 ").plus(destinationMultilingual.russsian)

                        //Airlines & Flight Number
                        view.findViewById<TextView>(R.id.txtFlightBrand).text =
                                airlineNameMultilingual.russsian.plus(" ").plus(flight.flightName)

                        //Flight Status
                        view.findViewById<TextView>(R.id.txtFlightStatus).text =
                                flightStatusMultiLingualData.russsian


                        //departure and arrival text
                        if (CommonUtils.isArrival(flight)) {
                            view.findViewById<TextView>(R.id.txtCityCode).text = originMultilingual.russsian
                        } else {
                            view.findViewById<TextView>(R.id.txtCityCode).text = destinationMultilingual.russsian
                        }
                    }

                    else -> {


                        // Default locale uses the plain fields instead of the multilingual JSON.
                        if (CommonUtils.isArrival(flight)) {
                            view.findViewById<TextView>(R.id.txtCityCode).text = flight.originmap
                        } else {
                            view.findViewById<TextView>(R.id.txtCityCode).text = flight.destinationmap
                        }
                        //Airlines & Flight Number
                        view.findViewById<TextView>(R.id.txtFlightBrand).text = flight.airlineName
                                .plus(" ").plus(flight.flightName)
                        //Destination & Origin
                        view.findViewById<TextView>(R.id.txtDepartureCity).text =
                                flight.originmap.toLowerCase().capitalize().plus(" \u2192 ")
                                        .plus(flight.destinationmap.toLowerCase().capitalize())
                    }
                }

            } catch (e: NullPointerException) {
                e.printStackTrace()
            }


            //date of flight - > by default UAE is selected
            val sdate = parseDate(flight.scheduleDate)
            val date = parseDate(flight.estimatedDate)
            // "h:mm a" yields two tokens, e.g. "9:05 PM" splits into ["9:05", "PM"]. Index 1 below
            // depends on that.
            // A missing or unreadable estimated date shows no time; the delay below needs both
            // dates.
            if (date == null) {
                view.findViewById<TextView>(R.id.txtTime).text = ""
                view.findViewById<TextView>(R.id.txtAmPm).text = ""
            } else {
                val timeWithAmPm = formatTime.format(date).split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                view.findViewById<TextView>(R.id.txtTime).text = timeWithAmPm[0] //12:00
                //amPm
                if (LocaleManager.getLanguage(context) == "ar") {
                    if (timeWithAmPm[1].trim().equals("pm", ignoreCase = true)) {
                        view.findViewById<TextView>(R.id.txtAmPm).text = "مساءً"
                    } else {
                        view.findViewById<TextView>(R.id.txtAmPm).text = "صباحاً"
                    }
                } else {
                    view.findViewById<TextView>(R.id.txtAmPm).text = timeWithAmPm[1]
                }
            }
            if (this@FlightAdapter.status == 1) {

                // A recycled row may still be dimmed for the past flight it showed before.
                view.findViewById<CardView>(R.id.cardFlight).alpha = 1f
                // estimatedTime must hold epoch milliseconds as digits; anything else makes toLong
                // throw, and nothing here catches it.
                if (flight.estimatedTime.isNotEmpty()) {
                    //1 hour =   3600000  millisecond
                    val timeFromFlightMilliseconds: Long = flight.estimatedTime.toLong() + (3600000 * 2)
                    val currentTimeMilliseconds = System.currentTimeMillis()

                    if (timeFromFlightMilliseconds < currentTimeMilliseconds) {
                        view.findViewById<CardView>(R.id.cardFlight).alpha = 0.6f
                    }
                }
                // The calendar tag is only toggled in this mode; otherwise its visibility stays as
                // the layout or a recycled row left it.
                calendarTag()
            }

            // When estimated and scheduled times differ, the scheduled time is shown struck
            // through as the old time.
            if (date != null && sdate != null && date.compareTo(sdate) != 0) {
                val delayedTime = formatTime.format(sdate)
                view.findViewById<TextView>(R.id.txtDelayTime).text = delayedTime
                view.findViewById<TextView>(R.id.txtDelayTime).setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
                view.findViewById<TextView>(R.id.txtDelayTime).paintFlags = view.findViewById<TextView>(R.id.txtDelayTime).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                view.findViewById<TextView>(R.id.txtFlightStatus).setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))

            } else {
                view.findViewById<TextView>(R.id.txtDelayTime).text = ""
            }

            // Only a cancelled flight turns the main time red below; every other row shows it in
            // the layout's colour.
            view.findViewById<TextView>(R.id.txtTime).setTextColor(timeColors)
            view.findViewById<TextView>(R.id.txtAmPm).setTextColor(timeColors)
            // Statuses are compared in lowercase. A status outside these lists keeps whatever
            // status and delay colours the recycled row already had.
            when (flight.status?.toLowerCase()) {
                "scheduled", "expected", "confirmed" -> {
                    view.findViewById<TextView>(R.id.lineCanceled).visibility = View.GONE

                    view.findViewById<TextView>(R.id.txtFlightStatus).setTextColor(ContextCompat.getColor(context, R.color.statusScheduled))
                    view.findViewById<TextView>(R.id.txtDelayTime).setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))

                }

                "delayed", "last call", "cancelled", "diverted", "gate closed", "final call" -> {
                    // For last call, diverted, gate closed and final call the old time is hidden.
                    // Only delayed and cancelled show it.
                    if (!flight.status.equals("cancelled", true) && !flight.status.equals("delayed", true)) {

                        view.findViewById<TextView>(R.id.lineCanceled).visibility = View.GONE

                        view.findViewById<TextView>(R.id.txtDelayTime).text = ""

                        view.findViewById<TextView>(R.id.txtDelayTime).alpha = .5f

                    } else {
                        view.findViewById<TextView>(R.id.txtDelayTime).setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))

                        if (flight.status?.toLowerCase().equals("delayed")) {
                            view.findViewById<TextView>(R.id.txtDelayTime).paintFlags = view.findViewById<TextView>(R.id.txtDelayTime).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            view.findViewById<TextView>(R.id.lineCanceled).visibility = View.GONE
                        } else {
                            view.findViewById<TextView>(R.id.txtTime).alpha = 1.0f
                            view.findViewById<TextView>(R.id.txtAmPm).alpha = 1.0f
                            // Cancelled flights show the cancel line and turn the main time red;
                            // delayed flights keep the struck-through old time.
                            view.findViewById<TextView>(R.id.lineCanceled).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.txtTime).setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
                            view.findViewById<TextView>(R.id.txtAmPm).setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
                        }

                    }
                    view.findViewById<TextView>(R.id.txtFlightStatus).setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))

                }
                "boarding", "gate open", "checkin open", "bags arriving", "bags delivered", "check in", "security check", "boarding soon" -> {
                    if (this@FlightAdapter.status == 1) {
                        if (flight.status!!.equals("bags delivered", true)) {
                            view.findViewById<CardView>(R.id.cardFlight).alpha = .6f
                        } else if (flight.status!!.equals("bags arriving", true)) {
                            view.findViewById<CardView>(R.id.cardFlight).alpha = .6f
                        }

                    }
                    view.findViewById<TextView>(R.id.lineCanceled).visibility = View.GONE
                    // Runs after localisation and overrides it with a shorter English label
                    // outside Arabic.
                    if (flight.status!!.equals("SECURITY CHECK", true) && LocaleManager.getLanguage(context) != "ar") {
                        view.findViewById<TextView>(R.id.txtFlightStatus).text = "Security"

                    }
                    if (flight.status!!.equals("check in", true) && LocaleManager.getLanguage(context) != "ar") {
                        view.findViewById<TextView>(R.id.txtFlightStatus).text = " Check-in"
                    }

                    view.findViewById<TextView>(R.id.txtFlightStatus)
                            .setTextColor(ContextCompat.getColor(context, R.color.statusBoarding))
                    view.findViewById<TextView>(R.id.txtDelayTime)
                            .setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
                }
                "landed", "arrived", "departed" -> {

                    if (this@FlightAdapter.status == 1)
                        view.findViewById<CardView>(R.id.cardFlight).alpha = .6f
                    view.findViewById<TextView>(R.id.lineCanceled).visibility = View.GONE
                    view.findViewById<TextView>(R.id.txtFlightStatus)
                            .setTextColor(ContextCompat.getColor(context, R.color.statusArrived))
                    view.findViewById<TextView>(R.id.txtDelayTime)
                            .setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))

                }


            }


            //set image to flight
            flight.airLineImage = url + flight.airline_code_icao_master + ".png"

            // The placeholder and error colour are the same grey, so a missing logo looks like one
            // still loading.
            GlideApp.with(context)
                    .load(flight.airLineImage)
                    .centerCrop()
                    .placeholder(R.color.colorShimmerGrey)
                    .error(R.color.colorShimmerGrey)
                    .into(view.findViewById<ImageView>(R.id.imgFlightLogo))

        }

        /**
         * Shows the calendar tag only while changeStatus is still "calendar", which the bind above
         * leaves in place.
         */
        private fun calendarTag() {
            if (flight.changeStatus == "calendar") {
                view.findViewById<TextView>(R.id.textCalender).visibility = View.VISIBLE

            } else {
                view.findViewById<TextView>(R.id.textCalender).visibility = View.GONE

            }

        }

        /**
         * Writes the Arabic text when data is present; the fallback branch only runs for null data
         * and so sets null text.
         */
        private fun setTextView(currentView: TextView, multiLingualData: MultiLingualData?) {
            multiLingualData?.let {
                currentView.text = it.ar
            } ?: run {
                currentView.text = multiLingualData?.en
            }
        }

    }

    // handel Header ViewHolder
    inner class HeaderViewHolder(v: View) : SectioningAdapter.HeaderViewHolder(v) {
        private var view = v
        fun bindHeader(section: Section) {

            view.findViewById<TextView>(R.id.txt_header).text = section.header
        }
    }

    /**
     * Returns null when the text does not match the pattern exactly; for example, a timestamp
     * without milliseconds fails to parse.
     */
    private fun parseDate(text: String): Date? {
        return try {
            format.parse(text)
        } catch (e: ParseException) {
            e.printStackTrace()
            null
        }
    }

}

/*
 * Binds one Flight into a row of a sticky-header list and handles the row's two taps. bindRowItem
 * fills the status, the route, the airline line, the city code, the times shown in Asia/Dubai
 * time, the delay marking and the logo, then asks the local database whether the flight is saved.
 * A tap on the save area sends a pin request and, once that completes, stores the flight locally,
 * calls the jarvis hook and shows the saved look. Any other tap opens the detail screen. Both taps
 * read the flight set by the last bind, so bindRowItem must run first.
 */
package com.briraria.sia.ui.flight

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.FlightApi
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Flight
import com.briraria.sia.model.MultiLingualData
import com.briraria.sia.model.PinnedFlight
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.flight.detail.FlightDetailActivity
import com.briraria.sia.utils.AnimationUtils
import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import org.zakariya.stickyheaders.SectioningAdapter

/**
 * Rows are reused, so each bind must overwrite every colour, text and visibility that an earlier
 * flight may have set.
 */
class FlightViewHolder(
	private val mContext: Context,
	v: View) : SectioningAdapter.ItemViewHolder(v), View.OnClickListener {
	/**
	 * Set only by bindRowItem; a tap before the first bind hits an uninitialised lateinit and
	 * throws.
	 */
	private lateinit var flight: Flight
	private val view: View = v
	/**
	 * Reads server timestamps; init sets its zone to UTC, so the quoted 'Z' is matched as text
	 * while the time itself is still taken as UTC.
	 */
	@SuppressLint("SimpleDateFormat")
	private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
	/**
	 * Locale.US keeps the AM/PM marker in English, which bindRowItem splits off and compares with
	 * "pm"; init sets the zone to Asia/Dubai, so 09:30 UTC formats as "01:30 PM".
	 */
	@SuppressLint("SimpleDateFormat")
	private val formatTime = SimpleDateFormat("hh:mm a", Locale.US)
	val url="http://images.example/flightlogo/getimage/"
	/**
	 * The time's colour as the layout gives it, before any bind paints it red.
	 */
	private val timeColors = v.findViewById<TextView>(R.id.txtTime).textColors
	/**
	 * Gson needs this reflected type to build MultiLingualData from the multilingual JSON strings
	 * in bindRowItem.
	 */
	var type: Type
	init {
		// One listener serves both the whole row and the save area; onClick tells them apart by
		// view id.
		v.setOnClickListener(this)
		v.findViewById<LinearLayout>(R.id.layoutSaveFlight).setOnClickListener(this)
		formatTime.timeZone = TimeZone.getTimeZone("Asia/Dubai")
		type = object : TypeToken<MultiLingualData>() {}.type
		format.timeZone = TimeZone.getTimeZone("UTC")

	}

	/**
	 * A tap on the save area pins the flight; any other tap opens the detail screen only when the
	 * context is a LandingActivity, and does nothing otherwise.
	 */
	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.layoutSaveFlight -> {
				saveFlight(flight)
			}
			else -> {
				val intent = Intent(mContext, FlightDetailActivity::class.java)
				// The flight travels under the EXTRA_TEXT key and the number 1 under the
				// ACTION_PICK key, so the detail screen must read them from those keys.
				intent.putExtra(Intent.EXTRA_TEXT, flight as Serializable)
				intent.putExtra(Intent.ACTION_PICK, 1)
				when (mContext) {
					is LandingActivity -> {
						// The card is the shared element for the transition, paired with the
						// detail screen by the transition_card string.
						val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
							mContext,
							view.findViewById<CardView>(R.id.cardFlight),
							itemView.context.getString(R.string.transition_card)
						)

						// 233 is the request code that the landing screen sees with the result.
						mContext.startActivityForResult(
							intent,
							233,
							options.toBundle())
					}
				}


			}
		}
	}

	/**
	 * Runs the lookup on the io thread and updates the row on the main thread; the !! throws at
	 * once when the database or its dao is null.
	 */
	private fun checkFlightSaved(flightId: String) {
		SharjahApp.database?.flightDao()?.getFlightById(flightId)!!
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : SingleObserver<Flight> {
				// A flight found by id counts as saved.
				override fun onSuccess(t: Flight) {
					if (view.context != null) {
						view.findViewById<ImageView>(R.id.imgSaveFlight).setImageResource(R.drawable.ic_saved_flight)
						view.findViewById<TextView>(R.id.textSaveFlight).text =
							view.context.getString(R.string.saved_flight)
						view.findViewById<LinearLayout>(R.id.layoutSaveFlight).setBackgroundColor(
							ContextCompat.getColor(view.context, R.color.statusScheduled)
						)
					}
				}

				override fun onSubscribe(d: Disposable) {

				}

				// Any error from the lookup sets the unsaved look, which the reused row needs when
				// it last showed a saved flight.
				override fun onError(e: Throwable) {
					if (view.context != null) {
						view.findViewById<ImageView>(R.id.imgSaveFlight).setImageResource(R.drawable.ic_notification)
						view.findViewById<TextView>(R.id.textSaveFlight).text =
							view.context.getString(R.string.save_flight)
						view.findViewById<LinearLayout>(R.id.layoutSaveFlight).setBackgroundColor(
							ContextCompat.getColor(view.context, R.color.colorBloodyRed)
						)
					}
				}
			})
	}

	/**
	 * Builds the pin request from fixed app and platform values, the Firebase token and the flight
	 * id.
	 */
	private fun saveFlight(flight: Flight) {
		val input: MutableMap<String, String> = HashMap()
		input["appname"] = "sharjah"
		input["deviceconf"] = "android"
		// Nothing is sent while the Firebase token is not yet available.
		input["deviceid"] = FirebaseInstanceId.getInstance().token ?: return
		input["id"] = flight.id
		ApiManager.getClient(view.context, FlightApi::class.java).pinFlight(input)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(object : DisposableObserver<PinnedFlight>() {

				// The saved look and the local copy follow only a completed request; onError is
				// empty, so a failed pin leaves the row and the database unchanged.
				override fun onComplete() {
					// The insert runs on the io thread, and its result is not observed; a failure is
					// only printed.
					Single.fromCallable { SharjahApp.database?.flightDao()?.insert(flight) }
						.subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe({}, { it.printStackTrace() })
					// Runs right after the insert is scheduled, without waiting for it to finish.
					initiatePinFlight(flight)
					if (view.context != null) {
						view.findViewById<ImageView>(R.id.imgSaveFlight).setImageResource(R.drawable.ic_saved_flight)
						view.findViewById<TextView>(R.id.textSaveFlight).text =
							view.context.getString(R.string.saved_flight)
						view.findViewById<LinearLayout>(R.id.layoutSaveFlight).setBackgroundColor(
							ContextCompat.getColor(view.context, R.color.statusScheduled)
						)
					}
				}

				override fun onNext(pinnedFlight: PinnedFlight) {

				}

				override fun onError(e: Throwable) {

				}
			})
	}

	private fun initiatePinFlight(flight: Flight) {
		SharjahApp.jarvis?.onPinFlight(flight)
	}


	/**
	 * Called for each bind; it also sets the flight that the click handlers use.
	 */
	@SuppressLint("SetTextI18n")
	fun bindRowItem(flight: Flight) {
		val context = itemView.context
		this.flight = flight
		// A pending changeStatus is used once: it becomes the status and is cleared, so the next
		// bind of the same flight shows it without the animation.
		if (flight.changeStatus != null) {
			view.findViewById<TextView>(R.id.txtFlightStatus).text = flight.changeStatus?.toLowerCase()?.capitalize()
			flight.status = flight.changeStatus
			flight.changeStatus = null
			// The status slides up from just under its own height to 0 and grows from half size to
			// full size.
			AnimationUtils.springAnimation(
				view.findViewById<TextView>(R.id.txtFlightStatus),
				DynamicAnimation.TRANSLATION_Y,
				view.findViewById<TextView>(R.id.txtFlightStatus).height - 8f,
				0f
			)
			AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtFlightStatus), DynamicAnimation.SCALE_X, .5f, 1f)
			AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtFlightStatus), DynamicAnimation.SCALE_Y, .5f, 1f)
		} else {
			view.findViewById<TextView>(R.id.txtFlightStatus).text = flight.status?.toLowerCase()?.capitalize()
		}
		//set flight details
		try {
			// In Arabic each name comes from a JSON string; a null result throws a
			// NullPointerException, which the catch below takes, and then the city code is not set
			// for this bind.
			if (LocaleManager.getLanguage(context) == "ar") {
				val destinationData = Gson().fromJson<MultiLingualData>(flight.destMapMultilingual,type)
				val originData = Gson().fromJson<MultiLingualData>(flight.originMapMultilingual,type)
				val airlineData = Gson().fromJson<MultiLingualData>(flight.airlineNameMasterMultilingual,type)
				val statusData = Gson().fromJson<MultiLingualData>(flight.statusMultilingual,type)
				view.findViewById<TextView>(R.id.txtDepartureCity).text = originData.ar+" → "+destinationData.ar
				view.findViewById<TextView>(R.id.txtFlightBrand).text = airlineData.ar +" "+flight.flightName
				// When the status JSON gives nothing, a fixed Arabic text is shown instead.
				if (statusData != null){
					view.findViewById<TextView>(R.id.txtFlightStatus).text = statusData.ar
				} else {
					view.findViewById<TextView>(R.id.txtFlightStatus).text = "المقرر"
				}

			} else {
				// set flight name
				view.findViewById<TextView>(R.id.txtFlightBrand).text = flight.airlineName+" "+flight.flightName
				view.findViewById<TextView>(R.id.txtDepartureCity).text = flight.originmap.toLowerCase().capitalize()+" → "+
						flight.destinationmap.toLowerCase().capitalize()
			}
			// The trimmed nature is compared without regard to case: "IA" or "DA" shows the origin
			// code, and every other value shows the destination code.
			if ((flight.nature.trim().equals("IA", true) ||
							flight.nature.trim().equals("DA", true))) {
				view.findViewById<TextView>(R.id.txtCityCode).text = flight.origin
			} else {
				view.findViewById<TextView>(R.id.txtCityCode).text = flight.destination
			}
		} catch (e: NullPointerException) {
			e.printStackTrace()
		}
		//set Flight timings.
		val scheduledDate: Date? = parseDate(flight.scheduleDate)
		val estimatedDate: Date? = parseDate(flight.estimatedDate)

		// A missing or unreadable estimated date shows no time; the delay below needs both dates.
		if (estimatedDate == null) {
			view.findViewById<TextView>(R.id.txtTime).text = ""
			view.findViewById<TextView>(R.id.txtAmPm).text = ""
		} else {
			val estimatedTime = formatTime.format(estimatedDate)
			// "01:30 PM" splits into "01:30" for the time view and "PM" for the marker view.
			val timeList = estimatedTime.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
			view.findViewById<TextView>(R.id.txtTime).text = timeList[0]
			// In Arabic the English marker is swapped for one of two fixed texts, chosen by
			// whether it equals "pm".
			if (LocaleManager.getLanguage(context) == "ar"){
				if (timeList[1].trim().equals("pm",true)){
					view.findViewById<TextView>(R.id.txtAmPm).text = "\u0645\u0633\u0627\u0621\u064b"
				}else {
					view.findViewById<TextView>(R.id.txtAmPm).text = "\u0635\u0628\u0627\u062d\u0627\u064b"
				}
			} else {
				view.findViewById<TextView>(R.id.txtAmPm).text = timeList[1]
			}
		}
		// set delay time in case of delay.
		if (estimatedDate != null && scheduledDate != null && estimatedDate.compareTo(scheduledDate) != 0) {
			val delayTime = formatTime.format(scheduledDate)
			view.findViewById<TextView>(R.id.txtDelayTime).text = delayTime
			view.findViewById<TextView>(R.id.txtDelayTime)
				.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
			view.findViewById<TextView>(R.id.txtDelayTime)
				.paintFlags = view.findViewById<TextView>(R.id.txtDelayTime).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
			view.findViewById<TextView>(R.id.txtFlightStatus)
				.setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
		} else {
			view.findViewById<TextView>(R.id.txtDelayTime).text = ""
		}
		// Only a cancelled flight turns the time red below; every other flight shows it in the
		// layout's colour.
		view.findViewById<TextView>(R.id.txtTime).setTextColor(timeColors)
		view.findViewById<TextView>(R.id.txtAmPm).setTextColor(timeColors)
		// set flight status color
		when (flight.status?.toLowerCase()) {
			"scheduled", "expected", "confirmed" -> {
				view.findViewById<View>(R.id.lineCanceled).visibility = View.GONE
				view.findViewById<TextView>(R.id.txtFlightStatus)
					.setTextColor(ContextCompat.getColor(context, R.color.statusScheduled))
				view.findViewById<TextView>(R.id.txtDelayTime)
					.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
			}
			"boarding", "bags delivered", "customs/security", "check in", "checkin open", "gate open", "imm/cust/security", "security check" -> {
				view.findViewById<View>(R.id.lineCanceled).visibility = View.GONE
				// Several security statuses share one short English label; in Arabic the text set
				// earlier stays.
				if (flight.status.equals("SECURITY CHECK", true) ||
						flight.status.equals("imm/cust/security", true) ||
						flight.status.equals("Customs/security", true)) {
					if (LocaleManager.getLanguage(context) != "ar"){
						view.findViewById<TextView>(R.id.txtFlightStatus).text = "Security"
					}
				}
				if (flight.status.equals("check in", true) && LocaleManager.getLanguage(context)!="ar") {
					view.findViewById<TextView>(R.id.txtFlightStatus).text = " Check-in"
				}
				view.findViewById<TextView>(R.id.txtFlightStatus)
					.setTextColor(ContextCompat.getColor(context, R.color.statusBoarding))
				view.findViewById<TextView>(R.id.txtDelayTime)
					.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
			}
			"landed", "departed", "arrived" -> {
				view.findViewById<View>(R.id.lineCanceled).visibility = View.GONE
				view.findViewById<TextView>(R.id.txtFlightStatus)
					.setTextColor(ContextCompat.getColor(context, R.color.statusArrived))
				view.findViewById<TextView>(R.id.txtDelayTime)
					.setTextColor(ContextCompat.getColor(context, R.color.colorDarkGray))
			}
			"cancelled", "delayed", "gate closed","last call","diverted","final call" -> {
				if (flight.status.equals("Gate Close", true)&& LocaleManager.getLanguage(context)!="ar") {
					view.findViewById<TextView>(R.id.txtFlightStatus).text = " Gate Close"
				}
				if (flight.status.equals("cancelled", true) || flight.status.equals("delayed", true))  {

					view.findViewById<TextView>(R.id.txtDelayTime)
						.setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
					// A delayed flight strikes through the scheduled time and hides the cancel
					// line.
					if (flight.status?.toLowerCase() == "delayed") {
						view.findViewById<TextView>(R.id.txtDelayTime)
							.paintFlags = view.findViewById<TextView>(R.id.txtDelayTime).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
						view.findViewById<View>(R.id.lineCanceled).visibility = View.GONE
					} else {
						// A cancelled flight shows the cancel line and turns the time and marker
						// red at full opacity.
						view.findViewById<TextView>(R.id.txtTime).alpha = 1f
						view.findViewById<TextView>(R.id.txtAmPm).alpha = 1f
						view.findViewById<View>(R.id.lineCanceled).visibility = View.VISIBLE
						view.findViewById<TextView>(R.id.txtTime)
							.setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
						view.findViewById<TextView>(R.id.txtAmPm)
							.setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
					}
				}
				else {
					view.findViewById<View>(R.id.lineCanceled).visibility = View.GONE
					view.findViewById<TextView>(R.id.txtDelayTime).text = ""
					view.findViewById<TextView>(R.id.txtDelayTime).alpha = .5f
				}
				view.findViewById<TextView>(R.id.txtFlightStatus)
					.setTextColor(ContextCompat.getColor(context, R.color.statusDelayed))
			}
		}

		// The logo address is built from the ICAO code plus ".png" and is also stored on the
		// flight itself.
		flight.airLineImage = url+ flight.airline_code_icao_master + ".png"
		// Both the placeholder and the error image are the shimmer grey, so a missing logo looks
		// the same as one still loading.
		GlideApp.with(context).load(flight.airLineImage)
			.centerCrop()
			.placeholder(R.color.colorShimmerGrey)
			.error(R.color.colorShimmerGrey)
			.into(view.findViewById<ImageView>(R.id.imgFlightLogo))
		// Checked on every bind, since a reused row may still show the saved state of another
		// flight.
		checkFlightSaved(flight.id)
	}

	/**
	 * An unreadable text gives null after its stack trace is printed; a null argument is not
	 * accepted, since the parameter is non-null.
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

/*
 * Shows parking rates in a bottom sheet: a one-row vehicle list, a price with its duration and
 * rate detail, plus and minus buttons to step through the rate table, and a radio group that
 * switches between the short-term and long-term tables. shortTerm and longTerm refill the shared
 * hashMapParking and prices, then show the first entry. setValues shows the entry at a given
 * index. An index held in onViewCreated is shared by the three listeners and is reset to 0 on each
 * table switch. onStart then sizes the sheet to its content.
 */
package com.briraria.sia.ui.profile.transportation

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.model.ParkingRate

class ParkingRateDialog: BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_parking_rate, container, false)
    }

    /**
     * Must run only after the view exists, since it writes through requireView(); onViewCreated is
     * the first caller. Clearing both collections first keeps a switch from mixing entries of the
     * two tables.
     */
    private fun shortTerm() {
        hashMapParking.clear()
        prices.clear()
        // The price is the key, and each value holds the duration label at index 0 and the rate
        // detail at index 1. Prices must be distinct, or a later entry replaces an earlier one.
        hashMapParking[11] = arrayOf("30 min", getString(R.string.per_hour_11))
        hashMapParking[16] = arrayOf("60 min", getString(R.string.per_hour_11))
        hashMapParking[27] = arrayOf("2 hours", getString(R.string.per_hour_11))
        hashMapParking[37] = arrayOf("3 hours", getString(R.string.per_hour_11))
        hashMapParking[48] = arrayOf("4 hours", getString(R.string.per_hour_11))
        hashMapParking[253] = arrayOf("23 hours", getString(R.string.per_hour_11))
        hashMapParking[258] = arrayOf("1 day", getString(R.string.per_hour_11))
        hashMapParking[200] = arrayOf("2 day", getString(R.string.day_2_200))

        // prices fixes the step order, since HashMap iteration does not follow insertion order. It
        // must hold exactly eight entries to match the 0..7 range the plus and minus buttons clamp
        // to.
        prices.add(11)
        prices.add(16)
        prices.add(27)
        prices.add(37)
        prices.add(48)
        prices.add(253)
        prices.add(258)
        prices.add(200)

        // The !! lookups hold only while every entry in prices is also a key in hashMapParking.
        // Plus is marked selected and minus unselected, because index 0 can only step upward.
        requireView().findViewById<TextView>(R.id.txtTime).text = hashMapParking[prices[0]]!![0]
        requireView().findViewById<TextView>(R.id.txtRateDetail).text = hashMapParking[prices[0]]!![1]
        requireView().findViewById<TextView>(R.id.txtPrice).text = prices[0].toString()
        requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = true
        requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = false

    }

    /**
     * Same steps as shortTerm over the long-term table, which ends at 2850 for 30 days.
     */
    private fun longTerm() {
        hashMapParking.clear()
        prices.clear()
        hashMapParking[11] = arrayOf("30 min", getString(R.string.per_hour_11))
        hashMapParking[16] = arrayOf("60 min", getString(R.string.per_hour_11))
        hashMapParking[27] = arrayOf("2 hours", getString(R.string.per_hour_11))
        hashMapParking[37] = arrayOf("3 hours", getString(R.string.per_hour_11))
        hashMapParking[48] = arrayOf("4 hours", getString(R.string.rate_dhr_95))
        hashMapParking[95] = arrayOf("1 day", getString(R.string.rate_dhr_95))
        hashMapParking[190] = arrayOf("2 day", getString(R.string.rate_dhr_95))
        hashMapParking[2850] = arrayOf("30 day", getString(R.string.penality_rate))

        prices.add(11)
        prices.add(16)
        prices.add(27)
        prices.add(37)
        prices.add(48)
        prices.add(95)
        prices.add(190)
        prices.add(2850)

        requireView().findViewById<TextView>(R.id.txtTime).text = hashMapParking[prices[0]]!![0]
        requireView().findViewById<TextView>(R.id.txtRateDetail).text = hashMapParking[prices[0]]!![1]
        requireView().findViewById<TextView>(R.id.txtPrice).text = prices[0].toString()
        requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = true
        requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = false

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val parking = ArrayList<ParkingRate>()
        parking.add(ParkingRate(R.drawable.ic_car, "Car & SUVs", "80"))
        // The list always holds this single car row.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewParking).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewParking).adapter = ParkingRateAdapter(parking)

        shortTerm()
        // index into prices of the rate currently shown
        var count = 0
        // Steps forward and clamps at 7. For example, from 6 count becomes 7 and takes the else
        // branch, so plus is unselected and prices[7] is shown (200, "2 day" for short term). A
        // further press makes it 8, which is clamped back to 7.
        requireView().findViewById<ImageButton>(R.id.btnPlus).setOnClickListener {
            count++
            if (count < 7) {
                requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = true
                requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = true
                setValues(count)
            }
            else {
                count = 7
                requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = false
                requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = true
                setValues(count)
            }
        }

        // Steps back and clamps at 0. From 1, count becomes 0 and takes the else branch, which
        // unselects minus and shows prices[0] (11, "30 min").
        requireView().findViewById<ImageButton>(R.id.btnMinus).setOnClickListener {
            count--
            if (count > 0) {
                requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = true
                requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = true
                setValues(count)
            }
            else {
                count = 0
                requireView().findViewById<ImageButton>(R.id.btnMinus).isSelected = false
                requireView().findViewById<ImageButton>(R.id.btnPlus).isSelected = true
                setValues(count)
            }
        }

        // Resetting count keeps the index in step with the first entry that shortTerm or longTerm
        // displays. Any other checked id changes nothing on screen.
        requireView().findViewById<RadioGroup>(R.id.parkingRadioGroup).setOnCheckedChangeListener { group, checkedId ->
            count = 0
            when(checkedId) {
                R.id.radioShortTerm -> shortTerm()
                R.id.radioLongTerm -> longTerm()
                else -> { }
            }
        }
    }

    /**
     * count must lie within 0..7 for the eight-entry prices list, or the lookup throws; the button
     * listeners clamp it to that range.
     */
    private fun setValues(count: Int) {
        requireView().findViewById<TextView>(R.id.txtPrice).text = prices[count].toString()
        requireView().findViewById<TextView>(R.id.txtTime).text = hashMapParking[prices[count]]!![0]
        requireView().findViewById<TextView>(R.id.txtRateDetail).text = hashMapParking[prices[count]]!![1]
    }


    /**
     * Both collections are rebuilt on each table switch and read by setValues; the keys of
     * hashMapParking are the values in prices.
     */
    var hashMapParking: HashMap<Int, Array<String>> = HashMap()
    var prices: ArrayList<Int> = ArrayList()

    override fun onStart() {
        super.onStart()
        // design_bottom_sheet is the Material bottom sheet container. Setting its height to
        // WRAP_CONTENT fits the sheet to the layout, and the !! throws if the dialog has no such
        // view.
        dialog?.let { it.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT }
        val view = view
        // Posting defers the work until after layout, so measuredHeight holds the real size. A
        // peek height equal to that size lets the collapsed sheet show all of the content.
        view?.post {
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = view.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}

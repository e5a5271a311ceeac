/*
 * Lists parking rates in a RecyclerView, one row per rate with an icon, a name and a price. The
 * adapter keeps the ArrayList passed to its constructor, and updateList changes that same object
 * in place, so the caller's list changes with it. The diff between old and new contents is worked
 * out before the swap and then sent to the adapter, so only the rows that changed are bound again
 * and their prices spring into scale.
 */
package com.briraria.sia.ui.profile.transportation

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.ParkingRate
import com.briraria.sia.utils.AnimationUtils
import com.briraria.sia.utils.ParkingDiffUtilCallback

class ParkingRateAdapter(val priceList:ArrayList<ParkingRate>): RecyclerView.Adapter<ParkingRateAdapter.ParkingRateViewHolder>() {

    inner class ParkingRateViewHolder(val view: View):RecyclerView.ViewHolder(view){
        /**
         * Holds the item last bound to this row, and reading it before bindItem throws.
         */
        lateinit var parkingRate: ParkingRate

        fun bindItem(parkingRate: ParkingRate){
            this.parkingRate = parkingRate
            view.findViewById<ImageView>(R.id.txtEmoji).setImageResource(parkingRate.emoji)
            view.findViewById<TextView>(R.id.txtName).text = parkingRate.name
            view.findViewById<TextView>(R.id.txtPrice).text = parkingRate.price
            // The same spring is run on the X and Y scale, so the price grows evenly on every
            // bind, including rebinds that updateList triggers.
            AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtPrice), DynamicAnimation.SCALE_X, 0.5f,1f)
            AnimationUtils.springAnimation(view.findViewById<TextView>(R.id.txtPrice), DynamicAnimation.SCALE_Y, 0.5f,1f)

        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ParkingRateViewHolder {
        val view = parent.inflate(R.layout.item_parking_rates)
        return ParkingRateViewHolder(view)
    }
    fun updateList(priceList: ArrayList<ParkingRate>) {
        // calculateDiff runs right away, so it compares against the old contents before clear and
        // addAll replace them.
        val result: DiffUtil.DiffResult = DiffUtil.calculateDiff(ParkingDiffUtilCallback(this.priceList, priceList))
        this.priceList.clear()
        this.priceList.addAll(priceList)
        // Dispatching after the list is replaced means the rebinds read the new items.
        result.dispatchUpdatesTo(this)
    }
    override fun getItemCount(): Int {
        return priceList.size
    }

    override fun onBindViewHolder(holder: ParkingRateViewHolder, position: Int) {
        // The position indexes priceList directly, which holds because getItemCount reports the
        // size of that same list.
        holder.bindItem(priceList[position])
    }
}

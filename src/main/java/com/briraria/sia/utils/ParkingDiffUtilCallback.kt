package com.briraria.sia.utils

import androidx.recyclerview.widget.DiffUtil
import com.briraria.sia.model.ParkingRate

/**
 * Diffs two ParkingRate lists: the same item when the names match, unchanged when all fields are equal.
 */
class ParkingDiffUtilCallback(
    private val oldList: List<ParkingRate>,
    private val newList: List<ParkingRate>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].name == newList[newItemPosition].name

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}

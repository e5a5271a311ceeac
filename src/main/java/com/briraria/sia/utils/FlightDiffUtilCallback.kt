package com.briraria.sia.utils

import androidx.recyclerview.widget.DiffUtil
import com.briraria.sia.model.Flight

/**
 * Diffs two Flight lists: the same item when the ids match, unchanged when all fields are equal.
 */
class FlightDiffUtilCallback(
    private val oldList: List<Flight>,
    private val newList: List<Flight>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].id == newList[newItemPosition].id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}

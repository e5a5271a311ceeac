package com.briraria.sia.utils

import androidx.recyclerview.widget.DiffUtil
import com.briraria.sia.model.BaggageRestriction

/**
 * Diffs two BaggageRestriction lists: the same item when the ids match, unchanged when all fields are equal.
 */
class BaggageRestrictionDiffUtilCallback(
    private val oldList: List<BaggageRestriction>,
    private val newList: List<BaggageRestriction>
) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition]._id == newList[newItemPosition]._id

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition] == newList[newItemPosition]
}

package com.briraria.sia.helper

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Leaves `offset` pixels below the newest (last) chat entry, the same offset the notification
 * list scrolls to, so the latest message sits clear of the input bar.
 */
class NotificationItemDecoration(private val offset: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        outRect.set(0, 0, 0, if (position != RecyclerView.NO_POSITION && position == state.itemCount - 1) offset else 0)
    }
}

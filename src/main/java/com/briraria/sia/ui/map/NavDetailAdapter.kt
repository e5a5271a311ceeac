/*
 * Lists route steps in the navigation sheet: each row picks an arrow icon from words in the step's
 * direction text and shows the direction followed by its distance text.
 */
package com.briraria.sia.ui.map

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.model.NavDetails

/**
 * navList is shown as given; MapFragment builds a new adapter for each route instead of changing
 * this list.
 */
class NavDetailAdapter (val navList: ArrayList<NavDetails> ):
    RecyclerView.Adapter<NavDetailAdapter.NavViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavViewHolder {
        val view = parent.inflate(R.layout.item_navigation)
        return NavViewHolder(view)
    }

    override fun getItemCount() = navList.size

    override fun onBindViewHolder(holder: NavViewHolder, position: Int) {
        holder.bindItem(navList[position])
    }

    inner class NavViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v

        /**
         * Checks "left" before "right", and "slight" only within those two; matching is
         * case-sensitive, so "Left" gets no icon. Text with none of left, right or walk keeps
         * whatever icon the reused row had. Example: "slight right" gives the slight-right icon
         * and "walk straight" the straight arrow.
         */
        fun bindItem(navigation: NavDetails) {
            if (navigation.getDirection().contains("left")) {
                if (navigation.getDirection().contains("slight")) {
                    view.findViewById<ImageView>(R.id.imgNavigation).setImageResource(R.drawable.ic_slight_left)
                }else { view.findViewById<ImageView>(R.id.imgNavigation).setImageResource(R.drawable.ic_turn_up_left) }
            } else if (navigation.getDirection().contains("right")) {
                if (navigation.getDirection().contains("slight")) {
                    view.findViewById<ImageView>(R.id.imgNavigation).setImageResource(R.drawable.ic_slight_right)
                }else { view.findViewById<ImageView>(R.id.imgNavigation).setImageResource(R.drawable.ic_turn_up_right) }
            } else if (navigation.getDirection().contains("walk")) {
                view.findViewById<ImageView>(R.id.imgNavigation).setImageResource(R.drawable.ic_arrow_up) }
            // The distance text follows a single space, so a step with empty distance text ends in
            // a trailing space.
            view.findViewById<TextView>(R.id.txtNavigation).text= navigation.getDirection()+" "+navigation.getDistanceStr()
        }
    }
}

/*
 * Shows a list of contact rows, each an icon and a text, and opens the matching app when a row is
 * tapped. The icon's drawable id doubles as the action key: the mail icon starts an email to the
 * text, the phone icon opens the dialer with it.
 */
package com.briraria.sia.ui.places

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.utils.CommonUtils

/**
 * Each pair holds a drawable resource id first and the address or number second.
 */
class PoiContactAdapter(val contactList: List<Pair<Int, String?>>) :
    RecyclerView.Adapter<PoiContactAdapter.PoiContactViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiContactViewHolder {
        val view = parent.inflate(R.layout.item_contact, false)
        return PoiContactViewHolder(view)
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(viewHolder: PoiContactViewHolder, position: Int) {
        viewHolder.bind(contactList[position])
    }

    class PoiContactViewHolder(val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set by bind, which runs before a row is shown, so onClick reads the pair of the row
         * currently displayed.
         */
        lateinit var pair: Pair<Int, String?>

        init {
            view.setOnClickListener(this)
            view.setBackgroundResource(R.drawable.layout_selector)
            view.elevation = CommonUtils.dpFromPx(view.context, 2f)
        }
        fun bind(data: Pair<Int, String?>) {
            pair = data
            view.findViewById<TextView>(R.id.txtContact).text = data.second
            view.findViewById<ImageView>(R.id.imgCall).setImageResource(data.first)
        }

        override fun onClick(v: View) {
            // Any icon other than mail or phone makes the click do nothing.
            when (pair.first) {
                R.drawable.ic_mail -> {
                    val mailIntent = Intent(Intent.ACTION_SENDTO)
                    mailIntent.data = Uri.parse("mailto:") // only email app should handle this
                    // EXTRA_EMAIL takes an array of recipients, hence the single-element array.
                    mailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf(pair.second)
                    )
                    // A device with no mail app has nothing to open the row with.
                    try {
                        itemView.context.startActivity(mailIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }

                }
                R.drawable.ic_phone -> {
                    // ACTION_DIAL only fills in the number in the dialer; the user still has to
                    // place the call.
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel:${pair.second}")
                    try {
                        itemView.context.startActivity(callIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}

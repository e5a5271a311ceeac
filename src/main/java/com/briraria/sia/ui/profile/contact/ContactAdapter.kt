/*
 * Shows contacts in a RecyclerView, with one row per Contact giving its label in the app's current
 * language. Tapping a row opens the phone dialer with that contact's number filled in.
 */
package com.briraria.sia.ui.profile.contact

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Contact
import java.util.ArrayList

/**
 * The list is used as passed in, not copied, and it is read again on each bind.
 */
class ContactAdapter(
    private val contactList: ArrayList<Contact>
) : RecyclerView.Adapter<ContactAdapter.ContactViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(parent.inflate(R.layout.item_contact))
    }

    override fun getItemCount(): Int {
        return contactList.size
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        holder.bindItem(contactList.get(position))
    }

    inner class ContactViewHolder(v: View) :
        RecyclerView.ViewHolder(v), View.OnClickListener {

        val view: View = v
        /**
         * Set in bindItem. onClick depends on it, and RecyclerView binds a holder before its row
         * can be tapped.
         */
        lateinit var contact: Contact

        init {
            v.setOnClickListener(this)
        }

        /**
         * ACTION_DIAL only fills in the number in the dialer and places no call.
         */
        override fun onClick(v: View) {
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse("tel:${contact.number}")
            itemView.context.startActivity(intent)
        }

        /*
         * This method fills in the values for the UI elements based on the given contact
         */
        fun bindItem(contact: Contact) {
            this.contact = contact
            val locale = LocaleManager.getLanguage(itemView.context)
            // Picks the translation by language code, and any unlisted code falls back to English.
            // For example, "fr" gives labelMultilingual.en.
            val label = when (locale) {
                "ar" -> contact.labelMultilingual?.ar
                "hi" -> contact.labelMultilingual?.hi
                "ru" -> contact.labelMultilingual?.ru
                "en" -> contact.labelMultilingual?.en
                else -> contact.labelMultilingual?.en
            }

           // A missing or empty translation also falls back to English. For example, locale "hi"
           // with hi = "" shows en. If en is null as well, the row's text ends up empty.
           val labelContact = if (label == null || label.isEmpty()) contact.labelMultilingual?.en else label
            view.findViewById<TextView>(R.id.txtContact).text = labelContact
        }
    }
}

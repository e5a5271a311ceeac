/*
 * Lists About entries in a RecyclerView, one item_about row each, bound by position. Each row
 * shows the title as given and the detail text in the app's current language.
 */
package com.briraria.sia.ui.profile.about

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.About

class AboutAdapter(private val aboutList: ArrayList<About>) : RecyclerView.Adapter<AboutAdapter.AboutViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AboutViewHolder {
        val inflatedView = parent.inflate(R.layout.item_about)
        return AboutViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return aboutList.size
    }

    override fun onBindViewHolder(holder: AboutViewHolder, position: Int) {
        holder.bindItem(aboutList[position])
    }

    inner class AboutViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val view: View = v
        lateinit var about: About

        fun bindItem(about: About) {
            this.about = about
            view.findViewById<TextView>(R.id.txtAboutTitle).text = about.title
            val lang = LocaleManager.getLanguage(itemView.context)
            var detail: String? = ""
            // Languages other than en, hi, ar and ru read the English text.
            when(lang){
                "en" -> detail = about.detail?.en
                "hi" -> detail = about.detail?.hi
                "ar" -> detail = about.detail?.ar
                "ru" -> detail = about.detail?.ru
                else -> detail = about.detail?.en
            }
            // A null or empty translation falls back to English, so a row whose ru detail is empty
            // shows en when the language is "ru".
            if (detail.isNullOrEmpty()){
                view.findViewById<TextView>(R.id.txtAboutDetail).text = about.detail?.en
            } else{
                view.findViewById<TextView>(R.id.txtAboutDetail).text = detail
            }
        }
    }
}

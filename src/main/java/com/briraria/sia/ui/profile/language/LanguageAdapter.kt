/*
 * Lists language names and switches the app locale when one is tapped. Each row shows its label,
 * and a tap maps the row position to a language code. That code is passed to LocaleManager, and
 * LandingActivity is then started in a cleared task so screens are rebuilt under the new locale.
 * Codes follow row order, so contentList must list its languages in the order en, ar, hi, ru.
 */
package com.briraria.sia.ui.profile.language

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.ui.LandingActivity

class LanguageAdapter(
    val languageDialogFragment: LanguageDialogFragment,
    private val contentList: ArrayList<String>
) : RecyclerView.Adapter<LanguageAdapter.LangViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LangViewHolder {
        val inflatedView = parent.inflate(R.layout.item_language)
        return LangViewHolder(inflatedView)
    }

    override fun getItemCount() = contentList.size

    override fun onBindViewHolder(holder: LangViewHolder, position: Int) {
        val item = contentList[position]
        holder.bindItem(item)
    }


    inner class LangViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener{



        val view: View = v


        init {
            v.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            // Positions outside 0..3, including NO_POSITION (-1) while the layout is changing,
            // match no branch and do nothing.
            when(adapterPosition){
                0 -> setNewLocale("en")
                1 -> setNewLocale("ar")
                2 -> setNewLocale("hi")
                3 -> setNewLocale("ru")
            }
        }

        fun bindItem(content: String) {
            view.findViewById<TextView>(R.id.txtContent).text =  content
            // This is an exact string match, so only this one label is aligned to the end. Every
            // other label starts at the start edge.
            if (content=="العربية") {
                view.findViewById<TextView>(R.id.txtContent).gravity =  Gravity.END or Gravity.CENTER_VERTICAL
            }
            else{
              view.findViewById<TextView>(R.id.txtContent).gravity =  Gravity.START or Gravity.CENTER_VERTICAL
            }
        }

        private fun setNewLocale(language:String) {
            // The locale change happens before the restart, so the new activity is created after
            // it.
            LocaleManager.setNewLocale(itemView.context, language)
            val intent = Intent(languageDialogFragment.context, LandingActivity::class.java)
            // CLEAR_TASK together with NEW_TASK finishes every activity in the task before
            // LandingActivity starts.
            languageDialogFragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }

}

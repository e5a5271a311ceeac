/*
 * Shows a list of feed items as rows with an image, a title and a description. Each row picks its
 * title and text by the app language and falls back to English. The holder keeps the item it last
 * bound, so a tap on the row opens a DetailDialogFragment for that item through the host
 * fragment's parent fragment manager.
 */
package com.briraria.sia.ui.profile.news

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.Feeds

class NewsAdapter(val newsFragment: Fragment, private val feedList:ArrayList<Feeds>): RecyclerView.Adapter<NewsAdapter.NewsViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {

        val view = parent.inflate(R.layout.item_news)
        return NewsViewHolder(view)
    }

    override fun getItemCount(): Int {
        return feedList.size
    }

    override fun onBindViewHolder(holder: NewsAdapter.NewsViewHolder, position: Int) {

        val feed = feedList[position]
        holder.bindItem(feed)
    }


    inner class NewsViewHolder(val view:View): RecyclerView.ViewHolder(view),View.OnClickListener{
        init {
            view.setOnClickListener(this)
        }

        /**
         * Set in bindItem before the row is shown, so onClick always sees the item the row
         * currently displays, even after recycling.
         */
        lateinit var feeds: Feeds

        fun bindItem(feeds:Feeds){
            this.feeds = feeds
            // A grey colour fills the image while it loads and when loading fails; centerInside
            // scales the picture down to fit without cropping.
            GlideApp.with(view.context)
                .load(feeds.image_url)
                .centerInside()
                .placeholder(R.color.colorShimmerGrey)
                .error(R.color.colorShimmerGrey)
                .into(view.findViewById<ImageView>(R.id.imgNews))
            val context = itemView.context;
            // The language code chooses the title and the description together. Any code not
            // listed, such as "fr", uses the English pair.
            val (title, description) = when (LocaleManager.getLanguage(context)) {
                "en" -> Pair(feeds.multilingual_name?.en, feeds.multilingual_desc?.en)
                "ar" -> Pair(feeds.multilingual_name?.ar, feeds.multilingual_desc?.ar)
                "ru" -> Pair(feeds.multilingual_name?.ru, feeds.multilingual_desc?.ru)
                "hi" -> Pair(feeds.multilingual_name?.hi, feeds.multilingual_desc?.hi)
                else -> Pair(feeds.multilingual_name?.en, feeds.multilingual_desc?.en)
            }

            // If the chosen language has no title (for example "ar" with a null ar name), the
            // English title is used. If that is also null, the text is set to null, which clears
            // text left over from a recycled row.
            if (title != null) {
                view.findViewById<TextView>(R.id.txtTitle).text = title
            }else{
                view.findViewById<TextView>(R.id.txtTitle).text = feeds.multilingual_name?.en
            }
            if (description != null) {
                view.findViewById<TextView>(R.id.txtDetail).text = description
            }else{
                view.findViewById<TextView>(R.id.txtDetail).text = feeds.multilingual_desc?.en
            }



        }

        override fun onClick(v: View) {
            val detailsDialog = DetailDialogFragment.newInstance(feeds)
            detailsDialog.show((newsFragment.parentFragmentManager),"DetailDialogFragment")
        }

    }
}

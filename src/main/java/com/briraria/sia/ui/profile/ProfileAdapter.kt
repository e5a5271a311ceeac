/*
 * Renders the profile screen's list of ContentModel rows in a RecyclerView, choosing one of four
 * row layouts from each item's imageResource value. Plain menu rows open a bottom-sheet dialog
 * picked by row position. The header row shows the signed-in user's picture or initials from saved
 * preferences and handles sign-up, sign-out and the camera sheet. The social row opens external
 * pages, and the language row switches the locale and restarts LandingActivity. Every sheet is
 * shown on the owning ProfileFragment's childFragmentManager, and each menu-row click also calls
 * that fragment's isUserLogin().
 */
package com.briraria.sia.ui.profile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.GlideApp
import com.briraria.sia.R
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.inflate
import com.briraria.sia.manager.LocaleManager
import com.briraria.sia.model.ContentModel
import com.briraria.sia.model.LoginResponse
import com.briraria.sia.ui.LandingActivity
import com.briraria.sia.ui.profile.al_diyafa_service.AlDiyafaServiceDialog
import com.briraria.sia.ui.profile.bookflight.BookFlightDialog
import com.briraria.sia.ui.profile.contact.ContactDialog
import com.briraria.sia.ui.profile.faq.FaqDialog
import com.briraria.sia.ui.profile.language.LanguageDialogFragment
import com.briraria.sia.ui.profile.more.MoreDialogFragment
import com.briraria.sia.ui.profile.news.NewsFragment
import com.briraria.sia.ui.profile.transportation.TransportDialog
import com.briraria.sia.ui.profile.wifi.WifiDialog
import com.briraria.sia.utils.CommonUtils
import kotlinx.android.synthetic.main.item_profile.view.*
import kotlinx.android.synthetic.main.item_profile_header.view.*
import kotlinx.android.synthetic.main.item_social_media.view.*
import kotlinx.android.synthetic.main.lang_switch.view.*
import java.lang.reflect.Type

/**
 * menuItems gives both the row count and each row's marker. Its order also decides which dialog
 * each plain row opens, because ProfileViewHolder dispatches on adapter position rather than on
 * the item.
 */
class ProfileAdapter(val profileFragment: ProfileFragment, private val menuItems: List<ContentModel>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type codes returned by getItemViewType and matched when creating and binding holders.
     * They differ from the marker values below: for example, header marker 1 maps to view type 2,
     * while view type 1 is a plain row.
     */
    private val ITEM_LANG = 0
    private val ITEM_PROFILE = 1
    private val ITEM_HEADER = 2
    private val ITEM_SOCIAL_MEDIA = 3
    /**
     * Marker values compared against ContentModel.imageResource. Any other value, normally a real
     * drawable id, yields a plain row.
     */
    private val social_media = 3
    private val header = 1
    private val lang = 0
    /**
     * Each branch returns directly. ITEM_PROFILE and any unknown view type fall through to the
     * plain row layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ITEM_LANG ->
                return LangViewHolder(parent.inflate(R.layout.lang_switch))
            ITEM_HEADER ->
                return HeaderViewHolder(parent.inflate(R.layout.item_profile_header))
            ITEM_SOCIAL_MEDIA ->
                return SocialMediaViewHolder(parent.inflate(R.layout.item_social_media))
            else -> return ProfileViewHolder(parent.inflate(R.layout.item_profile))

        }
    }

    override fun getItemCount(): Int {
        return menuItems.size
    }

    /**
     * Only plain rows read their ContentModel. The other three holders build their content from
     * preferences, the locale or fixed resources, so their item's name is unused.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            ITEM_LANG ->
                (holder as LangViewHolder).bind()
            ITEM_HEADER ->
                (holder as HeaderViewHolder).bindHeader()
            ITEM_SOCIAL_MEDIA ->
                (holder as SocialMediaViewHolder).bindView()
            else ->
                (holder as ProfileViewHolder).bindItem(menuItems[position])

        }
    }

    // The image resource doubles as a row marker: 0 language switch, 1 header, 3 social media.
    override fun getItemViewType(position: Int): Int {
        // Example: an item whose imageResource is 3 gets ITEM_SOCIAL_MEDIA (3), while an item
        // holding an R.drawable id gets ITEM_PROFILE (1).
        return when {
            menuItems[position].imageResource == lang -> ITEM_LANG
            menuItems[position].imageResource == header -> ITEM_HEADER
            menuItems[position].imageResource == social_media -> ITEM_SOCIAL_MEDIA
            else -> ITEM_PROFILE
        }
    }


    inner class ProfileViewHolder(private val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Set by bindItem before any click can reach the holder. It is read only for the news
         * row's title.
         */
        lateinit var content: ContentModel
        override fun onClick(v: View?) {
            // Positions 1 to 9 must match the list order. Position 0, any position past 9, and
            // NO_POSITION (-1) during removal open nothing.
            when (adapterPosition) {
                1 -> showDialog(WifiDialog())
                2 -> showDialog(TransportDialog())
                3 ->
                    showDialog(BookFlightDialog())
                4 -> showDialog(AlDiyafaServiceDialog())
                // Passes this row's name and 0 to NewsFragment.newInstance.
                5 -> showDialog(
                    NewsFragment.newInstance(
                        content.name,
                        0
                    )
                )
                6 -> showDialog(LanguageDialogFragment())
                7 -> showDialog(ContactDialog())
                8 -> showDialog(FaqDialog())
                9 ->
                    showDialog(MoreDialogFragment())
            }
            // Runs after every click, whether or not a sheet was opened.
            profileFragment.isUserLogin()

        }


        private fun showDialog(dialogFragment: BottomSheetDialogFragment) {
            // Using the child manager ties the sheet's lifecycle to ProfileFragment. The tag
            // passed is the new fragment's own tag, which is null before it is added.
            dialogFragment.show(profileFragment.childFragmentManager, dialogFragment.tag)
        }

        /**
         * One listener is set per holder; recycled holders keep it and only swap content.
         */
        init {
            view.setOnClickListener(this)
        }

        fun bindItem(
            content: ContentModel
        ) {
            this.content = content
            // Only when the app language is Arabic, and only for names containing wi-fi in any
            // letter case, is the text aligned to END.
            if (LocaleManager.getLanguage(itemView.context)=="ar"){
                if (content.name.contains("wi-fi", ignoreCase = true)){
                    view.txtNotif.gravity = Gravity.END;
                }
            }
            view.txtNotif.text = content.name
            // Here imageResource is a real drawable id, because rows with the marker values 0, 1
            // and 3 never reach this holder.
            view.imgNotif.setImageResource(content.imageResource)

        }
    }

    /**
     * bindHeader sets the signed-in or signed-out look from preferences. onClick then changes the
     * views directly without rebinding.
     */
    inner class HeaderViewHolder(private val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                // Tapping the name button toggles the sign-out button. When the button is shown,
                // the avatar and initials shrink to 0.8, the camera icon lifts 10dp and the unlock
                // icon appears. Hiding it restores full scale and the lock icon.
                R.id.btnLogin -> {
                    view.btnSignOut.visibility = if (!view.btnSignOut.isShown) View.VISIBLE else View.GONE
                    // isShown is read right after setting visibility. It is true only if the view
                    // and all its ancestors are visible and attached, so the shrink applies only
                    // while the header is on screen.
                    if (view.btnSignOut.isShown) {
                        view.txtInitial.scaleY = 0.8f
                        view.txtInitial.scaleX = 0.8f
                        view.imgProfile.scaleY = 0.8f
                        view.imgProfile.scaleX = 0.8f
                        // pxFromDp with -10 gives a negative pixel offset, which moves the icon
                        // up.
                        view.imgCamera.translationY = CommonUtils.pxFromDp(itemView.context, -10.0f)
                        view.btnLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_unlock, 0)
                    } else {
                        fullScale()
                        view.btnLogin.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_lock, 0)

                    }
                }
                R.id.btnSignUp -> {
                    showSignUpBottomSheet()
                }
                R.id.imgCamera -> {
                    val bottomSheet = ProfileCameraDialog.newInstance(profileFragment)
                    bottomSheet.show(profileFragment.childFragmentManager, bottomSheet.tag)
                }
                R.id.btnSignOut -> {
                    // Sign-out clears the login flag, the stored token, the share link and the
                    // profile picture URL. The views then take the same state bindHeader gives a
                    // signed-out user, with the logo image also set explicitly.
                    PreferenceHelper.apply {
                        val prefs = defaultPrefs(profileFragment.context)
                        prefs["is_login"] = false
                        prefs["Login_token_detail"] = null
                        prefs["share_link_detail"] = null
                        prefs["profile_url"] = null
                    }
                    view.btnLogin.visibility = View.GONE
                    view.btnSignOut.visibility = View.GONE
                    view.btnSignUp.visibility = View.VISIBLE
                    view.txtInitial.visibility = View.GONE
                    view.imgProfile.visibility = View.VISIBLE
                    view.imgCamera.visibility = View.GONE
                    view.imgProfile.setImageResource(R.drawable.sharja_logo)
                }
            }
        }

        /**
         * Undoes the 0.8 shrink and the camera lift from the name-button branch. bindHeader calls
         * it first, so a recycled header starts unshrunk.
         */
        private fun fullScale() {
            view.txtInitial.scaleY = 1.0f
            view.txtInitial.scaleX = 1.0f
            view.imgProfile.scaleY = 1.0f
            view.imgProfile.scaleX = 1.0f
            view.imgCamera.translationY = 0.0f
        }

        private fun showSignUpBottomSheet() {
            val dialog = SignUpDialog.newInstance(profileFragment)

            dialog.show(profileFragment.childFragmentManager, dialog.tag)
        }

        /**
         * Four header views share this one listener and are told apart by view id.
         */
        init {
            view.btnSignUp.setOnClickListener(this)
            view.btnLogin.setOnClickListener(this)
            view.btnSignOut.setOnClickListener(this)
            view.imgCamera.setOnClickListener(this)
        }


        fun bindHeader() {
            fullScale()
            val prefs = PreferenceHelper.defaultPrefs(profileFragment.context)
            // The default of false makes a missing flag count as signed out.
            val is_login = prefs["is_login", false]
            val profile_url: String? = prefs["profile_url", null]
            val token: String? = prefs["Login_token_detail", null]
            // When signed in, the stored token JSON is parsed as a LoginResponse to obtain the
            // user's doc.
            if (is_login!!) {
                val collectionType: Type = object : TypeToken<LoginResponse?>() {}.type
                val loginResponse: LoginResponse = Gson().fromJson(token, collectionType)
                val user_info_doc = loginResponse.doc
                // With a non-empty profile_pic, a stored profile_url takes precedence. With an
                // empty profile_pic, profile_url alone is used. With neither, initials are shown
                // and the image is made INVISIBLE, so it still takes up its space.
                if (user_info_doc != null) {
                    if (user_info_doc.profile_pic.isNotEmpty()) {
                        if (profile_url != null) {
                            GlideApp.with(profileFragment.context!!).load(profile_url).circleCrop()
                                .into(view.imgProfile)
                        } else {
                            GlideApp.with(profileFragment.context!!).load(user_info_doc.profile_pic).circleCrop()
                                .into(view.imgProfile)

                        }
                        view.imgProfile.visibility = View.VISIBLE
                        view.txtInitial.visibility = View.GONE
                    } else if (profile_url!=null){
                        GlideApp.with(profileFragment.context!!).load(profile_url).circleCrop().into(view.imgProfile)
                        view.imgProfile.visibility = View.VISIBLE
                        view.txtInitial.visibility = View.GONE

                    } else {
                        view.txtInitial.visibility = View.VISIBLE
                        view.imgProfile.visibility = View.INVISIBLE
                    }

                    // Example: first_name "Ab" and last_name "Cd" give initials "AC" and button
                    // text "Ab". With no first name, the mobile number's first character becomes
                    // the initial and the full number becomes the button text.
                    if (user_info_doc.first_name.isNotEmpty()) {
                        if (user_info_doc.last_name.isNotEmpty()) {
                            view.txtInitial.text =
                                user_info_doc.first_name.take(1) + user_info_doc.last_name.take(1)
                        } else {
                            view.txtInitial.text = user_info_doc.first_name.take(1)
                        }
                        view.btnLogin.text = user_info_doc.first_name
                    } else {
                        view.txtInitial.text = user_info_doc.mobile.take(1)
                        view.btnLogin.text = user_info_doc.mobile
                    }
                }
                view.imgCamera.visibility = View.VISIBLE
                view.btnLogin.visibility = View.VISIBLE
                // Sign-up is made INVISIBLE rather than GONE, so it keeps its place in the layout.
                view.btnSignUp.visibility = View.INVISIBLE

            } else {

                view.imgCamera.visibility = View.GONE
                view.btnLogin.visibility = View.GONE
                view.btnSignUp.visibility = View.VISIBLE
                view.txtInitial.visibility = View.GONE
                view.imgProfile.visibility = View.VISIBLE
            }


            // Every bind starts with sign-out hidden, which matches the full scale set at the top.
            view.btnSignOut.visibility = View.GONE
        }
    }

    inner class SocialMediaViewHolder(private val view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.imgFacebook -> {
                    // Starts with the main app's package. If the lite package is found among
                    // installed packages, its name replaces it.
                    var packageName = "com.facebook.katana"
                    // A null activity or package manager leaves installed null, which keeps the
                    // default package.
                    val installed = profileFragment.activity?.packageManager?.getInstalledPackages(0)
                        ?.find { it.packageName == "com.facebook.lite" }

                    if (installed != null) {
                        packageName = installed.packageName
                        val pm: PackageManager? = profileFragment.activity?.packageManager
                        val appProfileIntent = pm?.getLaunchIntentForPackage(packageName)
                        appProfileIntent?.data =
                            Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplehub")
                    }

                    // The chosen package goes through startIntent with the web page, which retries
                    // without a package if that app cannot open the page.
                    startIntent(packageName, "https://www.facebook.com/examplehub")
                }
                R.id.imgTwitter -> {
                    startIntent("com.twitter.android", "https://twitter.com/examplehub")
                }
                R.id.imgSnapChat -> {
                    startIntent("com.snapchat.android", "https://www.examplehub.example/en/snapchat")
                }
                R.id.imgYoutube -> {
                    startIntent("com.google.android.youtube", "https://www.youtube.com/examplehub")
                }
                R.id.imgInstagram -> {
                    startIntent("com.instagram.android", "http://instagram.com/examplehub")
                }
            }
        }

        /**
         * First tries the given package with the URL. If no activity there handles it, the
         * ActivityNotFoundException triggers a package-less ACTION_VIEW, so the system picks any
         * handler such as a browser. A failure of that second start is not caught here.
         */
        private fun startIntent(packageName: String, url: String) {
            val intent = Intent(Intent.ACTION_VIEW)
            try {
                intent.setPackage(packageName)
                intent.data = Uri.parse(url)
                profileFragment.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                val fallbackIntent = Intent(Intent.ACTION_VIEW)
                fallbackIntent.data = Uri.parse(url)
                profileFragment.startActivity(fallbackIntent)
            }
        }

        /**
         * One listener serves all five icons; onClick tells them apart by id.
         */
        init {
            view.imgTwitter.setOnClickListener(this)
            view.imgYoutube.setOnClickListener(this)
            view.imgSnapChat.setOnClickListener(this)
            view.imgFacebook.setOnClickListener(this)
            view.imgInstagram.setOnClickListener(this)

        }

        /**
         * Each icon's tint uses its brand color when focused, hovered or pressed, and a
         * translucent grey otherwise.
         */
        fun bindView() {
            view.imgFacebook.backgroundTintList = colorStateList(ContextCompat.getColor(profileFragment.context, R.color.colorFacebook))
            view.imgInstagram.backgroundTintList = colorStateList(ContextCompat.getColor(profileFragment.context, R.color.colorInstagram))
            view.imgSnapChat.backgroundTintList = colorStateList(ContextCompat.getColor(profileFragment.context, R.color.colorSnapchat))
            view.imgYoutube.backgroundTintList = colorStateList(ContextCompat.getColor(profileFragment.context, R.color.colorYoutube))
            view.imgTwitter.backgroundTintList = colorStateList(ContextCompat.getColor(profileFragment.context, R.color.colorTwitter))
            val version = view.context.getString(R.string.version)
            // The label is the localized prefix followed by a fixed number.
            view.textVersion.text = "$version 2.2.12"
        }

        private fun colorStateList(color: Int): ColorStateList? {
            // ColorStateList picks the first state set matching the view's current state. The
            // empty set must therefore stay last as the catch-all; placed earlier, its grey would
            // win every time.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_hovered),
                intArrayOf(android.R.attr.state_pressed),
                IntArray(0) // default
            )
            val colors = intArrayOf(
                color, color, color,
                ContextCompat.getColor(profileFragment.context, R.color.colorCoolGreyTranslucent)
            )

            return ColorStateList(states, colors)
        }
    }

    inner class LangViewHolder(private val view: View) : RecyclerView.ViewHolder(view), CompoundButton.OnCheckedChangeListener {
        /**
         * Checked means Arabic and unchecked means English, mirroring how bind sets the switch.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (isChecked) {
                setNewLocale("ar")
            } else {
                setNewLocale("en")
            }
        }

        fun bind() {
            // The listener is detached before setting isChecked, so syncing the switch with the
            // current locale does not fire onCheckedChanged and restart the app. It is reattached
            // at the end.
            view.switchLanguage.setOnCheckedChangeListener(null)
            view.switchLanguage.isChecked = LocaleManager.getLocale(profileFragment.resources).language == "ar"
            // The label names the language the switch leads to: the Arabic label while English is
            // active, and "English", right-aligned, while Arabic is active.
            if (!view.switchLanguage.isChecked) {
                view.txt_language.text = "العربية"
            } else {
                view.txt_language.text = "English"
                view.txt_language.gravity= Gravity.END or Gravity.CENTER_VERTICAL

            }
            view.switchLanguage.setOnCheckedChangeListener(this)

        }

        /**
         * Saves the new locale, then launches LandingActivity with NEW_TASK and CLEAR_TASK. This
         * discards the whole back stack, so every screen is recreated in the new language.
         */
        private fun setNewLocale(lang: String) {
            LocaleManager.setNewLocale(itemView.context, lang)
            val intent = Intent(profileFragment.context, LandingActivity::class.java)
            profileFragment.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }

    }

}

/*
 * Builds the fixed list of profile menu entries and hands it to the attached view. Labels are
 * localized through the view's context, and the finished list goes back to that same view through
 * setData, so this only works once a view is attached.
 */
package com.briraria.sia.ui.profile

import com.briraria.sia.R
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.model.ContentModel

class ProfilePresenter : BaseMvpPresenterImpl<ProfileContractor.View>(), ProfileContractor.Presenter {

    /**
     * set data to adapter
     */
    override fun loadMenuItems() {
        // A view must be attached here, because the !! turns a null mView into a
        // NullPointerException before any item is built.
        val context = mView?.context!!
        val menuItems: ArrayList<ContentModel> = arrayListOf()

        // The first and last entries carry the small numbers 1 and 3 with fixed English text
        // instead of a drawable id and a localized label. The list order is the order the view
        // receives.
        menuItems.add(ContentModel(1, "Header"))
        menuItems.add(
            ContentModel(
                R.drawable.ic_wifi,
                context.getString(R.string.airport_wifi)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_compass,
                context.getString(R.string.transportation)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_book_flight,
                context.getString(R.string.booking)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.aldiyafa_icon,
                context.getString(R.string.al_diyafa_service)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.visit_shj,
                context.getString(R.string.visit_shj)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_language,
                context.getString(R.string.language)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_phone,
                context.getString(R.string.contact)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_faq,
                context.getString(R.string.faq_short)
            )
        )
        menuItems.add(
            ContentModel(
                R.drawable.ic_more,
                context.getString(R.string.more)
            )
        )
        menuItems.add(ContentModel(3, "Social Media"))

        mView?.setData(menuItems)
    }
}

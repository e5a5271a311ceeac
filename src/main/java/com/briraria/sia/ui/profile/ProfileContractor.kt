package com.briraria.sia.ui.profile

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.ContentModel

/**
 * MVP contract: the presenter builds the profile menu rows and hands them to the view through setData.
 */
interface ProfileContractor {
    interface Presenter : BaseMvpPresenter<ProfileContractor.View> {
        fun loadMenuItems()
    }

    interface View : BaseMvpView {
        fun setData(menuItems: List<ContentModel>)

    }
}

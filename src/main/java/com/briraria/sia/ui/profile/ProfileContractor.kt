package com.briraria.sia.ui.profile

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.ContentModel

/**
 * MVP contract: the presenter loads notification content and hands it to the view through setData.
 */
interface ProfileContractor {
    interface Presenter : BaseMvpPresenter<ProfileContractor.View> {
        fun loadNotificationData()
    }

    interface View : BaseMvpView {
        fun setData(notification: List<ContentModel>)

    }
}

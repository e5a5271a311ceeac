/*
 * Pairs the chat presenter, which takes the user's message through getIntent, with the view that
 * receives the resulting NlpChatModel list through intentClass.
 */
package com.briraria.sia.ui.chat

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.model.NlpChatModel

interface ChatContractor {

    interface Presenter : BaseMvpPresenter<View> {

        fun getIntent(prevIntent: String, msg: String)

    }

    interface View : BaseMvpView {

        fun intentClass(response: List<NlpChatModel>)


    }
}

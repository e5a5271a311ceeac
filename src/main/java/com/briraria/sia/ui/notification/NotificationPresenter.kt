/*
 * Runs the NLP engine and the stored-script query for the notification view; each result reaches
 * the view only while mView is non-null.
 */
package com.briraria.sia.ui.notification

import com.briraria.sia.SharjahApp
import com.briraria.sia.base.BaseMvpPresenterImpl
import com.briraria.sia.intelligenceproviders.Jarvis
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class NotificationPresenter : BaseMvpPresenterImpl<NotificationContractor.View>(), NotificationContractor.Presenter {

    override fun initiateNlpJarvis(jarvis: Jarvis, command: String) {
        // The conversation is read as soon as this call returns; there is no callback.
        jarvis.initiateNlpJarvis(mView?.context, "tree.json", command)
        mView?.conversation(jarvis.conversation)
    }

    override fun fetchAllScript() {
        // The query runs on the io scheduler and delivers on the main thread; if the database or
        // DAO is null, nothing is subscribed.
        SharjahApp.database?.scriptDao()?.getAllScript()?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe { listOfScript -> mView?.showAllScript(listOfScript) }
    }
}

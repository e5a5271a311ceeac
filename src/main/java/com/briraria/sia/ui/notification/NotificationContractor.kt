/*
 * MVP contract for the notification chat: the presenter starts the NLP run and the script fetch,
 * and the view receives the resulting conversation JSON and the stored script list.
 */
package com.briraria.sia.ui.notification

import com.briraria.sia.base.BaseMvpPresenter
import com.briraria.sia.base.BaseMvpView
import com.briraria.sia.intelligenceproviders.Jarvis
import com.briraria.sia.model.ScriptModel
import org.json.JSONObject

interface NotificationContractor {
    interface View : BaseMvpView {
        fun conversation(jsonObject: JSONObject)

        fun showAllScript(listOfScript: List<ScriptModel>)
    }

    interface Presenter : BaseMvpPresenter<View> {

        fun initiateNlpJarvis(jarvis: Jarvis, command: String)

        fun fetchAllScript()
    }
}

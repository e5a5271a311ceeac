/*
 * Reacts to Firebase instance-ID token refreshes by reading the current token, logging only that
 * it changed and passing it on.
 */
package com.briraria.sia.services

import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

class FirebaseInstanceIDService:FirebaseInstanceIdService() {
    override fun onTokenRefresh() {
        val refreshToken=  FirebaseInstanceId.getInstance().token!!
        Log.d("TAG", "Refreshed token")
        sendRegistrationToServer(refreshToken)
    }
    private fun sendRegistrationToServer(token: String?) {
    }
}

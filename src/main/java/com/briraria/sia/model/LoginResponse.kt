package com.briraria.sia.model

import java.io.Serializable

/**
 * Reply of the login, refresh, verify and upload calls; also stored as JSON in the preferences
 * ("Login_token_detail"). code 2 from verifymobile means the number needs no OTP. tokenexpires is
 * epoch milliseconds. url is the uploaded profile picture.
 */
data class LoginResponse(
    val success: Boolean,
    val code: Int,
    val message: String,
    val token: String,
    val refreshtoken: String,
    val tokenexpires: Long,
    val doc: User,
    val url: String
) : Serializable

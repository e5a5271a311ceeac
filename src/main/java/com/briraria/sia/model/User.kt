/*
 * Holds one user account as an immutable data class; implementing Serializable lets a User go
 * wherever java.io serialization is needed.
 */
package com.briraria.sia.model

import java.io.Serializable

/**
 * Every one of the twenty-one fields is non-null, so whatever builds a User must supply each
 * value.
 */
data class User(val _id: String, val profile_pic: String, val type: String, val status: String, val admin_created: Boolean, val is_admin: Boolean, val profile_completed: Boolean, val country_code: String, val mobile: String, val password: String, val member_since: String, val verified: Boolean, val email: String, val appname: String, val role: String, val last_login: String, val last_name: String, val first_name: String, val name: String, val user_name: String, val user_pic: String): Serializable

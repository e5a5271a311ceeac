package com.briraria.sia.model

/**
 * One row of the about screen: a title and its text in every app language.
 */
data class About(
    val title: String,
    val detail: Content?
)

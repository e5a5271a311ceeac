package com.briraria.sia.model

/**
 * About-us reply data: the about text and the privacy text, each in every app language.
 */
data class Privacy(
    val text: Content?,
    val privacy: Content?
)

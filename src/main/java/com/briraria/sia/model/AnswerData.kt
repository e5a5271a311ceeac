/*
 * Wraps a single Content holding the per-language text of an answer.
 */
package com.briraria.sia.model

data class AnswerData(
        val content: Content
)

/*
 * Pairs a question's Content with its AnswerData list, read by Moshi from question_text and
 * answer_data.
 */
package com.briraria.sia.model

import com.squareup.moshi.Json

data class Faq(
    @Json(name="question_text")
    val question:Content,
    @Json(name="answer_data")
    val answer:List<AnswerData>

)

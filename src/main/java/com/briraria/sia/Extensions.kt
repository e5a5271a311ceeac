/*
 * Extension and helper functions for views, toasts, intents and bold text. The two text helpers
 * build SpannableStringBuilder results: stringBold marks given substrings in place, while
 * makePartialTextsBold parses a **-delimited string and emits the styled text without the markers.
 */
package com.briraria.sia

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

/**
 * Inflates with this group as the parent so the layout's params apply, but by default the view is
 * not attached.
 */
fun ViewGroup.inflate(
        layoutId: Int,
        attachToRoot: Boolean = false): View = LayoutInflater.from(context).inflate(layoutId, this, attachToRoot)

fun Activity.showToast(text: String) {
    Toast.makeText(this, text, Toast.LENGTH_LONG).show();

}

fun stringBold(textStr: String, subStrings: Array<String>): SpannableStringBuilder {

    val spanText = SpannableStringBuilder(textStr);
    for (boldText in subStrings) {
        // Only the first occurrence of each substring is bolded, because indexOf searches from the
        // start on every pass.
        val start = textStr.indexOf(boldText);
        val end = start + boldText.length;
        spanText.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return spanText;
}

fun Intent.putParcelableExtra(name: String, parcel: Parcelable) {
    putExtra(name, parcel)
}

// Syntax: this is a **test**, this is a **test 2**
fun String.makePartialTextsBold(): SpannableStringBuilder {
    val spannableStringBuilder = SpannableStringBuilder()
    var inspectableString = this
    var isBold = true

    do {

        // Each pass flips isBold, starting plain, so the segments alternate: "a **b** c" yields
        // plain "a ", bold "b", then plain " c".
        isBold = !isBold
        val initialString: String = if (spannableStringBuilder.isEmpty()) {
            inspectableString.substringBefore("**", inspectableString)
        } else {
            inspectableString.substringBefore("**")
        }

        val start = spannableStringBuilder.length

        spannableStringBuilder.append(initialString)
        if (isBold) {
            spannableStringBuilder.setSpan(
                    StyleSpan(Typeface.BOLD),
                    start,
                    spannableStringBuilder.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // Strips the consumed segment and the marker after it; when no marker is left the whole
        // rest is consumed and the loop ends, so empty input yields an empty builder.
        inspectableString = inspectableString.removePrefix(initialString).removePrefix("**")

    } while (inspectableString.isNotEmpty())
    return spannableStringBuilder
}

/*
 * Bottom sheet with COVID test information: a link line, two phone entries and an email entry.
 * onViewCreated fills in the texts and wires every click. The link line is rendered from an HTML
 * anchor, but its own click listener opens a WebLinkDialog on the activity's fragment manager.
 * Phone taps open the dialer with the number filled in. The email tap calls openGmail, which
 * builds a send intent for a single mail app and wraps it in a chooser.
 */
package com.briraria.sia.ui.profile.more.covidtest

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.ui.profile.survey.WebLinkDialog

class CovidDialog : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_covid_test, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LinkMovementMethod lets the anchor span in the HTML text react to taps. Without it the
        // link would render but do nothing.
        requireView().findViewById<TextView>(R.id.covid_message_two).isClickable = true
        requireView().findViewById<TextView>(R.id.covid_message_two).movementMethod =
            LinkMovementMethod.getInstance()
        // Wraps the localized label in underlined, blue-styled HTML inside an anchor, so the line
        // looks like a link.
        val text = "<a href='http://www.google.com'><p style=\"color:blue;\"><u>" + requireContext().getString(R.string.click_here_more) + "</u></p> </a>"
        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            requireView().findViewById<TextView>(R.id.covid_message_two).text = Html.fromHtml(
                text,
                Html.FROM_HTML_MODE_COMPACT
            );
        } else {
            requireView().findViewById<TextView>(R.id.covid_message_two).text = Html.fromHtml(text);
        }

        requireView().findViewById<TextView>(R.id.covid_message).text = requireContext().getString(R.string.covid_test_message)

        // The listener covers the whole TextView. Tapping it opens the in-app web dialog with the
        // test link from resources.
        requireView().findViewById<TextView>(R.id.covid_message_two).setOnClickListener {
            val dialogFragment = WebLinkDialog.newInstance(requireContext().getString(R.string.covid_pcr_test),view.context.getString(R.string.covid_test_link))
            showDialog(dialogFragment)
        }
        requireView().findViewById<TextView>(R.id.phone_number_one).setOnClickListener {
            // ACTION_DIAL only opens the dialer with the number filled in. It places no call, so
            // no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "055550100"))
            context!!.startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.phone_number_second).setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "055550101"))
            context!!.startActivity(intent)
        }
        requireView().findViewById<TextView>(R.id.email_id).setOnClickListener {
            openGmail(requireContext())
        }

    }
    private fun  showDialog( dialogFragment:BottomSheetDialogFragment) {
        // Shows the dialog on the activity's fragment manager, not childFragmentManager. The new
        // dialog therefore sits beside this sheet instead of nested in it.
        val fm = activity?.supportFragmentManager
        dialogFragment.show(fm!!, dialogFragment.tag)
    }

    private fun sendEmail() {
        // ACTION_SENDTO with a mailto: URI matches only email apps. The resolveActivity check
        // skips startActivity when no app can handle it.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.setData(Uri.parse("mailto:medical@airport.example"))

        val packageManager = context?.packageManager
        if (emailIntent.resolveActivity(packageManager!!) != null) {
            context!!.startActivity(emailIntent);
        }
    }

    fun openGmail(context: Context) {
        val intent = Intent(Intent.ACTION_SEND)
        // EXTRA_EMAIL takes an array of recipient addresses. setPackage limits the send intent to
        // one app package.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("medical@airport.example"))
        intent.type = "text/html"
        intent.setPackage("com.google.android.gm")
        context.startActivity(Intent.createChooser(intent, "Send mail"))
    }

    override fun onStart() {
        super.onStart()
    }

}

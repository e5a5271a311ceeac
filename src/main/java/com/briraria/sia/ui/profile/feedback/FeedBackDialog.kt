package com.briraria.sia.ui.profile.feedback

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.briraria.sia.R
import com.briraria.sia.SharjahApp
import com.briraria.sia.api.ApiContent
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.ShjResponse
import com.briraria.sia.utils.CommonUtils
import com.briraria.sia.utils.NetworkUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream

/**
 * Bottom sheet with the feedback form: a star rating, a comment and an optional photo from the
 * gallery. A picked photo is uploaded first and its link goes with the review to addreview. On
 * success ThanksDialog opens as a child and closes this sheet when it is done.
 */
class FeedBackDialog : BottomSheetDialogFragment() {

    /**
     * Request code of the gallery pick; onActivityResult only acts when it matches.
     */
    private val RESULT_GALLERY = 98

    /**
     * The picked photo, or null when none was picked.
     */
    private var bitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btnAddImage).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_GALLERY)
        }
        requireView().findViewById<FrameLayout>(R.id.btnSendFeedback).setOnClickListener { feedbackValidate() }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (requestCode == RESULT_GALLERY && resultCode == RESULT_OK && uri != null) {
            // An unreadable pick leaves the form without a photo.
            val picked = try {
                requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (picked != null) {
                bitmap = picked
                requireView().findViewById<ImageView>(R.id.imgFeedback).setImageBitmap(picked)
                requireView().findViewById<ImageView>(R.id.imgFeedback).visibility = View.VISIBLE
            }
        }
    }

    private fun feedbackValidate() {
        val comment = requireView().findViewById<EditText>(R.id.etFeedback).text.toString().trim()
        // An empty comment shows an error and sends nothing.
        if (comment.isEmpty()) {
            showError(getString(R.string.feedback_error_empty))
        } else if (!NetworkUtils.isConnected(requireContext())) {
            showError(getString(R.string.check_connection))
        } else {
            requireView().findViewById<TextView>(R.id.txtFeedbackError).text = ""
            sendFeedback(comment, requireView().findViewById<RatingBar>(R.id.ratingFeedback).rating.toInt())
        }
    }

    private fun sendFeedback(comment: String, rating: Int) {
        showLoader(true)
        val client = ApiManager.getClient(requireContext(), ApiContent::class.java)
        val user = CommonUtils.getUser(context)
        val picked = bitmap
        // With a photo the upload runs first; its link (the "url" of the first data entry, the
        // same link ProfileCameraDialog reads as url) goes with the review. An unsuccessful
        // upload ends the chain as an error.
        val imageUrl: Observable<String> = if (picked != null) {
            client.uploadFeedBackImage(hashMapOf("img" to encodeImage(picked), "user_id" to (user?._id ?: "")))
                    .map { response ->
                        if (!response.success) throw IllegalStateException("image upload failed")
                        val data: List<Any?>? = response.data
                        (data?.firstOrNull() as? Map<*, *>)?.get("url")?.toString() ?: ""
                    }
        } else {
            Observable.just("")
        }

        val application = activity?.application as SharjahApp
        val token = application.token() ?: getString(R.string.app_token)
        imageUrl.flatMap { url ->
            val jsonObject = JSONObject()
            jsonObject.put("appname", "sharjah")
            jsonObject.put("token", token)
            jsonObject.put("rating", rating)
            jsonObject.put("comment", comment)
            jsonObject.put("image", url)
            jsonObject.put("user_id", user?._id ?: "")
            jsonObject.put("name", if (user != null) "${user.first_name} ${user.last_name}".trim() else "")
            jsonObject.put("email", user?.email ?: "")
            jsonObject.put("mobile", user?.mobile ?: "")
            client.sendFeedback(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString()))
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<ShjResponse<Any>>() {
                    override fun onNext(t: ShjResponse<Any>) {
                        // The sheet may have been closed while the request ran.
                        if (view == null) return
                        showLoader(false)
                        if (t.success) {
                            val dialog = ThanksDialog.newInstance(this@FeedBackDialog, user, user?.email ?: "")
                            dialog.show(childFragmentManager, dialog.tag)
                        } else {
                            showError(getString(R.string.server_error))
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (view == null) return
                        showLoader(false)
                        showError(getString(R.string.server_error))
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * JPEG at quality 10, Base64, the same encoding the profile photo upload uses.
     */
    private fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    private fun showError(message: String) {
        requireView().findViewById<TextView>(R.id.txtFeedbackError).text = message
        requireView().findViewById<TextView>(R.id.txtFeedbackError).setTextColor(ContextCompat.getColor(requireContext(), R.color.colorError))
    }

    private fun showLoader(isShow: Boolean) {
        requireView().findViewById<FrameLayout>(R.id.btnSendFeedback).isEnabled = !isShow
        requireView().findViewById<TextView>(R.id.txtSendFeedback).visibility = if (isShow) View.GONE else View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBarFeedback).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    override fun onStart() {
        super.onStart()
        // The sheet container wraps its content instead of using its default height.
        dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet)?.layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        val view = view
        // Posted so measuredHeight is known; peeking at the full height opens the whole sheet.
        view?.post {
            val parent = view.parent as View
            val params = parent.layoutParams as CoordinatorLayout.LayoutParams
            val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
            bottomSheetBehavior.peekHeight = view.measuredHeight
            parent.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}

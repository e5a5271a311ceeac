/*
 * Bottom sheet that lets the user take a profile photo with the CameraView or pick one from the
 * gallery, preview it, and upload it. A capture and a gallery pick both store the image in
 * bitmapImage and swap groupCamera for groupPreview. The done button compresses that bitmap to
 * JPEG, Base64-encodes it and posts it with the user id read from the saved login JSON. A
 * successful reply saves the returned url under "profile_url" and dismisses the sheet, which
 * releases the camera and tells a ProfileFragment parent to refresh. The camera runs between
 * onResume and onPause, and imgCamera restarts it for a retake.
 */
package com.briraria.sia.ui.profile

import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.content.Intent
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.briraria.sia.R
import com.briraria.sia.api.ApiAuthentication
import com.briraria.sia.helper.PreferenceHelper
import com.briraria.sia.helper.PreferenceHelper.get
import com.briraria.sia.helper.PreferenceHelper.set
import com.briraria.sia.manager.ApiManager
import com.briraria.sia.model.LoginResponse
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraUtils
import com.otaliastudios.cameraview.CameraView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_profile_camera.*
import java.io.ByteArrayOutputStream

class ProfileCameraDialog : BottomSheetDialogFragment() {

    /**
     * Request code for the gallery pick; onActivityResult only acts on results that carry it.
     */
    val RESULT_GALLERY = 99
    /**
     * Holds the latest captured or picked image. It stays null until one arrives, so the done
     * button does nothing before then.
     */
    var bitmapImage: Bitmap? = null

    companion object {
        fun newInstance(profileFragment: Fragment): ProfileCameraDialog {
            // Nothing is kept of profileFragment: it shows the sheet as its child, and dismiss
            // reaches it as parentFragment.
            return ProfileCameraDialog()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_profile_camera, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        imgCapture.setOnClickListener {
            progressUpload.visibility = View.GONE
            // The listener is registered before capturePicture is called, so the picture taken by
            // that call reaches it.
            camera.addCameraListener(object : CameraListener() {
                override fun onPictureTaken(jpeg: ByteArray?) {
                    super.onPictureTaken(jpeg)
                    // The bitmap comes back through the callback. The camera is destroyed only
                    // after the preview is shown, so a retake has to go through imgCamera, which
                    // starts it again.
                    CameraUtils.decodeBitmap(jpeg) { bitmap ->
                        imgPreview.setImageBitmap(bitmap)
                        bitmapImage = bitmap
                        groupPreview.visibility = View.VISIBLE
                        groupCamera.visibility = View.GONE
                        camera.destroy()
                    }

                }
            })
            camera.capturePicture()
        }

        imgCameraFacing.setOnClickListener {
            progressUpload.visibility = View.GONE
            camera.toggleFacing()
        }

        // For a retake, bitmapImage keeps the previous image until a new one replaces it, so
        // pressing done here still uploads the old picture.
        imgCamera.setOnClickListener {
            camera.start()
            progressUpload.visibility = View.GONE
            groupPreview.visibility = View.GONE
            groupCamera.visibility = View.VISIBLE
        }

        imgGallery.setOnClickListener {
            actionPick()
        }

        // The spinner is shown only when there is an image to send. changeProfileImage hides it
        // again on both reply and error.
        imgDone.setOnClickListener {
            if (bitmapImage != null) {
                progressUpload.visibility = View.VISIBLE
                changeProfileImage(encodeImage(bitmapImage!!))
            }
        }

    }

    /**
     * The picker's answer comes back to onActivityResult under RESULT_GALLERY.
     */
    private fun actionPick() {
        startActivityForResult(
            Intent(
                Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            ), RESULT_GALLERY
        )
    }

    override fun onResume() {
        super.onResume()
        camera.start()
    }

    /**
     * Forces the sheet container to wrap its content. After the layout pass, it sets the peek
     * height to the measured height so the sheet opens at full size, and clears the container
     * background. post is needed because measuredHeight is still zero before layout.
     */
    override fun onStart() {
        super.onStart()
        dialog?.let {
            dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet).apply {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        view?.let {
            it?.post(Runnable {
                val parent = it?.parent as View
                val params = parent.layoutParams as CoordinatorLayout.LayoutParams
                val bottomSheetBehavior = params.behavior as BottomSheetBehavior<*>
                bottomSheetBehavior.peekHeight = it.measuredHeight
                parent.setBackgroundColor(Color.TRANSPARENT)
            })
        }
    }


    override fun onPause() {
        super.onPause()
        camera.stop()
    }

    /**
     * A cancelled pick or any other request code changes nothing. A Bitmap in the "data" extra is
     * used when present; otherwise the full image is loaded from the returned content uri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RESULT_GALLERY && resultCode == RESULT_OK) {
            imgPreview.setImageURI(data?.data)
            bitmapImage = data?.extras?.get("data") as? Bitmap
            if (bitmapImage == null) {
                bitmapImage =
                    MediaStore.Images.Media.getBitmap(context!!.contentResolver, data?.data)
            }
            groupPreview.visibility = View.VISIBLE
            groupCamera.visibility = View.GONE
            camera.destroy()
        }

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The map sends the image under "img" and the id under "user_id". The request runs on the io
     * scheduler and its result is handled on the main thread.
     */
    private fun changeProfileImage(encodedImage: String) {
        ApiManager.getClient(context!!, ApiAuthentication::class.java)
            .uploadImage(hashMapOf<String, String>("img" to encodedImage, "user_id" to getUserId()))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : DisposableObserver<LoginResponse>() {

                override fun onNext(resp: LoginResponse) {
                    // The view can be gone if the sheet closed mid-upload; then there is no
                    // context to store with and no sheet left to close.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressUpload).visibility =
                        View.GONE
                    // When success is false, the sheet stays open with the spinner hidden, so the
                    // user can press done again.
                    if (resp.success) {
                        PreferenceHelper.defaultPrefs(context!!)
                            .set("profile_url", resp.url)
                        dismiss()
                    }
                }

                // An error only hides the spinner. Nothing is saved and the sheet stays open.
                override fun onError(e: Throwable) {
                    if (view != null) {
                        requireView().findViewById<ProgressBar>(R.id.progressUpload).visibility =
                            View.GONE
                    }
                }

                override fun onComplete() {}
            })
    }

    /**
     * Returns an empty string when "is_login" is false or missing. Otherwise it parses the JSON
     * saved under "Login_token_detail" as a LoginResponse and takes doc._id from it.
     */
    private fun getUserId(): String {
        val preferences = PreferenceHelper.defaultPrefs(context!!)
        val isLoginUser = preferences["is_login", false]!!
        var user_id = ""
        if (isLoginUser) {
            preferences.apply {
                val response = this.get<String>("Login_token_detail", null)
                val type = object : TypeToken<LoginResponse>() {}.type
                val loginResponse = Gson().fromJson<LoginResponse>(response, type)
                user_id = loginResponse.doc._id
            }
        }
        return user_id
    }

    /**
     * A JPEG quality of 10 keeps the upload small. Base64.DEFAULT wraps the output with line
     * breaks.
     */
    private fun encodeImage(bm: Bitmap): String {
        val baos = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }

    /**
     * After super.dismiss, the camera is released through a view lookup. A ProfileFragment parent
     * then runs isUserLogin, which refreshes its list.
     */
    override fun dismiss() {
        super.dismiss()
        view!!.findViewById<CameraView>(R.id.camera).destroy()
        if (parentFragment is ProfileFragment) {
            (parentFragment as ProfileFragment).isUserLogin()
        }
    }
}

/*
 * Handles a shutter tap for a CameraFragment by asking CameraX to save a photo into a new temp
 * file, while at the same time freezing the current preview frame on screen and flashing it white.
 * Save callbacks run on PlayScoreDispatchers.CAMERA_EXECUTOR. Only the first successful photo is
 * stored in the fragment's obtainedPhotoUri and handed to cameraImportCoroutine, and any later
 * photos are ignored. A failed capture is logged and shown as a toast. If the fragment has no
 * imageCapture, a tap does nothing.
 */
package app.ui.tasks

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.R
import com.renvodor.playscore.view.CameraFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Reads the fragment's imageCapture, view model and views, and writes its obtainedPhotoUri and
 * lockedInPreviewBitmap.
 */
class CaptureClickListener(val fragment: CameraFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val imageCapture = fragment.imageCapture
        // A null imageCapture skips both the capture and the flash.
        if (imageCapture != null) {
            // Every tap gets its own temp file, which the output options point CameraX at.
            val photoFile = fragment.viewModel.repository.fileManager.newTempFile()
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
                .build()

            // These callbacks run on the camera executor rather than the main thread, which is why
            // the toast is posted with runOnUiThread.
            imageCapture.takePicture(outputOptions, PlayScoreDispatchers.CAMERA_EXECUTOR, object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(CameraFragment.TAG, "Photo capture failed: " + exc.message, exc)
                    // A fragment that is no longer attached has no activity, so only the log line
                    // is written.
                    val activity = fragment.activity ?: return
                    activity.runOnUiThread {
                        Toast.makeText(
                            activity,
                            activity.getString(R.string.toast_error, activity.getString(R.string.toast_failed_to_get_photo_from_camera)),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // CameraX may return a null savedUri for file output, so the photo file's own
                    // URI is used instead.
                    val photoUri = output.savedUri ?: Uri.fromFile(photoFile)
                    "Photo capture succeeded: " + photoUri

                    // Only the first captured photo is used
                    if (fragment.obtainedPhotoUri != null) {
                        "We already obtained a photo ${fragment.obtainedPhotoUri}, ignoring $photoUri"
                    } else {
                        // Setting this before the import starts sends any later saved photo down
                        // the ignore branch.
                        fragment.obtainedPhotoUri = photoUri
                        // requireContext throws if the fragment is not attached at this point.
                        val context = fragment.requireContext()
                        // The import is tied to the view lifecycle and is cancelled if the view is
                        // destroyed.
                        fragment.viewLifecycleOwner.lifecycleScope.launch {
                            cameraImportCoroutine(context, fragment, photoUri)
                        }
                    }
                }
            })

            // Runs on the main thread alongside the capture: the child coroutine grabs the preview
            // frame, then the screen turns white 50 ms later and clears after another 50 ms.
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                launch {
                    try {
                        // Show the current preview frame as the captured photo
                        val bitmap = fragment.view?.findViewById<PreviewView>(R.id.view_finder)!!.bitmap
                        fragment.view?.findViewById<ImageView>(R.id.captured_photo)!!.setImageBitmap(bitmap)
                        fragment.view?.findViewById<ImageView>(R.id.captured_photo)!!.visibility = View.VISIBLE
                        // Keeping the bitmap lets the fragment keep showing the frozen frame.
                        fragment.lockedInPreviewBitmap = bitmap
                    } catch (e: IllegalArgumentException) {
                        // Ignore failures to grab the preview bitmap
                    }
                }
                delay(50L)
                // Flash the screen white
                fragment.view?.findViewById<ConstraintLayout>(R.id.camera_container)!!.foreground = ColorDrawable(Color.WHITE)
                delay(50L)
                fragment.view?.findViewById<ConstraintLayout>(R.id.camera_container)!!.foreground = null
            }
        }
    }
}

/*
 * Turns a camera photo URI into either a new page of the document named by the fragment's state
 * owner or a new JPG document, and steers navigation from the outcome. The file size and the input
 * stream are fetched on the IO dispatcher, and the view model then does the import. Every failure
 * shows a toast, sets a Failed capture result under the state owner's result key and pops back if
 * this destination is still current. A low-resolution warning opens the too-small dialog for a
 * result instead, and a clean import makes the fragment navigate with the document id.
 */
package app.ui.tasks

import android.content.Context
import android.net.Uri
import android.util.Log
import android.widget.Toast
import app.gesture.ImageFormat
import app.gesture.Result2
import com.renvodor.playscore.R
import com.renvodor.playscore.model.getUriFileSize
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.navigateForResult
import com.renvodor.playscore.model.setNavigationResult
import com.renvodor.playscore.view.CameraFragment
import com.renvodor.playscore.view.CameraFragmentDirections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream

/** Coroutine that imports a photo obtained from the camera, either as a page
 *  of an existing document or as a new document.
 * @param uriResult URI of the obtained photo.
 */
suspend fun cameraImportCoroutine(
    context: Context,
    fragment: CameraFragment,
    uriResult: Uri
) {
    // The size lookup and the stream opening both run off the main thread. A null stream from the
    // resolver is turned into an IOException so it takes the same catch path as read errors, while
    // a null size is passed on as is.
    val (statBufferSize: Long?, inputStream: InputStream) = try {
        withContext(Dispatchers.IO) {
            // Shadows the context parameter, so this block uses the fragment's own context while
            // the toasts below use the parameter.
            val context = fragment.requireContext()
            val statBufSize = getUriFileSize(context, uriResult)
            val openedStream = fragment.requireContext().contentResolver.openInputStream(uriResult)
                ?: throw IOException("No input stream obtained from URI")
            Pair(statBufSize, openedStream)
        }
    } catch (e: SecurityException) {
        Log.w(CameraFragment.TAG, "Error importing image", e)
        Toast.makeText(
            context,
            fragment.getString(
                R.string.toast_error,
                fragment.getString(R.string.toast_failed_to_get_photo_from_camera)
            ),
            Toast.LENGTH_LONG
        ).show()
        // The Failed result is set whether or not this destination is still current; only the pop
        // below is guarded.
        setNavigationResult(fragment.navController!!,
            fragment.stateOwner.resultKey,
            CameraFragment.CaptureResult.Failed("Error adding JPG: $e"))
        // The user may have left this destination during the IO work, so the nav controller is used further only
        // while it is still current.
        if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
            fragment.navController!!.popBackStack()
        }
        return
    } catch (e: IOException) {
        Log.w(CameraFragment.TAG, "Error importing image", e)
        Toast.makeText(
            context,
            fragment.getString(
                R.string.toast_error,
                fragment.getString(R.string.toast_failed_to_get_photo_from_camera)
            ),
            Toast.LENGTH_LONG
        ).show()
        setNavigationResult(fragment.navController!!,
            fragment.stateOwner.resultKey,
            CameraFragment.CaptureResult.Failed("Error adding JPG: $e"))
        if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
            fragment.navController!!.popBackStack()
        }
        return
    }
    val docId = fragment.stateOwner.documentId
    if (docId != null) {
        // The page id to replace is handed to the view model unchanged, null included; what null
        // means is decided there.
        val pageId = fragment.stateOwner.pageIdToReplace
        val vm = fragment.viewModel
        // Add this as a page to the existing document.
        val addResult = vm.addJpgPageToDocument(
            inputStream,
            statBufferSize,
            docId,
            pageId
        )
        // A null result is read as the document not being writable and is reported with the
        // update-failed toast rather than the camera one.
        if (addResult == null) {
            Log.e(CameraFragment.TAG, "Error adding JPG: document $docId wasn't writeable")
            Toast.makeText(
                context,
                fragment.getString(
                    R.string.toast_error,
                    fragment.getString(R.string.toast_failed_to_update)
                ),
                Toast.LENGTH_LONG
            ).show()
            setNavigationResult(fragment.navController!!,
                fragment.stateOwner.resultKey,
                CameraFragment.CaptureResult.Failed("Error adding JPG: document $docId wasn't writeable")
            )
            if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                fragment.navController!!.popBackStack()
            }
            return
        }
        // A low-resolution page does not end with navigateWithResult: the too-small dialog is
        // opened with a handler carrying the document id and the new page id, and if the user has
        // already left this destination, nothing further happens.
        if (addResult.warningTooLowResolution) {
            // Warn the user about the problem.
            Log.w(CameraFragment.TAG, "Imported image may be too low resolution")
            if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                navigateForResult(
                    fragment.navController!!,
                    CameraFragmentDirections.actionTakePhotoTooSmall(),
                    fragment,
                    CameraFragment.ImageTooSmallDialogFragmentResultHandler(docId, addResult.newPageId)
                )
            }
            return
        }
        // Reached only when the page was added without the resolution warning.
        withContext(Dispatchers.Main) {
            fragment.navigateWithResult(docId)
        }
    } else {
        val vm = fragment.viewModel
        // Create a new document.
        val result = vm.importImage(
            inputStream,
            statBufferSize,
            ImageFormat.JPG
        )
        // The error in a Failure is only logged and put into the Failed message; no other handling
        // depends on its kind.
        when (result) {
            is Result2.Failure -> {
                val error = result.error
                Log.e(
                    CameraFragment.TAG, "Error importing image as new document " +
                            "from camera, $error"
                )
                Toast.makeText(
                    context,
                    fragment.getString(
                        R.string.toast_error,
                        fragment.getString(R.string.toast_failed_to_get_photo_from_camera)
                    ),
                    Toast.LENGTH_LONG
                ).show()
                setNavigationResult(fragment.navController!!,
                    fragment.stateOwner.resultKey,
                    CameraFragment.CaptureResult.Failed("Error importing as new document: $error")
                )
                if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                    fragment.navController!!.popBackStack()
                }
                return
            }

            is Result2.Success -> {
                val importResult = result.value
                // For a new document the dialog handler gets a null page id, unlike the add-page
                // path, which passes the id of the new page.
                if (importResult.warningTooLowResolution) {
                    Log.w(CameraFragment.TAG, "Imported image may be too low resolution")
                    if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                        navigateForResult(
                            fragment.navController!!,
                            CameraFragmentDirections.actionTakePhotoTooSmall(),
                            fragment,
                            CameraFragment.ImageTooSmallDialogFragmentResultHandler(importResult.documentModel.documentId, null)
                        )
                    }
                } else {
                    // A successful import with no warning navigates with the id of the newly
                    // created document.
                    withContext(Dispatchers.Main) {
                        fragment.navigateWithResult(importResult.documentModel.documentId)
                    }
                }
            }
        }
    }
}

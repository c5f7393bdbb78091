/*
 * Imports a document shared by URI, choosing the image, PDF or playscore path by the MIME type in
 * the navigation arguments, and then navigates to the screen that opens it. A coroutine waits for
 * the shared view model's setup, checks feature flags, runs the import on the IO dispatcher
 * through the view model and picks a destination from the result. Missing features redirect to a
 * subscription dialog, and failed imports show a toast and pop this dialog. For low-resolution
 * images, the document id is kept, and saved across recreation, until the warning dialog posts its
 * result, which then opens the document.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.navArgs
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.R
import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.FeatureModel
import com.renvodor.playscore.model.isFeatureEnabled
import com.renvodor.playscore.utils.MimeType
import com.renvodor.playscore.utils.extensions.SafeNavController
import com.renvodor.playscore.utils.extensions.findSafeNavController
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDocumentDialogFragment : DialogFragment() {

    /**
     * Scoped to the activity, so the import state and setup job are shared with the rest of the
     * activity's screens.
     */
    private val viewModel: MainActivityViewModel by activityViewModels()
    private val args by navArgs<ImportDocumentDialogFragmentArgs>()
    private val navController by lazy {
        findSafeNavController(R.id.destination_ImportDocumentDialogFragment)
    }
    // Imported image document that is opened once the too-small warning returns its result
    private var finishLaterDocumentId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restored only on recreation; a fresh dialog starts with no pending document.
        if (savedInstanceState != null) {
            finishLaterDocumentId = savedInstanceState.getString(SAVED_INSTANCE_STATE_DOCUMENT_ID)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the pending id across recreation so the too-small result handler still has a
        // document to open.
        outState.putString(SAVED_INSTANCE_STATE_DOCUMENT_ID, finishLaterDocumentId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_import_document, null)
        val uri = args.uri
        val mimetype = args.mimetype
        val title = dialogView.findViewById<TextView>(R.id.title)
        val progress = dialogView.findViewById<CircularProgressIndicator>(R.id.progress)

        title.text = getString(R.string.dialog_import_document_title)

        // The block suspends while the lifecycle is below CREATED and resumes once it reaches that
        // state.
        lifecycleScope.launchWhenCreated {
            // Setup must finish before the feature snapshot is read or any import call is made.
            viewModel.setupJob.join()
            val features = viewModel.getFeaturesSnapshotOrSuspend()
            val documentModel: DocumentModel
            // Only the image branch sets this; the PDF and playscore paths leave it false.
            var warningTooLowResolution = false

            progress.visibility = View.VISIBLE

            try {
                documentModel = when {
                    mimetype in MimeType.IMAGE_MIMETYPES -> {
                        if (features.isFeatureEnabled(FeatureModel.jpeg_import)) {
                            // The pair's first value is the imported document and its second value
                            // is the resolution warning flag.
                            handleImage(uri).also {
                                warningTooLowResolution = it.second
                            }.first
                        } else {
                            withContext(Dispatchers.Main) {
                                // Nothing is imported here; the subscription dialog gets the JPEG
                                // reason, and the return skips all navigation below.
                                navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionImportPdfOrImageWithoutSubscription(
                                        BuyASubscriptionDialogFragment.Companion.Reason.ON_IMPORT_JPEG))
                            }
                            return@launchWhenCreated
                        }
                    }
                    mimetype in MimeType.PDF_MIMETYPES -> {
                        if (features.isFeatureEnabled(FeatureModel.pdf)) {
                            handlePdf(uri)
                        } else {
                            withContext(Dispatchers.Main) {
                                navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionImportPdfOrImageWithoutSubscription(
                                        BuyASubscriptionDialogFragment.Companion.Reason.ON_IMPORT_PDF))
                            }
                            return@launchWhenCreated
                        }
                    }
                    mimetype in MimeType.PLAYSCORE_DOCUMENT_MIMETYPES -> {
                        // A null result means the playscore import failed, so the dialog shows a
                        // toast and closes instead of continuing.
                        handlePlayscoreDocument(uri) ?: run {
                            Log.i(TAG, "Failed to import playscore file: $mimetype, $uri")
                            Toast.makeText(requireContext(), R.string.toast_failed_to_import_zip_file, Toast.LENGTH_SHORT).show()
                            navController.useNavControllerIfSafe {
                                it.popBackStack()
                            }
                            return@launchWhenCreated
                        }
                    }
                    else -> {
                        // Neither catch below handles this exception, so it propagates out of the
                        // coroutine.
                        throw IllegalStateException("Unsupported mimetype $mimetype")
                    }
                }
            } catch (e: IOException) {
                Log.e(TAG, "Error importing image shared from other app", e)
                Toast.makeText(context, getString(R.string.toast_error, getString(R.string.toast_failed_to_get_document_shared_by_other)), Toast.LENGTH_LONG).show()
                navController.useNavControllerIfSafe {
                    it.popBackStack()
                }
                return@launchWhenCreated
            } catch (e: SecurityException) {
                Log.e(TAG, "Error importing image shared from other app", e)
                Toast.makeText(context, getString(R.string.toast_error, getString(R.string.toast_failed_to_get_document_shared_by_other)), Toast.LENGTH_LONG).show()
                navController.useNavControllerIfSafe {
                    it.popBackStack()
                }
                return@launchWhenCreated
            }

            progress.visibility = View.INVISIBLE
            withContext(Dispatchers.Main) {
                if (mimetype in MimeType.IMAGE_MIMETYPES) {
                    // The document is not opened yet; its id is stored, and the warning dialog's
                    // result under RESULT_TOO_SMALL triggers the open in the observer below.
                    if (warningTooLowResolution) {
                        finishLaterDocumentId = documentModel.id
                        navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionImportImageTooSmall(RESULT_TOO_SMALL))
                    } else {
                        navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionDocumentImported(documentModel.id, false, false))
                    }
                } else {
                    // Both PDF branches use !!, so they rely on a PDF import always setting the
                    // pdf config. A 3-page PDF goes to the PDF-specific destination; a 1-page PDF
                    // takes the next branch.
                    if (mimetype in MimeType.PDF_MIMETYPES && documentModel.document.config.pdf!!.totalPages > 1) {
                        navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionPdfDocumentImported(documentModel.id, true))
                    } else if (mimetype in MimeType.PDF_MIMETYPES && documentModel.document.config.pdf!!.totalPages <= 1) {
                        // The flag is updated in the view model before navigating, so the opened
                        // screen gets removePreviewOnly = true for the document.
                        viewModel.updateRemovePreviewOnlyFlag(documentModel.id)
                        navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionDocumentImported(documentModel.id, true, removePreviewOnly = true))
                    } else {
                        // Playscore documents take this branch, and the second argument comes from
                        // the document's own isPdf config.
                        navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionDocumentImported(documentModel.id, documentModel.document.config.isPdf))
                    }
                }
            }
        }

        builder.setView(dialogView)
        // The observer is tied to this fragment's lifecycle and runs when the warning dialog sends
        // a result. It navigates only after waitForDialogsToDismiss returns, and it depends on
        // finishLaterDocumentId having been set beforehand.
        navController.observeResult(RESULT_TOO_SMALL, this) {
            lifecycleScope.launch {
                navController.waitForDialogsToDismiss()
                navController.navigateIfSafe(ImportDocumentDialogFragmentDirections.actionDocumentImported(finishLaterDocumentId!!, false, false))
            }
        }
        return builder.create().apply {
            // A tap outside the dialog does not dismiss it while the import is running.
            setCanceledOnTouchOutside(false)
        }
    }

    /**
     * Runs the import on the IO dispatcher and unpacks the view model's result into the document
     * and its too-low-resolution flag.
     */
    private suspend fun handleImage(uri: Uri): Pair<DocumentModel, Boolean> {
        Log.i(TAG, "Got image file URI: $uri")

        return withContext(Dispatchers.IO) {
            viewModel.importImage(requireContext(), uri)
        }.run { Pair(documentModel, warningTooLowResolution) }
    }

    private suspend fun handlePdf(uri: Uri): DocumentModel {
        Log.i(TAG, "Got .pdf file URI: $uri")

        return withContext(Dispatchers.IO) {
            viewModel.importPdf(requireContext(), uri, true)
        }
    }

    /**
     * A null result from the view model is passed through unchanged, so the caller can treat it as
     * a failed import.
     */
    private suspend fun handlePlayscoreDocument(uri: Uri): DocumentModel? {
        Log.i(TAG, "Got .playscore file URI: $uri")
        return withContext(Dispatchers.IO) {
            viewModel.importDocument(requireContext(), uri)
        }
    }

    companion object {
        private val TAG = ImportDocumentDialogFragment::class.simpleName
        private const val SAVED_INSTANCE_STATE_DOCUMENT_ID = "DOCUMENT_ID"
        /**
         * The same key is passed to the warning dialog and used by the observer, so the two must
         * stay equal.
         */
        private const val RESULT_TOO_SMALL = "ImportDocumentDialogFragment.TOO_SMALL"
    }
}

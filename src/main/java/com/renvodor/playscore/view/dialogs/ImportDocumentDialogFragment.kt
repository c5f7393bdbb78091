/*
 * Copies a document that another app shares by URI into a temporary file, imports it as an image,
 * a PDF or an archived document, and then navigates to the imported document. onViewCreated starts
 * a coroutine once the fragment is started. The coroutine waits for the view model's setup job,
 * takes one snapshot of the enabled features and copies the URI on the IO dispatcher. It then
 * picks an import path from the mimetype's ImageFormat; on any failure it shows a toast and
 * navigates up. The two parcelable results handlers take the outcome of the too-small-image
 * warning and of the subscription dialog, wait until this dialog is current again, then navigate
 * on or up.
 */
package com.renvodor.playscore.view.dialogs

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.model.*
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import app.model.document.DocumentModel
import app.model.document.ScoreFeature
import app.model.document.DocumentRepository.ImageIoFailure as NotAnImageError
import app.model.document.DocumentRepository.InvalidPdf as NotAPdfError
import app.export.ActionDocumentImported
import app.export.ActionMultipagePdfDocumentImported
import app.export.ImportDocumentDialogFragmentArgs
import app.gesture.FileUtils
import app.gesture.ImageFormat
import app.gesture.Result2
import app.results.FragmentResult
import app.results.ResultRegistry
import app.results.ResultsFragment
import app.results.ResultsHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.parcelize.Parcelize
import java.io.File
import java.io.IOException

class ImportDocumentDialogFragment :
    ResultsFragment(R.layout.dialog_import_document, R.id.destination_ImportDocumentDialogFragment)
{
    /**
     * Supplies the uri and mimetype read in onViewCreated, and is also handed to the base class as
     * its stateOwner.
     */
    private val navArgs by navArgs<ImportDocumentDialogFragmentArgs>()
    override val stateOwner get() = navArgs

    private val viewModel: MainActivityViewModel by activityViewModels()

    /**
     * Holds only the document id; the fragment itself is not captured but is recovered from caller
     * when the result arrives.
     */
    @Parcelize
    data class ImageTooSmallDialogFragmentResultsHandler(val documentId: String): ResultsHandler, Parcelable
    {
        override fun onResult(caller: ResultRegistry, results: FragmentResult)
        {
            // The cast throws ClassCastException if a result of any other type reaches this
            // handler.
            results as ImageTooSmallDialogFragment.ImageTooSmallResult
            val importDocumentDialogFragment = caller as ImportDocumentDialogFragment
            importDocumentDialogFragment.lifecycleScope.launch {
                // wait until this dialog is the current destination again
                importDocumentDialogFragment.navController!!.awaitDestination(
                    importDocumentDialogFragment.destinationId
                )
                // When discard is false, the document is kept and opened with all three flags
                // false; when discard is true, the document that was just imported is deleted and
                // the dialog closes.
                if(!results.discard)
                {
                    importDocumentDialogFragment.navController!!.navigate(
                        ActionDocumentImported(documentId, false, false, false)
                    )
                }
                else
                {
                    importDocumentDialogFragment.viewModel.deleteDocument(documentId)
                    importDocumentDialogFragment.navController!!.navigateUp()
                }
            }
        }

    }

    /**
     * Records which importer produced the document, which later picks the navigation action.
     */
    enum class ImportDocumentType {
        IMAGE, PDF, DOCUMENT
    }

    /**
     * Needs no state because every result, whatever its content, just closes the import dialog
     * once it is current again.
     */
    @Parcelize
    object BuyASubscriptionDialogFragmentResultsHandler: ResultsHandler, Parcelable {
        override fun onResult(caller: ResultRegistry, results: FragmentResult)
        {
            val importDocumentDialogFragment = caller as ImportDocumentDialogFragment
            importDocumentDialogFragment.lifecycleScope.launch {
                // wait until this dialog is the current destination again
                importDocumentDialogFragment.navController!!.awaitDestination(
                    importDocumentDialogFragment.destinationId
                )
                importDocumentDialogFragment.navController!!.navigateUp()
            }
        }
    }

    companion object {
        @Suppress("unused")
        val TAG = ImportDocumentDialogFragment::class.simpleName

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val uri = navArgs.uri
        val mimetype = navArgs.mimetype
        val title: TextView = view.findViewById(R.id.title)
        val progress: CircularProgressIndicator = view.findViewById(R.id.progress)

        title.text = getString(R.string.dialog_import_document_title)

        // Suspends while the fragment's lifecycle is below STARTED, so the views touched here
        // exist while the work runs.
        lifecycleScope.launchWhenStarted {
            // Waits for the view model's setup job so that preferences and repository are used
            // only after it has completed.
            viewModel.setupJob.join()
            // Takes a single snapshot of the features; changes made while the import runs are not
            // seen by the checks below.
            val features = viewModel.preferences.features.first()

            // Start displaying
            progress.visibility = View.VISIBLE

            // set when an imported image turns out to be too small
            var isImageTooSmall = false

            // Navigates up only if this dialog is still on top, so it never pops a destination the
            // user has already moved to.
            fun closeThisDialogFragment() {
                if (navController!!.isCurrentDestination(destinationId)) {
                    navController!!.navigateUp()
                }
            }

            // Opens the subscription dialog for a result;
            // BuyASubscriptionDialogFragmentResultsHandler then closes this dialog.
            fun buyAUpgrade(reason: BuyASubscriptionDialogFragment.Companion.Reason) {
                if (navController!!.isCurrentDestination(destinationId)) {
                    navController!!.navigateForResult(
                        NavigationMainDirections.actionNeedSubscription(reason, null),
                        this@ImportDocumentDialogFragment,
                        BuyASubscriptionDialogFragmentResultsHandler
                    )
                }
            }

            // Bundles the three outputs of the copy step so that one withContext block can return
            // them together, or return null on failure.
            data class ImportUriResult(
                val fileSize: Long?,
                val originalFileName: String?,
                val file: File
            )

            // first things first, we need to get the file
            val importUriResult: ImportUriResult? = withContext(Dispatchers.IO) {
                try {
                    // The size is read before the stream is opened and may be null; it is passed
                    // on unchanged to importImage.
                    val fileSize = getUriSize(
                        context = requireContext(),
                        uri = uri
                    )
                    val context = requireContext()
                    // A file URI yields the last segment of its path, a content URI yields the
                    // first element returned by queryFileInfo, and any other scheme gives no name.
                    val originalFileName = when (uri.scheme) {
                        "file" -> uri.path?.let { File(it).name }
                        "content" -> queryFileInfo(context, uri)?.first
                        else -> null
                    }
                    // A null stream is turned into an IOException so that it ends up in the same
                    // catch as a failed copy.
                    val inputStream = requireContext().contentResolver.openInputStream(uri)
                        ?: throw IOException("No input stream obtained from URI")
                    // Copying to a file lets every import attempt open a fresh stream with
                    // file.inputStream(), which the unknown-mimetype path needs because it can try
                    // up to three importers in turn.
                    val file = viewModel.repository.fileManager.newTempFile()
                    FileUtils.copyToFile(inputStream, file)

                    ImportUriResult(
                        fileSize = fileSize,
                        originalFileName = originalFileName,
                        file = file
                    )
                // error (don't continue)
                } catch (e: SecurityException)
                {
                    // A SecurityException, for example when read permission on the URI is missing,
                    // is treated like an I/O failure: the result is null and the import stops.
                    null
                }
                catch (e: IOException)
                {
                    null
                }
            }

            // A failed copy shows the long "shared by other" error toast and closes the dialog
            // before any import is attempted.
            if (importUriResult == null) {
                Toast.makeText(
                    context,
                    getString(
                        R.string.toast_error,
                        getString(R.string.toast_failed_to_get_document_shared_by_other)
                    ),
                    Toast.LENGTH_LONG
                ).show()
                closeThisDialogFragment()
                return@launchWhenStarted
            }

            // now we can use this to import
            val (fileSize, originalFileName, file) = importUriResult
            // A null ImageFormat means the mimetype is not recognised, which selects the probing
            // branch below.
            val imageFormat = ImageFormat.fromMimetype(mimeType = mimetype)

            // Each branch either yields a document and type pair, which is destructured here, or
            // ends the coroutine through return@launchWhenStarted.
            val (documentModel, importDocumentType) = if(imageFormat == null)
            {
                // unknown mimetype: try image, then pdf, then document
                val importResult = withContext<Result2<Pair<DocumentModel, ImportDocumentType>, String>>(Dispatchers.IO) {
                    // Here imageFormat is null, so importImage receives no format hint.
                    when (val result = viewModel.importImage(
                        inputStream = file.inputStream(),
                        fileSize = fileSize,
                        format = imageFormat
                    )) {
                        is Result2.Success -> {
                            // Set inside the IO block and read later on the main dispatcher, after
                            // this withContext has returned.
                            isImageTooSmall = result.value.warningTooLowResolution
                            return@withContext Result2.Success(result.value.documentModel to ImportDocumentType.IMAGE)
                        }
                        // anything but "not an image" is a real error
                        is Result2.Failure ->
                            if (result.error !is NotAnImageError) return@withContext Result2.Failure(result.error.toString())
                    }
                    // Reached only when the image importer failed with ImageIoFailure; for
                    // example, a PDF sent with an unrecognised mimetype fails as an image and is
                    // then tried here.
                    when (val result = viewModel.importPdf(
                        inputStream = file.inputStream(),
                        originalFileName = originalFileName,
                        allowExternalFont = true
                    )) {
                        is Result2.Success -> return@withContext Result2.Success(result.value to ImportDocumentType.PDF)
                        // anything but "not a pdf" is a real error
                        is Result2.Failure ->
                            if (result.error !is NotAPdfError) return@withContext Result2.Failure(result.error.toString())
                    }
                    // The last attempt; whatever this importer returns is the final result of the
                    // probe.
                    when (val result = viewModel.importDocument(inputStream = file.inputStream())) {
                        is Result2.Success -> Result2.Success(result.value to ImportDocumentType.DOCUMENT)
                        is Result2.Failure -> Result2.Failure(result.error.toString())
                    }
                }

                // The failure text built above is dropped; the user sees only a generic short
                // toast.
                when (importResult) {
                    is Result2.Success -> importResult.value
                    is Result2.Failure -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.toast_failed_to_import_file,
                            Toast.LENGTH_SHORT
                        ).show()

                        closeThisDialogFragment()
                        return@launchWhenStarted
                    }
                }
            }
            // in the case that the mimetype was not supported
            else if(!ImageFormat.supportedFormats.contains(imageFormat))
            {
                // The mimetype maps to a known format, but that format is not in supportedFormats.
                Toast.makeText(
                    requireContext(),
                    R.string.toast_failed_to_import_file,
                    Toast.LENGTH_SHORT
                ).show()

                closeThisDialogFragment()
                return@launchWhenStarted
            }
            // import images if jpeg_import is allowed
            else if(ImageFormat.imageFormats.contains(imageFormat))
            {
                // Without jpeg_import, the subscription dialog is shown instead and nothing is
                // imported; the coroutine ends here.
                if (!hasFeature(features, ScoreFeature.jpeg_import)) {
                    withContext(Dispatchers.Main) {
                        buyAUpgrade(BuyASubscriptionDialogFragment.Companion.Reason.ON_IMPORT_JPEG)
                    }
                    return@launchWhenStarted
                }
                val importResult = withContext(Dispatchers.IO) {
                    viewModel.importImage(
                        inputStream = file.inputStream(),
                        fileSize = fileSize,
                        format = imageFormat
                    )
                }
                when (importResult) {
                    is Result2.Success -> {
                        // A successful import can still carry a low-resolution warning, which
                        // redirects navigation at the end.
                        isImageTooSmall = importResult.value.warningTooLowResolution
                        importResult.value.documentModel to ImportDocumentType.IMAGE
                    }
                    is Result2.Failure -> {
                        // An image that fails here gets the same long "shared by other" toast as a
                        // failed copy, not the short import-failed toast.
                        Toast.makeText(
                            context,
                            getString(R.string.toast_error,
                                getString(R.string.toast_failed_to_get_document_shared_by_other)
                            ),
                            Toast.LENGTH_LONG
                        ).show()

                        closeThisDialogFragment()
                        return@launchWhenStarted
                    }
                }
            }
            // import pdf if pdf is allowed
            else if(ImageFormat.documentFormats.contains(imageFormat))
            {
                // Without the pdf feature, the subscription dialog opens with the PDF reason and
                // the import is skipped.
                if (!hasFeature(features, ScoreFeature.pdf)) {
                    withContext(Dispatchers.Main) {
                        buyAUpgrade(BuyASubscriptionDialogFragment.Companion.Reason.ON_IMPORT_PDF)
                    }
                    return@launchWhenStarted
                }
                val pdfResult = withContext(Dispatchers.IO) {
                    viewModel.importPdf(
                        inputStream = file.inputStream(),
                        originalFileName = originalFileName,
                        allowExternalFont = true
                    )
                }
                // PDF failures get their own short toast message, separate from the generic import
                // failure.
                when (pdfResult) {
                    is Result2.Success -> pdfResult.value to ImportDocumentType.PDF
                    is Result2.Failure -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.toast_failed_to_import_pdf_file,
                            Toast.LENGTH_SHORT
                        ).show()

                        closeThisDialogFragment()
                        return@launchWhenStarted
                    }
                }
            }
            // we know that the file is a document, but it's an archive (not pdf)
            // import the document
            else if(ImageFormat.archiveFormats.contains(imageFormat))
            {
                // Archive imports go straight to importDocument, with no feature check.
                val zipResult = withContext(Dispatchers.IO) {
                    viewModel.importDocument(inputStream = file.inputStream())
                }
                when (zipResult) {
                    is Result2.Success -> zipResult.value to ImportDocumentType.DOCUMENT
                    is Result2.Failure -> {
                        Toast.makeText(
                            requireContext(),
                            R.string.toast_failed_to_import_zip_file,
                            Toast.LENGTH_SHORT
                        ).show()

                        closeThisDialogFragment()
                        return@launchWhenStarted
                    }
                }
            }
            else
            {
                // Reached only if supportedFormats contains a format that is in none of
                // imageFormats, documentFormats or archiveFormats.
                throw IllegalStateException(
                    "Logic error: We've covered all mimetypes within ${ImageFormat.supportedFormats} with the above branches"
                )
            }

            // stop displaying
            progress.visibility = View.INVISIBLE

            withContext(Dispatchers.Main) {
                // Every value of ImportDocumentType is handled, so directions is set in every case
                // except the too-small image, which leaves the block early.
                val directions = when (importDocumentType) {
                    ImportDocumentType.IMAGE -> {
                        // a too small image goes to the warning dialog first
                        if (isImageTooSmall) {
                            // The warning dialog is opened only if this dialog is still current;
                            // otherwise the imported document is kept and no navigation takes
                            // place.
                            if (navController!!.isCurrentDestination(destinationId)) {
                                navController!!.navigateForResult(
                                    NavigationMainDirections.actionImportImageTooSmall(null, false),
                                    this@ImportDocumentDialogFragment,
                                    ImageTooSmallDialogFragmentResultsHandler(documentModel.documentId)
                                )
                            }
                            // Leaves the withContext block, so the final navigate below is skipped
                            // and ImageTooSmallDialogFragmentResultsHandler takes over navigation.
                            return@withContext
                        }
                        ActionDocumentImported(documentModel.documentId, false, false, false)
                    }
                    ImportDocumentType.PDF -> {
                        // Requires importPdf to have filled the pdf config; if it is null, the !!
                        // throws NullPointerException.
                        val pdfInfo = documentModel.document.config.pdf!!
                        // For example, totalPages 3 leads to the multipage action, while
                        // totalPages 1 first updates the preview-only flag and then opens the
                        // document with flags true, true, false.
                        if (pdfInfo.totalPages > 1) {
                            ActionMultipagePdfDocumentImported(documentModel.documentId, true)
                        } else {
                            viewModel.updateRemovePreviewOnlyFlag(documentModel.documentId)
                            ActionDocumentImported(documentModel.documentId, true, true, false)
                        }
                    }
                    // The second flag comes from pdfPresent in the document's config, so an
                    // archive that contains a PDF is opened like a PDF.
                    ImportDocumentType.DOCUMENT -> ActionDocumentImported(documentModel.documentId, documentModel.document.config.pdfPresent, false, false)
                }
                // Guards against navigating away from a destination the user has already left
                // while the import was running.
                if (navController!!.isCurrentDestination(destinationId)) {
                    navController!!.navigate(directions)
                }
            }
        }
        // Runs right after the coroutine is launched, before its work completes, so touches
        // outside the dialog cannot dismiss it mid-import; back presses are controlled separately
        // by setCancelable.
        requireDialog().setCanceledOnTouchOutside(false)
    }

}

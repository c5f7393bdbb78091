/*
 * Serves as the activity-wide ViewModel that reaches the document repository, the feature
 * repository and the preference store through the Application object. Its own state is a few
 * public flags. Most document edits follow one pattern: wait for a feature snapshot, then pass a
 * config lambda to updateDocumentConfig. Imports also wait for that snapshot first. bindImage
 * renders page previews on the IO dispatcher, cancelling and then awaiting the view's previous
 * render so only one render per view finishes at a time. A setup job starts on construction, and
 * the framework cancels it if the ViewModel is cleared first.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import app.model.document.DocumentModel
import app.model.document.DocumentModel.PageSpecifier
import app.model.document.DocumentRepository
import app.model.document.DocumentRepository.ImageError
import app.model.document.DocumentRepository.PdfError
import app.model.document.DocumentRepository.ZipError
import app.model.document.FeatureRepository
import app.prefs.PreferenceStore
import app.gesture.FileUtils
import app.gesture.ImageFormat
import app.gesture.PageRenderer.RenderPageInput
import app.gesture.PageRenderer.RenderPageInput.RenderTargetInfo
import app.gesture.ImageUtils.MaxSize.MaxWidth
import app.gesture.Result2 as Result
import app.gesture.Result2.Failure
import app.gesture.Result2.Success
import app.gesture.Rotation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.io.InputStream

/**
 * ViewModel for the app's single activity: a general store of document, feature and preference
 * operations used by the screens.
 */
class MainActivityViewModel(
    val app: Application,
): AndroidViewModel(app) {

    /**
     * The three fields are typed against their names: preferences holds the FeatureRepository and
     * featureFlags holds the PreferenceStore.
     */
    val repository: DocumentRepository = PlayScoreApplication.fromApplication(app).documentModelRepository
    val preferences: FeatureRepository = PlayScoreApplication.fromApplication(app).featureModelRepository
    val featureFlags: PreferenceStore = PlayScoreApplication.fromApplication(app).appPreferences

    @Suppress("unused")
    data class ImportImageResult(val documentModel: DocumentModel, val warningTooLowResolution: Boolean)

    data class AddJpegPageToDocumentResult(val newPageId: String, val warningTooLowResolution: Boolean)

    var pendingWriteable: Boolean = false
    var pendingPreviewOnly: Boolean = false
    var navigatedToSoundFontFailure = false
    var recoveredToastShown = false

    /**
     * Launched once when the ViewModel is built, running the three repository steps in this order;
     * it is public so callers can join it before touching repository data.
     */
    val setupJob = viewModelScope.launch {
        repository.database.clearStaleData()
        repository.tidyFilesystem()
        repository.addSamples()
    }

    /**
     * Reads the crashlyticsIsEnabled preference, so the preview-only flag and that preference are
     * one stored value.
     */
    fun isPreviewOnlyEnabled() = featureFlags.crashlyticsIsEnabled.get()
    fun setPreviewOnlyFlag(value: Boolean) {
        featureFlags.crashlyticsIsEnabled.update(ReturnFlagLambda(value))
    }

    /**
     * Backed by the showHints preference, which hintsEnabled also reads and writes, so all three
     * members share one stored value.
     */
    fun isWriteableEnabled() = featureFlags.showHints.get()
    fun setWriteableFlag(value: Boolean) {
        featureFlags.showHints.update(ReturnFlagLambda(value))
    }

    /** The show-hints preference. */
    var hintsEnabled: Boolean
        get() = isWriteableEnabled()
        set(value) = setWriteableFlag(value)

    /** Lets the features fall back to the free (empty) set when the Play Store cannot be reached. */
    fun defaultToFreeMode() = preferences.allowDefaultSubscription()

    /** Suspends until the first known feature set. */
    suspend fun getFeaturesSnapshotOrSuspend() = preferences.featureFlow.filterNotNull().first()

    /**
     * Return the render input for a page, with defaults, or null if it cannot be created.
     */
    fun renderPage(
        documentModel: DocumentModel,
        pageSpecifier: PageSpecifier,
        targetWidth: Int,
        cropImage: Boolean = true,
        removeTransparency: Boolean = true,
    ): RenderPageInput? {
        // Any Failure is collapsed to null and its error is dropped, so callers cannot tell why no
        // renderable was produced.
        return when (val result = documentModel.createRenderable(
            pageSpecifier,
            RenderTargetInfo(MaxWidth(targetWidth)),
            cropImage,
            removeTransparency,
            false)
        ) {
            is Success -> result.value
            is Failure -> null
        }
    }

    suspend fun rotatePage(
        documentId: String,
        pageIndex: Int,
        rotation: Rotation
    ) {
        // Each edit waits here until the feature flow has emitted a non-null set, so it can
        // suspend indefinitely until features are known.
        val feat = getFeaturesSnapshotOrSuspend()
        repository.updateDocumentConfig(documentId, feat, RotatePageLambda(pageIndex, rotation))
    }

    /**
     * Bind an existing view to its data.
     *
     * The currently running job is cancelled and awaited by the new one, which is then published
     * through updateJob for other callers to see.
     */
    fun bindImage(
        viewCoroutineScope: CoroutineScope,
        imageView: ImageView,
        imageParams: RenderPageInput?,

        getLoadingPlaceholder: () -> Drawable?,
        getFailedPlaceholder: () -> Drawable?,
        getCurrentJob: () -> Job?,
        updateJob: (Job) -> Unit,

        showLoading: Boolean,
    ) {
        // Both placeholders are lazy, so the loading drawable is only created when showLoading is
        // true, and the failed one only on a null input or a failed render.
        val loadingPlaceholder by lazy(getLoadingPlaceholder)
        val failedPlaceholder = lazy(getFailedPlaceholder)

        if (imageParams == null) {
            // Clearing the tag means a later bind with real params never matches it and always
            // renders.
            imageView.setImageDrawable(failedPlaceholder.value)
            imageView.setTag(R.id.image_params, null)
            return
        }

        @Suppress("UNCHECKED_CAST")
        val priorImageParams = imageView.getTag(R.id.image_params) as? RenderPageInput
        // Comparison uses equals, so an equal but separate RenderPageInput also skips the render;
        // the tag is set before rendering starts, so a repeat bind during a render also returns
        // here.
        if (priorImageParams == imageParams) {
            // No effect: saves time and avoids flicker.
            return
        } else {
            // The tag stays set even if the render later fails, so rebinding the same params keeps
            // the failed placeholder instead of retrying.
            imageView.setTag(R.id.image_params, imageParams)
        }

        if (showLoading) {
            imageView.setImageDrawable(loadingPlaceholder)
        }

        val priorJob = getCurrentJob()
        // Cancel only requests a stop; the join inside the new job waits until the old one has
        // actually finished, so an older bitmap cannot overwrite a newer one.
        priorJob?.cancel()
        val job = viewCoroutineScope.launch {
            // Render on an IO thread, assign to the view on the calling scope.
            val bitmap = (withContext(Dispatchers.IO) {
                // Joining on the IO dispatcher keeps the calling scope free while the old job
                // winds down; if this job is itself cancelled meanwhile, withContext throws and
                // nothing is assigned.
                priorJob?.join()
                (repository::getPreviewBitmap)(imageParams)
            })

            if (bitmap == null) {
                imageView.setImageDrawable(failedPlaceholder.value)
                return@launch
            }

            // This call can throw IllegalStateException if the
            // Activity is not in a mode where images can be drawn.
            // Then a different Activity should be holding the caller's
            // attention, so the exception is ignored.
            try {
                imageView.setImageBitmap(bitmap)
            } catch (exception: IllegalStateException) {
                return@launch
            }
        }
        // The job is published only after launch, so getCurrentJob seen by the next bind returns
        // this job to cancel.
        updateJob(job)
    }

    suspend fun deleteDocument(documentId: String) {
        repository.deleteDocument(documentId)
    }

    /**
     * Returns updateDocumentConfig's Boolean; a false result is only reported to the caller, not
     * thrown.
     */
    suspend fun updateDynamics(documentId: String, compression: Float) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetPlayOptionsSpeedLambda(compression))
    }

    suspend fun updateMultiVoiceStaves(
        documentId: String,
        only: Boolean
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, FilterStaffOptionsLambda(only))
    }

    suspend fun updateStaffPlayOptions(documentId: String, options: List<DocumentConfig.StaffPlayOptions>) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetStaffPlayOptionsLambda(options))
    }

    suspend fun updateSuppressOptimization(
        documentId: String,
        opt: Boolean
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetReadScoreFirstFlagLambda(opt))

    }

    suspend fun updatePlayRepeats(
        documentId: String,
        playRepeats: Boolean
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetPlayOptionsFlagLambda(playRepeats))
    }

    suspend fun updateAutoDetectTransposingInstruments(
        documentId: String,
        value: Boolean,
    ) : Boolean{
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetStaffOptionsFlagLambda(value))
    }

    suspend fun updateMetadataComposer(
        documentId: String,
        composer: String?
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, RenameDocument(composer))
    }

    suspend fun updateMetadataWorkTitle(
        documentId: String,
        workTitle: String?
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, RenameDocumentOrUntitled(workTitle, this))
    }

    suspend fun updateSwing(
        documentId: String,
        swing: Boolean
    ): Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetReadScoreSecondFlagLambda(swing))
    }

    suspend fun updateRemovePreviewOnlyFlag(
        documentId: String,
    ) {
        val feat = getFeaturesSnapshotOrSuspend()
        // Unlike the Boolean-returning updates, a false result here throws IllegalStateException
        // from check.
        val result = repository.updateDocumentConfig(documentId, feat) { it.copy(previewOnly = false) }
        check (result) { "Document not found" }
    }

    suspend fun updateWriteable(documentId: String, v: Boolean) {
        val feat = getFeaturesSnapshotOrSuspend()
        val result = repository.updateDocumentConfig(documentId, feat, ToggleConfigLambda(v))
        check (result) { "Document not found" }
    }

    suspend fun getLogsZipUri(): Uri {
        val zipFile = repository.fileManager.getExportFile("log.zip")
        // Removes any earlier export so the saver writes a fresh archive; the returned Boolean is
        // ignored, so a missing file is fine.
        zipFile.delete()
        // A null fileSaver throws NullPointerException here before any Uri is built.
        PlayScoreApplication.fromApplication(app).fileSaver!!.save(zipFile)

        val packageName = app.packageName!!
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(app, "$packageName.fileprovider", zipFile)
    }

    suspend fun updatePdfQuality(documentId: String, scale: Int) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, ScalePagesLambda(scale))
    }

    suspend fun updateTempo(
        documentId: String,
        percent: Int,
    ) : Boolean {
        val feat = getFeaturesSnapshotOrSuspend()
        return repository.updateDocumentConfig(documentId, feat, SetDocumentIntLambda(percent))
    }

    suspend fun deletePage(documentId: String, pageId: String) {
        val feat = getFeaturesSnapshotOrSuspend()
        repository.deletePage(documentId, pageId, feat)
    }

    suspend fun addJpgPageToDocument(
        bytes: InputStream,
        bytesize: Long?,
        documentId: String,
        newName: String?,
    ): AddJpegPageToDocumentResult? {
        // Files under 1MB are flagged as too low in resolution.
        val warningTooLowResolution = ((bytesize?.toDouble()?.let(FileUtils::bytesToMegabytes)) ?: 1e6) < 1

        val feat = getFeaturesSnapshotOrSuspend()
        return repository.addJpgPageToDocument(
            documentId,
            bytes,
            feat,
            newName
        )?.let {
            // The warning is only returned when the repository yields a page id; a null from the
            // repository gives a null result and the warning is lost.
            AddJpegPageToDocumentResult(it, warningTooLowResolution)
        }
    }

    /**
     * Imports a provided InputStream image file to a new document.
     */
    suspend fun importImage(
        inputStream: InputStream,
        fileSize: Long?,
        format: ImageFormat?,
    ): Result<ImportImageResult, ImageError> {
        // A null format is accepted and passed on. A known non-image type throws
        // IllegalStateException instead of returning a Failure.
        if (format != null && format !in ImageFormat.imageFormats) {
            // Example: a null format passes this check, while a non-null format outside
            // imageFormats throws before any feature snapshot is awaited.
            throw IllegalStateException("Not an image mimetype: $format")
        }

        // Files under 1MB are flagged as too low in resolution.
        val warningTooLowResolution = ((fileSize?.toDouble()?.let(FileUtils::bytesToMegabytes)) ?: 1e6) < 1

        val feat = getFeaturesSnapshotOrSuspend()
        // Failure is rebuilt rather than returned as is because the success type changes from
        // DocumentModel to ImportImageResult.
        return when (val result = repository.importDocumentFromImage(inputStream, format, feat, true)) {
            is Success -> Success(ImportImageResult(result.value, warningTooLowResolution))
            is Failure -> Failure(result.error)
        }
    }

    /**
     * The annotation only declares the exception for Java callers; IO errors from the repository
     * call are not caught and propagate.
     */
    @Throws(IOException::class)
    suspend fun importDocument(
        inputStream: InputStream,
    ) : Result<DocumentModel, ZipError> {
        val f = getFeaturesSnapshotOrSuspend()
        return repository.importDocumentFromZip(inputStream, f, true)
    }

    suspend fun importPdf(
        inputStream: InputStream,
        originalFileName: String?,
        allowExternalFont: Boolean,
    ): Result<DocumentModel, PdfError> {
        val f = getFeaturesSnapshotOrSuspend()
        // Same snapshot-then-import order as the other imports; the PDF error type is returned
        // unchanged.
        return repository.importDocumentFromPdf(inputStream, originalFileName, allowExternalFont, f, true)
    }

    override fun onCleared() {
        // Only delegates; after clearing, viewModelScope is cancelled, which stops setupJob if it
        // is still running.
        super.onCleared()
    }

    /**
     * Returns the document with the given id; throws if there is none.
     */
    suspend fun getDocumentByIdSuspend(documentId: String): DocumentModel {
        // A missing document makes the !! throw NullPointerException instead of returning null.
        return repository.getDocumentSuspend(documentId)!!
    }

    companion object {
        /**
         * simpleName is a nullable String, here always the class's short name.
         */
        val TAG = MainActivityViewModel::class.simpleName
    }
}

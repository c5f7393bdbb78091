/*
 * Runs the ReadScore engine on one page of a document and stores the outcome as single-page
 * process results. Option flags come from the document's config and the allstaves feature.
 * ReadScore receives an image getter limited to the requested page and a progress notifier whose
 * abort check follows this coroutine's cancellation. An aborted run only clears the
 * page-processing flag and the progress. Otherwise the flag is cleared and either an error record
 * or the page's bars, sizes, status flags and staff count are saved. Progress and flag changes go
 * through the main thread, while result writes stay on the caller's context.
 */
package com.renvodor.playscore.work

import android.app.Application
import android.util.Log

import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.DocumentModelRepository
import com.renvodor.playscore.model.FeatureModel
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.database.SinglePageDocumentProcessResults
import com.renvodor.playscore.utils.extensions.hasFlag
import com.renvodor.playscore.utils.extensions.setFlag
import com.renvodor.playscore.work.DocumentProcessor.ImageGetterImpl
import com.renvodor.playscore.work.DocumentProcessor.ProgressNotificationImpl
import com.renvodor.playscore.work.DocumentProcessor.ResultOrError

import java.util.Date

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

import uk.co.braredor.rscore.Options
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.ex.RScoreException

private suspend fun processSinglePageWork(
    documentModel: DocumentModel,
    pageIndex: Int,
    features: Set<FeatureModel>,
    app: Application,
    documentModelRepository: DocumentModelRepository
) {
    Log.i(DocumentProcessor.TAG, "Processing single page: ${documentModel.id}, $pageIndex")
    // Each setFlag call pairs a condition with one ReadScore option flag, starting from tremolo
    // parsing.
    val optionFlags = Options.Flags.optParseTremolo.flag
        .setFlag(documentModel.document.config.autoDetectTransposingInstruments, Options.Flags.optTransposingInstruments.flag)
        // Staff limit applies unless the allstaves feature is available
        .setFlag(!features.contains(FeatureModel.allstaves), Options.Flags.optStaffLim.flag)
        .setFlag(documentModel.document.config.suppressOptimization, Options.Flags.optSuppressOptimisation.flag)
        .setFlag(documentModel.document.config.multiVoiceStaves, Options.Flags.optMIDISplitStaff.flag)
        .setFlag(documentModel.document.config.swing, Options.Flags.optMIDISwing.flag)
    // The application's label is passed to ReadScore alongside the flags.
    val options = Options(app.packageManager.getApplicationLabel(app.applicationInfo).toString(), optionFlags)
    val readScore = ReadScore(options, documentModel.directory.singlePageMidiFileLocation, documentModelRepository.temporaryFile)
    // coroutineContext can only be read from a suspend function, so it is captured here for the
    // plain abort lambda below.
    val context = coroutineContext
    val progressNotification = ProgressNotificationImpl(documentModelRepository, { !context.isActive }, documentModel.id, 1, listOf(pageIndex))
    // Only the one page index is handed over, and each page fetched advances the progress
    // notifier.
    val imageGetterImpl = ImageGetterImpl(app, documentModel, listOf(pageIndex)) { progressNotification.nextPage() }
    val processResults = try {
        // Only RScoreException is turned into an Error result; any other exception leaves this
        // function.
        ResultOrError.Result(readScore.process(imageGetterImpl.nextPageImage, progressNotification))
    }
    catch (e: RScoreException) {
        Log.e(DocumentProcessor.TAG, "Processing failed", e)
        ResultOrError.Error(DocumentProcessor.reportError(e))
    }
    val aborted = progressNotification.aborted
    val pageInfos = progressNotification.pageInfos
    val fullPageSizes = imageGetterImpl.fullPageSizes
    val processedPageSizes = imageGetterImpl.processedPageSizes

    Log.v(DocumentProcessor.TAG, """Got results for processing single page $pageIndex of ${documentModel.id}:
            |results: $processResults
            |aborted: $aborted
            |pageInfos: $pageInfos
            |fullPageSizes: $fullPageSizes
            |processedPageSizes: $processedPageSizes
        """.trimMargin())
    // Cleanup is posted to the main handler rather than done with withContext, because withContext
    // would throw on entry once the coroutine is cancelled.
    if (aborted) {
        Log.i(DocumentProcessor.TAG, "Process was aborted")
        PlayScoreDispatchers.MAIN_HANDLER.post {
            documentModelRepository.clearPageProcessingFlag(documentModel.id)
            documentModelRepository.updateDocumentProcessingProgress(documentModel.id, progress = null)
        }
        return
    }
    // The processing flag is cleared for both success and error before any results are stored.
    withContext(Dispatchers.Main) {
        documentModelRepository.clearPageProcessingFlag(documentModel.id)
    }
    // A result that is neither Result nor Error returns without storing anything or resetting
    // progress.
    if (processResults !is ResultOrError.Result) {
        if (processResults is ResultOrError.Error) {
            Log.e(DocumentProcessor.TAG, "Failed to process single page: ${pageIndex} of ${documentModel.id}, ${processResults.errorCode}")
            // The error record keeps the engine version, option flags and error code, with no page
            // results.
            val singlePageDocumentProcessResults = SinglePageDocumentProcessResults(
                id = documentModel.id,
                timestamp = Date(),
                readScoreInfo = DocumentConfig.ReadScoreInfo(DocumentProcessor.versionToDocumentVersion(ReadScore.getVersion()), Date(), optionFlags),
                errorCode = processResults.errorCode,
                pageNumber = pageIndex,
                pageProcessResults = null,
            )
            documentModelRepository.updateSinglePageDocumentProcessResults(singlePageDocumentProcessResults)
            withContext(Dispatchers.Main) {
                documentModelRepository.updateDocumentProcessingProgress(documentModel.id, progress = null)
            }
        }
        return
    }
    val barsInfo = processResults.results.barsInfo
    val staffCount = processResults.results.staffCount
    Log.i(DocumentProcessor.TAG, "Successfully processed single page: ${pageIndex} of ${documentModel.id}")
    withContext(Dispatchers.Main) {
        // Progress is reported as finished for one page before the results are written, then reset
        // to null afterwards.
        documentModelRepository.updateDocumentProcessingProgress(documentModel.id, DocumentModelRepository.Progress.finished(1))
    }
    // The size and info maps are keyed by page index, and the `!!` throws if the getter or
    // notifier never recorded this page. The staff count is kept only when the page's status bits
    // include RSCORE_MUSIC. For example, a page without that bit stores 0 whatever staffCount
    // says.
    val singlePageDocumentProcessResults = SinglePageDocumentProcessResults(
        id = documentModel.id,
        timestamp = Date(),
        readScoreInfo = DocumentConfig.ReadScoreInfo(DocumentProcessor.versionToDocumentVersion(ReadScore.getVersion()), Date(), optionFlags),
        errorCode = 0,
        pageNumber = pageIndex,
        pageProcessResults = DocumentProcessResults.PageProcessResults(
            bars = DocumentProcessor.barInfoToDocumentBars(barsInfo),
            errorCode = 0,
            fullPageSize = fullPageSizes[pageIndex]!!,
            processedPageSize = processedPageSizes[pageIndex]!!,
            statusFlags = pageInfos[pageIndex]!!.status_bits,
            staffCount = if (pageInfos[pageIndex]!!.status_bits.hasFlag(DocumentConfig.Page.StatusFlags.RSCORE_MUSIC.flag)) staffCount else 0,
        )
    )
    documentModelRepository.updateSinglePageDocumentProcessResults(singlePageDocumentProcessResults)
    withContext(Dispatchers.Main) {
        documentModelRepository.updateDocumentProcessingProgress(documentModel.id, progress = null)
    }
}

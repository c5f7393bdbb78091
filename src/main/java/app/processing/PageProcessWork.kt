/*
 * Processes one page of a document with ReadScore and records the outcome. Option flags are built
 * from the document config and the requested features. The page image is fetched, then processed
 * with progress reported through a ProgressNotifier. After a cancellation check, either a success
 * record with bar data, page size and status bits or a failure record with an error code is
 * inserted into the database.
 */
package app.processing

import android.app.Application
import app.database.migration.SinglePageDocumentProcessResults
import app.model.document.DocumentModel
import app.model.document.DocumentRepository
import app.model.document.ScoreFeature
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.isFlagSet
import com.renvodor.playscore.work.SinglePageProgressNotificationCheck
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.runBlocking
import uk.co.braredor.rscore.Options
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.ex.RScoreException

/**
 * Process a single page of a document
 *
 *
 * Dispatch progress updates via `processor`. Write results to the database. Abort
 * if the coroutine is no longer active.
 *
 * @param document  document to process
 * @param pageIndex page to process
 * @param onlyPart  score features to process
 * @param context   application, used for the processor options and the page images
 * @param processor receives progress updates and stores the results
 */
suspend fun pageProcessWork(
    document: DocumentModel,
    pageIndex: Int,
    onlyPart: Set<ScoreFeature>,
    context: Application,
    processor: DocumentRepository) {
    val scope = coroutineContext
    val documentId = document.documentId
    val config = document.document.config

    // Tremolo parsing is always on; the remaining flags are OR-ed in one by one from the config
    // and features.
    var optimiseFlags: Int = Options.Flags.optParseTremolo.flag
    if (config.autoDetectTransposingInstruments) {
        optimiseFlags = optimiseFlags or Options.Flags.optTransposingInstruments.flag
    }
    // The staff limit applies unless every staff was requested.
    if (!onlyPart.contains(ScoreFeature.allstaves)) {
        optimiseFlags = optimiseFlags or Options.Flags.optStaffLim.flag
    }
    if (config.suppressOptimization) {
        optimiseFlags = optimiseFlags or Options.Flags.optSuppressOptimisation.flag
    }
    if (config.multiVoiceStaves) {
        optimiseFlags = optimiseFlags or Options.Flags.optMIDISplitStaff.flag
    }
    if (config.swing) {
        optimiseFlags = optimiseFlags or Options.Flags.optMIDISwing.flag
    }
    val enzoOptions = Options(
        context.packageManager.getApplicationLabel(context.applicationInfo).toString(),
        optimiseFlags)
    // Writes MIDI to the document's single-page location and gets a fresh temp file from the
    // repository's file manager.
    val enzoProcessor =
        ReadScore(enzoOptions, document.directory.singlePageMidiFileLocation, processor.fileManager.newTempFile())

    // Notifies the caller, via `processor`, of progress made
    val progressNotifier =
        DocumentProcessor.ProgressNotifier(processor, SinglePageProgressNotificationCheck(scope), documentId,
                                           1, listOf(pageIndex))

    // Provides access to the document's bitmap images
    var processedWithoutImageError = false
    val imageGetter =
        DocumentProcessor.ImageGetterImpl(context,
            document,
            listOf(pageIndex),
            {
                // Called on an image error: this sets the flag and aborts the notifier, so
                // processing stops early and the result becomes a failure.
                processedWithoutImageError = true
                progressNotifier.aborted = true
            })

    // Execute processing; get result.
    val result = try {
        // Get the page image
        val images = runBlocking { imageGetter.getNextPageImage() }

        // Process
        val results = enzoProcessor.process(images, progressNotifier)

        // Image error may have prevented us from processing all the pages
        if (!processedWithoutImageError)
            DocumentProcessor.ProcessResult.Success(results)
        else
            DocumentProcessor.ProcessResult.Failure(4)
    }
        catch (e: RScoreException) {
            DocumentProcessor.ProcessResult.Failure(
                DocumentProcessor.toErrorCode(e)
            )
        }

    // Propagate cancellations
    scope.ensureActive()

    // Extract results
    val pageInfos = progressNotifier.pageStatuses
    val processedPageSizes = imageGetter.pageSizes
    """Got results for processing single page $pageIndex of ${document.documentId}:
            |results: $result
            |pageInfos: $pageInfos
            |processedPageSizes: $processedPageSizes
        """.trimMargin()

    // Write results to DB.
    if (result is DocumentProcessor.ProcessResult.Success) {
        val barsInfo = result.results.barsInfo
        val staffCount = result.results.staffCount

        // Progress is set to its end state before the results are stored.
        processor.setProgress(documentId, DocumentRepository.Progress(0, 100, 1))
        val pageId = pageIndex
        val barProcResults =
            DocumentProcessor.convertBars(barsInfo)
        val version = ReadScore.getVersion()

        val docProcSingleResults = app.database.migration.SinglePageDocumentProcessResults(documentId,
                Date(),
                DocumentConfig.ReadScoreInfo(DocumentConfig.ReadScoreInfo.Version(version.hi, version.lo),
                    Date(),
                    optimiseFlags),
                0,
                pageId,
                DocumentProcessResults.PageProcessResults(
                    barProcResults,
                    0,
                    processedPageSizes[pageIndex]!!,
                    pageInfos[pageIndex]!!.status_bits,
                    if (isFlagSet(pageInfos[pageIndex]!!.status_bits, 1)) staffCount else 0
                )
            )
        processor.database.insertSinglePageResults(docProcSingleResults)
    } else if (result is DocumentProcessor.ProcessResult.Failure) {
        val version = ReadScore.getVersion()
        // A failure record carries the error code and null page results, together with the same
        // version and flags as a success record.
        val docError = SinglePageDocumentProcessResults(
            documentId,
            Date(),
            DocumentConfig.ReadScoreInfo(DocumentConfig.ReadScoreInfo.Version(version.hi, version.lo),
                Date(),
                optimiseFlags),
            result.errorCode,
            pageIndex,
            null
        )
        processor.database.insertSinglePageResults(docError)
    }
}

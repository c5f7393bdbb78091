/*
 * Runs score recognition on a document's selected pages and stores the outcome in the database.
 * Options built from the document config and staff filter go into the recognizer. The recognizer
 * pulls page images through an image getter and reports page status through a progress notifier,
 * and both objects are read for their collected data once processing returns. A success stores
 * bars, sizes and status for each page, while a failure stores only an error code. A failure
 * reported by the image getter turns an otherwise completed run into a failure.
 */
package app.processing

import android.app.Application
import android.util.Log
import app.model.document.DocumentModel
import app.model.document.DocumentRepository
import app.model.document.ScoreFeature
import app.database.migration.FullDocumentProcessResults
import com.renvodor.playscore.utils.extensions.hasFlag
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.work.ProgressNotificationCheck
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import uk.co.braredor.rscore.Options
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.ex.RScoreException

suspend fun processDocumentWork(
    document: DocumentModel,
    pageNumbers: List<Int>,
    staffFilter: Set<ScoreFeature>,
    application: Application,
    processor: DocumentRepository
) {
    Log.d(DocumentProcessor.TAG, "Processing document: id=${document.documentId}")

    // Counts one step beyond the selected pages; for example, 3 pages give 4 steps, and the
    // success branch reports a final step index of 3.
    val totalPages = pageNumbers.size + 1

    // Tremolo parsing is always enabled, and staff limiting is enabled only when the filter lacks
    // allstaves. The other flags follow config booleans, and the combined value is saved with the
    // results.
    val readScoreOptions: Int = Options.Flags.optParseTremolo.flag or
            (if (document.document.config.autoDetectTransposingInstruments)
                Options.Flags.optTransposingInstruments.flag else 0) or
            (if (!staffFilter.contains(ScoreFeature.allstaves))
                Options.Flags.optStaffLim.flag else 0) or
            (if (document.document.config.suppressOptimization)
                Options.Flags.optSuppressOptimisation.flag else 0) or
            (if (document.document.config.multiVoiceStaves)
                Options.Flags.optMIDISplitStaff.flag else 0) or
            (if (document.document.config.swing)
                Options.Flags.optMIDISwing.flag else 0)

    val readScore: ReadScore =
        ReadScore(
            Options(
                application.packageManager.getApplicationLabel(
                    application.applicationInfo
                ).toString(),
                readScoreOptions
            ),
            document.directory.midiFileLocation,
            document.directory.musicXmlFileLocation
        )

    // Captured once so that the notification check and the later ensureActive both refer to the
    // same job.
    val coroutineContext = coroutineContext
    val progressNotifier = DocumentProcessor.ProgressNotifier(processor, ProgressNotificationCheck(coroutineContext), document.documentId, totalPages, pageNumbers)
    // Set by the image getter's failure callback, which also marks the notifier aborted, and read
    // after process returns.
    var imageGetterFailedFlagHack = false
    val imageGetter = DocumentProcessor.ImageGetterImpl(application, document, pageNumbers, {
        imageGetterFailedFlagHack = true
        progressNotifier.aborted = true
    })

    val results: DocumentProcessor.ProcessResult = try {
        val res = readScore.process(imageGetter, progressNotifier)
        // Even when process returns results, a failure flagged by the image getter is recorded as
        // failure code 4.
        if (!imageGetterFailedFlagHack) {
            DocumentProcessor.ProcessResult.Success(res)
        } else {
            // Error code for processing aborted by the image getter
            DocumentProcessor.ProcessResult.Failure(4)
        }
    } catch (e: RScoreException) {
        // Only RScoreException is mapped to an error code; any other exception escapes without
        // saving anything.
        DocumentProcessor.ProcessResult.Failure(DocumentProcessor.toErrorCode(e))
    }
    // Throws if the coroutine was cancelled during processing, so a cancelled run saves no
    // results.
    coroutineContext.ensureActive()

    val pageInfos = progressNotifier.pageStatuses
    val processedPageSizes = imageGetter.pageSizes

    Log.d(DocumentProcessor.TAG, """Got results for processing document ${document.documentId}:
                |results: $results
                |pageInfos: $pageInfos
                |processedPageSizes: $processedPageSizes
            """.trimMargin())

    when (results) {
        is DocumentProcessor.ProcessResult.Success -> {
            val barsInfo = results.results.barsInfo
            val staffCount = results.results.staffCount

            Log.d(DocumentProcessor.TAG, "Successfully processed document: id=${document.documentId}")

            // Marks the last step as 100 percent before the results are saved.
            processor.setProgress(document.documentId, DocumentRepository.Progress(totalPages - 1, 100, totalPages))

            val bars = DocumentProcessor.convertBars(barsInfo)

            // Pages are keyed by real page number, but bars are matched by position in
            // pageNumbers; for example, with [2, 5], page 5 gets the bars whose page is 1. Every
            // selected page must have entries in pageInfos and processedPageSizes, or !! throws.
            // The staff count is kept only when status bit 1 is set and is otherwise 0.
            processor.database.saveProcessResults(
                FullDocumentProcessResults(
                    document.documentId,
                    Date(),
                    DocumentConfig.ReadScoreInfo(
                        ReadScore.getVersion().let { DocumentConfig.ReadScoreInfo.Version(it.hi, it.lo) },
                        Date(),
                        readScoreOptions
                    ),
                    0,
                    pageNumbers.toList().withIndex().associate { (index, page) -> page to pageInfos[page]!!.let { pageInfo ->
                        DocumentProcessResults.PageProcessResults(bars.filter { bar -> bar.page == index },
                            0,
                            processedPageSizes[page]!!,
                            pageInfo.status_bits,
                            staffCount.takeIf { pageInfo.status_bits.hasFlag(1) } ?: 0)
                    } }
                )
            )
        }
        is DocumentProcessor.ProcessResult.Failure -> {
            // Failure saves the same timestamps, version and options as success, but with the
            // error code and an empty page map.
            processor.database.saveProcessResults(
                FullDocumentProcessResults(
                    document.documentId,
                    Date(),
                    DocumentConfig.ReadScoreInfo(
                        ReadScore.getVersion().let { DocumentConfig.ReadScoreInfo.Version(it.hi, it.lo) },
                        Date(),
                        readScoreOptions
                    ),
                    results.errorCode,
                    emptyMap()
                )
            )
        }
    }
}

/*
 * Runs one ReadScore recognition pass over the chosen pages of a document and stores the outcome
 * in the repository. process builds option flags from the document config and feature set, then
 * wires a progress notifier and an image getter that share one progress count, and calls
 * ReadScore.process. Afterwards it reads the abort state, page infos and page sizes gathered by
 * those two helpers. An abort only clears processing state; a result or an RScoreException becomes
 * a FullDocumentProcessResults record. Repository state calls are made on the main thread, through
 * MAIN_HANDLER or withContext(Dispatchers.Main).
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
import com.renvodor.playscore.model.database.FullDocumentProcessResults
import com.renvodor.playscore.utils.extensions.hasFlag
import java.util.Date
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import uk.co.braredor.rscore.Options
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.ex.RScoreException

/**
 * Each instance carries the inputs for a single run, and process is its only method.
 */
internal class DocumentProcessorProcessDocumentWork1(
  private val documentModel: DocumentModel,
  private val documentPageIndices: List<Int>,
  private val features: Set<FeatureModel>,
  private val app: Application,
  private val documentModelRepository: DocumentModelRepository
) {
  /**
   * Processes the document with ReadScore and stores the results
   */
  suspend fun process() {
    Log.i(DocumentProcessor.TAG, "Processing document: ${documentModel.id}")

    // One cycle per page plus one more, so three pages give 4 cycles; the same total is passed to
    // Progress.finished later.
    val totalCycles = documentPageIndices.size + 1

    // Adds the given flag when the condition holds
    fun Int.applyOptionFlag(enabled: Boolean, flag: Int): Int =
      if (enabled) this or flag else this

    // Tremolo parsing is always set and each other flag is ORed in when its condition holds; with
    // every config switch false and allstaves present, the flags equal optParseTremolo alone.
    // optStaffLim is added only when allstaves is absent.
    val optionFlags = Options.Flags.optParseTremolo.flag
      .applyOptionFlag(
        documentModel.document.config.autoDetectTransposingInstruments,
        Options.Flags.optTransposingInstruments.flag
      )
      .applyOptionFlag(
        !features.contains(FeatureModel.allstaves),
        Options.Flags.optStaffLim.flag
      )
      .applyOptionFlag(
        documentModel.document.config.suppressOptimization,
        Options.Flags.optSuppressOptimisation.flag
      )
      .applyOptionFlag(
        documentModel.document.config.multiVoiceStaves,
        Options.Flags.optMIDISplitStaff.flag
      )
      .applyOptionFlag(
        documentModel.document.config.swing,
        Options.Flags.optMIDISwing.flag
      )

    val options = Options(
      app.packageManager.getApplicationLabel(app.applicationInfo).toString(),
      optionFlags
    )

    val readScore = ReadScore(
      options,
      documentModel.directory.midiFileLocation,
      documentModel.directory.musicXmlFileLocation
    )

    // Captured here so the notifier's callback can read whether the calling coroutine is still
    // active while ReadScore runs.
    val context = coroutineContext

    val progressNotification = DocumentProcessor.ProgressNotificationImpl(
      documentModelRepository,
      { context.isActive },
      documentModel.id,
      totalCycles,
      documentPageIndices
    )

    // Each call of the callback passed here increments the notifier's progress, so fetching page
    // images drives the progress count.
    val imageGetter = DocumentProcessor.ImageGetterImpl(
      app,
      documentModel,
      documentPageIndices,
      { progressNotification.incrementProgress() }
    )

    // Every path that follows a caught or successful run unregisters this: the abort path through
    // the handler, the others inside withContext.
    documentModelRepository.registerDocumentProcessing(documentModel.id)

    // Only RScoreException is turned into an Error value; any other exception leaves process from
    // here.
    val resultOrError = try {
      DocumentProcessor.ResultOrError.Result(
        readScore.process(
          imageGetter,
          progressNotification
        )
      )
    }
    catch (e: RScoreException) {
      Log.e(DocumentProcessor.TAG, "Processing failed", e)
      DocumentProcessor.ResultOrError.Error(
        DocumentProcessor.reportError(e)
      )
    }

    // These values are read after process returns, as filled in by the two helpers during the run.
    val aborted = progressNotification.aborted

    val pageInfos = progressNotification.pageInfos

    val fullPageSizes = imageGetter.fullPageSizes
    val processedPageSizes = imageGetter.processedPageSizes

    Log.v(DocumentProcessor.TAG, """Got results for processing document ${documentModel.id}:
                |results: $resultOrError
                |aborted: $aborted
                |pageInfos: $pageInfos
                |fullPageSizes: $fullPageSizes
                |processedPageSizes: $processedPageSizes
            """.trimMargin())

    if (aborted) {
      Log.i(DocumentProcessor.TAG, "Process was aborted")
      // Posted rather than awaited, so process returns before this cleanup runs; progress is reset
      // to null and no results are stored.
      PlayScoreDispatchers.MAIN_HANDLER.post {
        documentModelRepository.unregisterDocumentProcessing(documentModel.id)
        documentModelRepository.clearPageProcessingFlag(documentModel.id)
        documentModelRepository.updateDocumentProcessingProgress(documentModel.id, null)
      }
      return
    }

    // Both remaining branches clear the registration and page flag before any results are written.
    withContext(Dispatchers.Main) {
      documentModelRepository.unregisterDocumentProcessing(documentModel.id)
      documentModelRepository.clearPageProcessingFlag(documentModel.id)
    }

    when(resultOrError) {
      is DocumentProcessor.ResultOrError.Result -> {
        val barsInfo = resultOrError.results.barsInfo
        val staffCount = resultOrError.results.staffCount
        Log.i(DocumentProcessor.TAG, "Successfully processed document: ${documentModel.id}")

        // Progress is shown as finished while results are built and stored, then reset to null at
        // the end of this branch.
        withContext(Dispatchers.Main) {
          documentModelRepository.updateDocumentProcessingProgress(
            documentModel.id, DocumentModelRepository.Progress.finished(totalCycles))
        }

        val documentBars = DocumentProcessor.barInfoToDocumentBars(barsInfo)

        val processDate = Date()

        // processDate and the date here come from separate Date() calls, so they can differ
        // slightly.
        val readScoreInfo = DocumentConfig.ReadScoreInfo(
          DocumentProcessor.versionToDocumentVersion(ReadScore.getVersion()),
          Date(),
          optionFlags
        )

        val pageResults = mutableMapOf<Int, DocumentProcessResults.PageProcessResults>()
        // index is the position in documentPageIndices and pageIndex the document page; bars are
        // matched by position, so for indices [2, 5] bars with page 1 go to page 5. The !! calls
        // throw if a helper recorded nothing for a requested page.
        documentPageIndices.forEachIndexed { index, pageIndex ->
          val pageInfo = pageInfos[pageIndex]!!
          val fullSize = fullPageSizes[pageIndex]!!
          val processedSize = processedPageSizes[pageIndex]!!
          val pageBars = documentBars.filter { it.page == index }

          // The staff count is stored only for pages whose status bits carry RSCORE_MUSIC; every
          // other page gets 0.
          val pageResult = DocumentProcessResults.PageProcessResults(
            pageBars,
            0,
            fullSize,
            processedSize,
            pageInfo.status_bits,
            if (pageInfo.status_bits.hasFlag(DocumentConfig.Page.StatusFlags.RSCORE_MUSIC.flag)) {
              staffCount
            }
            else {
              0
            }
          )

          pageResults[pageIndex] = pageResult
        }

        // The fourth argument takes 0 here, in the slot where the Error branch passes errorCode.
        val documentResults = FullDocumentProcessResults(
          documentModel.id,
          processDate,
          readScoreInfo,
          0,
          pageResults
        )

        documentModelRepository
          .updateFullDocumentProcessResults(documentResults)

        withContext(Dispatchers.Main) {
          documentModelRepository.updateDocumentProcessingProgress(documentModel.id, null)
        }
      }
      is DocumentProcessor.ResultOrError.Error -> {
        Log.e(DocumentProcessor.TAG, "Failed to process document: ${documentModel.id}, ${resultOrError.errorCode}")

        val processDate = Date()

        val readScoreInfo = DocumentConfig.ReadScoreInfo(
          DocumentProcessor.versionToDocumentVersion(ReadScore.getVersion()),
          Date(),
          optionFlags
        )

        // No page results are kept on error, and unlike the success branch the progress stays at
        // finished instead of being reset to null.
        val pageResults = mapOf<Int, DocumentProcessResults.PageProcessResults>()

        val documentResults = FullDocumentProcessResults(
          documentModel.id,
          processDate,
          readScoreInfo,
          resultOrError.errorCode,
          pageResults
        )

        documentModelRepository
          .updateFullDocumentProcessResults(documentResults)

        withContext(Dispatchers.Main) {
          documentModelRepository
            .updateDocumentProcessingProgress(
              documentModel.id,
              DocumentModelRepository.Progress.finished(totalCycles)
            )
        }

      }
    }
  }
}

/*
 * Runs score-processing work for documents strictly one task at a time. processDocument and
 * processSinglePage each build a suspend work block and hand it to enqueue on the main thread.
 * enqueue wraps the block in a lazily started job and queues it for the single consumer started in
 * init. Each document has at most one pending full-document task and one single-page task; a newer
 * request of the same kind cancels the older one. The work renders pages through ImageGetterImpl,
 * reports progress and cancellation through ProgressNotificationImpl, and writes statuses and
 * results into the document config on the main thread. compareDocumentsForRequiringProcessing
 * decides whether a config change needs a full run, a one-page run or none.
 */
package com.renvodor.playscore.work

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import android.util.Size
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.DocumentModelRepository
import com.renvodor.playscore.model.FeatureModel
import com.renvodor.playscore.model.database.DocumentConfig
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.sendBlocking
import uk.co.braredor.rscore.BarInfo
import uk.co.braredor.rscore.BitmapImage
import uk.co.braredor.rscore.ImageGetter
import uk.co.braredor.rscore.ProgressNotification
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.Status
import uk.co.braredor.rscore.Version
import uk.co.braredor.rscore.ex.ConvertFailedException
import uk.co.braredor.rscore.ex.FileOpenFailedException
import uk.co.braredor.rscore.ex.FunctionNotImplementedException
import uk.co.braredor.rscore.ex.OutOfMemoryException
import uk.co.braredor.rscore.ex.RScoreException
import uk.co.braredor.rscore.ex.ReentrantFailureException
import uk.co.braredor.rscore.ex.TooManyStaffsException
import uk.co.braredor.rscore.ex.UnknownException
import uk.co.braredor.rscore.ex.UnlicensedFunctionError

object DocumentProcessor {
    private val TAG = DocumentProcessor::class.simpleName

    /**
     * SupervisorJob keeps a failing task from cancelling the scope, so the queue consumer and
     * later tasks keep running.
     */
    private val coroutineScope =
        CoroutineScope(SupervisorJob())

    /**
     * Holds any number of waiting tasks, so sendBlocking in enqueue never blocks the calling
     * thread.
     */
    private val processingQueue =
        Channel<ProcessingTask>(Channel.UNLIMITED)

    /**
     * Latest full-document task per document id; enqueue replaces entries, and cancelTask or the
     * consumer's cleanup removes them.
     */
    private val documentProcessingTasks =
        mutableMapOf<String, ProcessingTask>()

    /**
     * Latest single-page task per document id, whatever the page, so a request for page 3 cancels
     * a pending page 1 request of the same document.
     */
    private val singlePageProcessingTasks =
        mutableMapOf<String, ProcessingTask>()

    init {
        // Run the queued tasks one at a time, in the order they were queued
        coroutineScope.launch(PlayScoreDispatchers.DOCUMENT_PROCESSING_DISPATCHER) {
            // Iterating the channel suspends while the queue is empty and resumes when enqueue
            // sends a task.
            for (task in processingQueue) {
                Log.i(TAG, "Picking next processing job off of the queue: ${task.documentId} ${if (task.pageIndex != null) "(page " + task.pageIndex + ")" else "(full)"}")
                // Jobs are created LAZY, so nothing runs until started here; join waits for
                // completion or cancellation, which keeps at most one task running. A job
                // cancelled while still queued finishes at once here.
                task.job.start()
                task.job.join()
                Log.i(TAG, "Job complete: ${task.documentId} ${if (task.pageIndex != null) "(page " + task.pageIndex + ")" else "(full)"} (cancelled: ${task.job.isCancelled})")
                // Cleanup runs on the main thread, where enqueue also reads and writes the maps.
                withContext(Dispatchers.Main) {
                    // Clean up, only if this is still the same task
                    if (task.pageIndex != null) {
                        // The identity check leaves a newer task for the same document in place so
                        // it can still be cancelled.
                        if (singlePageProcessingTasks[task.documentId] === task) {
                            singlePageProcessingTasks.remove(task.documentId)
                        }
                    } else {
                        if (documentProcessingTasks[task.documentId] === task) {
                            documentProcessingTasks.remove(task.documentId)
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects the main thread, as both callers use. Full-document tasks (pageIndex null) and
     * single-page tasks of the same document never cancel each other.
     */
    internal fun enqueue(
        documentModelRepository: DocumentModelRepository,
        documentId: String,
        pageIndex: Int?,
        function: suspend () -> Unit
    ) {
        Log.i(TAG, "enqueueTask($documentId, $pageIndex)")
        // If there's already a conflicting job, then cancel it
        if (pageIndex != null) {
            singlePageProcessingTasks.remove(documentId)?.let {
                Log.i(TAG, "cancelling old job $documentId (page ${it.pageIndex})")
                it.job.cancel()
            }
        } else {
            documentProcessingTasks.remove(documentId)?.let {
                Log.i(TAG, "cancelling old job $documentId (full)")
                it.job.cancel()
            }
        }
        // LAZY start keeps the work from running before the consumer reaches it in queue order.
        val coroutineJob =
            coroutineScope.launch(PlayScoreDispatchers.DOCUMENT_PROCESSING_DISPATCHER, CoroutineStart.LAZY) {
                function()
            }
        val task = ProcessingTask(documentId, pageIndex, coroutineJob)
        // Progress is reset to cycle 0 of 1 while the task waits in the queue.
        documentModelRepository.updateDocumentProcessingProgress(documentId,
            DocumentModelRepository.Progress(0, 0, 1)
        )
        // The cleanup also runs on the main thread, so it cannot run between this send and the map
        // write below; the entry is always in place before the identity check sees it.
        processingQueue.sendBlocking(task)
        if (pageIndex != null) {
            singlePageProcessingTasks[documentId] = task
        } else {
            documentProcessingTasks[documentId] = task
        }
    }

    /**
     * Removing the entries makes the consumer's identity check skip cleanup. A running task stops
     * only once its work sees the cancellation through ProgressNotificationImpl.progress.
     */
    fun cancelTask(documentId: String) {
        Log.i(TAG, "cancelTask($documentId)")
        singlePageProcessingTasks.remove(documentId)?.let { task ->
            Log.i(TAG, "cancelling job $documentId (page ${task.pageIndex})")
            task.job.cancel()
        }
        documentProcessingTasks.remove(documentId)?.let { task ->
            Log.i(TAG, "cancelling job $documentId (full)")
            task.job.cancel()
        }
    }

    /**
     * Cancel a task immediately and wait for the document processor to finish
     * before returning.
     */
    suspend fun cancelTaskAndJoin(documentId: String) {
        Log.i(TAG, "cancelTaskAndJoin($documentId)")
        withContext(Dispatchers.Main) {
            // Both tasks are read before cancelTask removes them, so they can still be joined
            // afterwards.
            val singlePageTask = singlePageProcessingTasks[documentId]
            val documentTask = documentProcessingTasks[documentId]
            cancelTask(documentId)
            // join returns only after the running library call has returned, possibly after a
            // progress callback returned false.
            singlePageTask?.job?.join()
            documentTask?.job?.join()
        }
    }

    suspend fun processSinglePage(app: Application, documentModel: DocumentModel, features: Set<FeatureModel>, pageIndex: Int) {
        val documentModelRepository = PlayScoreApplication.toPlayScoreApplication(app).documentModelRepository
        Log.d(TAG, "processSinglePage(${documentModel.id}, $pageIndex)")
        // Job is the lazy job enqueue created, so its isCancelled state reaches the progress
        // callbacks; one page gives a total cycle count of 1.
        var work: suspend () -> Unit = {
            val job = coroutineContext[Job]
            val documentPageIndices = listOf(pageIndex)
            val progressNotification = ProgressNotificationImpl(documentModelRepository, { job?.isCancelled == true }, documentModel.id, documentPageIndices.size, documentPageIndices)
            val imageGetter = ImageGetterImpl(app, documentModel, documentPageIndices) { progressNotification.abort() }
            val licensedFunctions = Utilities.getLicensedFunctions(documentModelRepository)
            val resultOrError = Utilities.callProcess(
                documentModel.model, documentModel.document, imageGetter, licensedFunctions, progressNotification
            ).second
            // A preemptive abort is not a failure, so nothing is recorded for it
            if (!progressNotification.aborted) {
                // The block passed to updateDocumentConfig returns a Boolean: on success, true
                // only if saveResultToFiles returns 0; on error, always true.
                withContext(Dispatchers.Main) {
                    documentModelRepository.updateDocumentConfig(documentModel.id) {
                        when (resultOrError) {
                            is ResultOrError.Result -> {
                                documentModel.document.config.readScoreInfo.pageInfos.putAll(progressNotification.pageInfos)
                                Utilities.saveResultToFiles(app, documentModel.id, documentPageIndices, features, resultOrError.results) == 0
                            }
                            is ResultOrError.Error -> {
                                Log.e(TAG, "readScore error ${resultOrError.errorCode}: ${documentModel.id} $pageIndex")
                                // Only the requested page is marked as failed.
                                documentModel.document.config.applyResult(app, pageIndex, DocumentProcessingUnknownFailure(pageIndex))
                                true
                            }
                        }
                    }
                }
            }
        }
        // enqueue must run on the main thread, where the task maps are touched.
        withContext(Dispatchers.Main) {
            enqueue(documentModelRepository, documentModel.id, pageIndex, work)
        }
    }

    /**
     * @param documentModel The document to process.
     * @param documentPageIndices The index of the document's pages to process
     */
    suspend fun processDocument(app: Application, documentModel: DocumentModel, features: Set<FeatureModel>, documentPageIndices: List<Int> = (0 until documentModel.document.config.numPages).toList()) {
        val documentModelRepository = PlayScoreApplication.toPlayScoreApplication(app).documentModelRepository
        Log.d(TAG, "processDocument(${documentModel.id})")
        // With the default indices every page 0 until numPages is processed; a document with 0
        // pages gives an empty list and a total cycle count of 0.
        var work: suspend () -> Unit = {
            val job = coroutineContext[Job]
            val progressNotification = ProgressNotificationImpl(documentModelRepository, { job?.isCancelled == true }, documentModel.id, documentPageIndices.size, documentPageIndices)
            val imageGetter = ImageGetterImpl(app, documentModel, documentPageIndices) { progressNotification.abort() }
            val licensedFunctions = Utilities.getLicensedFunctions(documentModelRepository)
            val resultOrError = Utilities.callProcess(
                documentModel.model, documentModel.document, imageGetter, licensedFunctions, progressNotification
            ).second
            // A preemptive abort is not a failure, so nothing is recorded for it
            if (!progressNotification.aborted) {
                withContext(Dispatchers.Main) {
                    documentModelRepository.updateDocumentConfig(documentModel.id) {
                        when (resultOrError) {
                            is ResultOrError.Result -> {
                                documentModel.document.config.readScoreInfo.pageInfos.putAll(progressNotification.pageInfos)
                                Utilities.saveResultToFiles(app, documentModel.id, documentPageIndices, features, resultOrError.results) == 0
                            }
                            is ResultOrError.Error -> {
                                Log.e(TAG, "readScore error ${resultOrError.errorCode}: ${documentModel.id}")
                                // An error marks every requested page as failed, not only the page
                                // that failed.
                                documentPageIndices.forEach {
                                    documentModel.document.config.applyResult(app, it, DocumentProcessingUnknownFailure(it))
                                }
                                true
                            }
                        }
                    }
                }
            }
        }
        // Passing null makes this a full-document task: it cancels the previous full task for the
        // document but not a pending single-page task.
        withContext(Dispatchers.Main) {
            enqueue(documentModelRepository, documentModel.id, null, work)
        }
    }

    /**
     * Logs the error and returns its error code; errors that point to a
     * programming or licensing problem are thrown as [IllegalStateException].
     */
    internal fun reportError(err: RScoreException): Int {
        // Only OutOfMemoryException, ConvertFailedException and TooManyStaffsException reach the
        // return; every other case throws from error().
        when (err) {
            is UnlicensedFunctionError -> error("readScore.process unlicensed")
            is OutOfMemoryException -> Log.e(TAG, "readScore.process out of memory")
            is FileOpenFailedException -> error("readScore.process file open failed")
            is ConvertFailedException -> Log.e(TAG, "readScore.process failed")
            is TooManyStaffsException -> Log.e(TAG, "readScore.process too many staffs")
            is FunctionNotImplementedException -> error("readScore.process no func")
            is ReentrantFailureException -> error("readScore.process reentrant")
            is UnknownException -> error("readScore.process unknown error")
            else -> error("readScore.process *really* unknown error")
        }
        return err.errorCode
    }

    /**
     * Barlines keep base x, base y and height; cantus_offset_percent becomes a fraction, so 25
     * becomes 0.25.
     */
    internal fun barInfoToDocumentBars(barInfos: List<BarInfo>): List<DocumentConfig.Page.DocumentBar> =
        barInfos.map { info ->
            DocumentConfig.Page.DocumentBar(
                DocumentConfig.Page.DocumentBar.DocumentBarline(info.leftBarline.base.x, info.leftBarline.base.y, info.leftBarline.height),
                DocumentConfig.Page.DocumentBar.DocumentBarline(info.rightBarline.base.x, info.rightBarline.base.y, info.rightBarline.height),
                info.startBeat,
                info.numBeats,
                info.page,
                info.cantus_offset_percent / 100.0f,
                info.flags
            )
        }

    /**
     * Copies the hi and lo parts unchanged.
     */
    internal fun versionToDocumentVersion(version: Version): DocumentConfig.ReadScoreInfo.Version =
        DocumentConfig.ReadScoreInfo.Version(version.hi, version.lo)

    /**
     * Returns null when nothing that affects processing changed. NeedsProcessing(null) means
     * process the whole document; NeedsProcessing(i) means only document page i. A missing old
     * config always gives a full run.
     */
    fun compareDocumentsForRequiringProcessing(oldDocument: DocumentConfig?, newDocument: DocumentConfig): NeedsProcessing? {
        Log.v(TAG, "compareDocumentsForRequiringProcessing($oldDocument, $newDocument)")
        if (oldDocument == null) {
            return NeedsProcessing(null)
        }
        // A difference in any of these five settings forces a full run, whatever happened to the
        // pages.
        if (oldDocument.pdfPageWidth == newDocument.pdfPageWidth &&
            oldDocument.multiVoiceStaves == newDocument.multiVoiceStaves &&
            oldDocument.autoDetectTransposingInstruments == newDocument.autoDetectTransposingInstruments &&
            oldDocument.suppressOptimization == newDocument.suppressOptimization &&
            oldDocument.swing == newDocument.swing
        ) {
            if (oldDocument.pages != newDocument.pages) {
                // Only multi-page JPEG documents can get a one-page run; any other page change
                // gives a full run.
                return if (newDocument.isJpeg && newDocument.numPages > 1) {
                    // First look for a single appended page, then for a single replaced page
                    var page = newDocument.pages.lastOrNull()?.takeIf { oldDocument.pages == newDocument.pages - it }
                    if (page == null) {
                        // Replaced case: old [A,B,C], new [A,X,C]; at i=1, old minus B is [A,C]
                        // and new minus X is [A,C], so X is chosen. A swap such as [A,B] to [B,A]
                        // matches at no index and gives a full run.
                        for ((i, candidate) in newDocument.pages.withIndex()) {
                            if (i < oldDocument.pages.size &&
                                oldDocument.pages - oldDocument.pages[i] == newDocument.pages - candidate
                            ) {
                                page = candidate
                                break
                            }
                        }
                    }
                    if (page != null) {
                        Log.d(TAG, "Single JPEG page was added/replaced")
                        // The result is the index of the chosen page in the new list, e.g. 2 for
                        // appended C or 1 for X.
                        NeedsProcessing(newDocument.pages.indexOf(page))
                    } else {
                        Log.d(TAG, "JPEG and pages were changed, but not exactly one added/replaced")
                        NeedsProcessing(null)
                    }
                } else {
                    Log.d(TAG, "Pages were changed")
                    NeedsProcessing(null)
                }
            }
            Log.v(TAG, "no reprocessing required")
            // Reached only when settings and page lists are both equal.
            return null
        }
        Log.d(TAG, "A setting was changed")
        return NeedsProcessing(null)
    }

    /**
     * pageIndex null marks a full-document task; job is the lazy job the consumer starts.
     */
    class ProcessingTask(val documentId: String, val pageIndex: Int?, val job: Job)

    /**
     * Supplies page images to the library one per call, in documentPageIndices order, and records
     * each page's size before and after cropping.
     */
    class ImageGetterImpl(
        private val app: Application,
        private val document: DocumentModel,
        private val documentPageIndices: List<Int>,
        private val abortCallback: () -> Unit
    ) : ImageGetter {
        /**
         * Cursor into documentPageIndices. It is never reset, so each instance serves one
         * processing run.
         */
        private var i = 0

        /**
         * Rendered size before cropping and masking, keyed by document page index.
         */
        val fullPageSizes = mutableMapOf<Int, DocumentConfig.Page.PageSize>()

        /**
         * Size after cropBlockAndMaskBitmapForPage, keyed by document page index.
         */
        val processedPageSizes = mutableMapOf<Int, DocumentConfig.Page.PageSize>()

        /**
         * runBlocking lets this synchronous interface method run the rendering code, blocking the
         * caller's thread until the page is ready. Past the last index it returns
         * EmptyBitmapImageImpl as the end marker.
         */
        override fun getNextPageImage(): BitmapImage = runBlocking<BitmapImage> {
            if (i >= documentPageIndices.size) {
                Log.d(TAG, "Reached last page")
                return@runBlocking EmptyBitmapImageImpl
            }
            val pageIndex = documentPageIndices[i++]
            val bitmap = try {
                document.renderPage(app, pageIndex)
            } catch (e: OutOfMemoryError) {
                Log.e(TAG, "Out of memory", e)
                throw e
            }
            // A failed render sets the abort flag through the callback, so the work records
            // nothing for this run.
            if (bitmap == null) {
                abortCallback()
                return@runBlocking EmptyBitmapImageImpl
            }
            fullPageSizes[pageIndex] = DocumentConfig.Page.PageSize(bitmap.width, bitmap.height)
            val processedBitmap = document.cropAndMaskBitmapForPage(pageIndex, bitmap)
            // The original is recycled only when cropping produced a new bitmap; recycling the
            // returned one would break the image handed to the library.
            if (bitmap !== processedBitmap) {
                bitmap.recycle()
            }
            processedPageSizes[pageIndex] = DocumentConfig.Page.PageSize(processedBitmap.width, processedBitmap.height)
            BitmapImageImpl(processedBitmap)
        }
    }

    /**
     * Receives the library's callbacks. Their pageIndex is a position in documentPageIndices and
     * is mapped to the document page: with indices [4,7], callback index 1 means page 7.
     */
    class ProgressNotificationImpl(
        private val documentModelRepository: DocumentModelRepository,
        private val isCancelled: () -> Boolean,
        private val documentId: String,
        private val totalCycles: Int,
        private val documentPageIndices: List<Int>
    ) : ProgressNotification {
        /**
         * Set by abort() or by a cancelled job during progress; the work blocks skip all result
         * handling when it is true.
         */
        var aborted = false
            private set

        /**
         * Per-page status keyed by document page index, copied into the config's pageInfos only on
         * success.
         */
        val pageInfos = mutableMapOf<Int, Status>()

        fun abort() {
            aborted = true
        }

        override fun progress(progress: Float, cycle: Int): Boolean {
            Log.v(TAG, "progress($progress, $cycle)")
            // Returning false is the only way a cancelled job reaches the running library call.
            if (isCancelled()) {
                Log.d(TAG, "Processing was aborted: $documentId")
                aborted = true
                return false
            }
            // Posted to the main handler; a progress of 0.42 is stored as 42 percent for the
            // reported cycle.
            PlayScoreDispatchers.MAIN_HANDLER.post {
                documentModelRepository.updateDocumentProcessingProgress(
                    documentId,
                    DocumentModelRepository.Progress(cycle, (progress * 100).toInt(), totalCycles)
                )
            }
            return true
        }

        override fun willStartProcessingPage(pageIndex: Int) {
            Log.v(TAG, "willStartProcessingPage($pageIndex)")
            val documentPageIndex = documentPageIndices[pageIndex]
            documentModelRepository.setPageProcessingFlag(documentId, documentPageIndex)
        }

        override fun hasFinishedProcessingPage(pageIndex: Int, size: Size, status: Status) {
            Log.v(TAG, "hasFinishedProcessingPage($pageIndex, $size, $status)")
            val documentPageIndex = documentPageIndices[pageIndex]
            // The flag is cleared per document, not per page, since only one page is processed at
            // a time.
            documentModelRepository.clearPageProcessingFlag(documentId)
            pageInfos[documentPageIndex] = status
        }
    }

    /**
     * End marker with zero width, height and row bytes and no pixel data; the single 1×1 bitmap is
     * shared by every use.
     */
    object EmptyBitmapImageImpl : BitmapImage {
        private val fakeBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        override fun getBitmap(): Bitmap = fakeBitmap

        override fun getUprightBitmap(): Bitmap = fakeBitmap

        override fun getOrientation(): ReadScore.Orientation = ReadScore.Orientation.ROT0

        override fun getHeight(): Int = 0

        override fun getImageData(): IntArray = IntArray(0)

        override fun getRowBytes(): Int = 0

        override fun getWidth(): Int = 0
    }

    /**
     * Wraps a bitmap that is already upright, so the orientation is always ROT0.
     */
    class BitmapImageImpl(private val theBitmap: Bitmap) : BitmapImage {
        override fun getBitmap(): Bitmap = theBitmap

        override fun getUprightBitmap(): Bitmap = getBitmap()

        /**
         * Each call allocates a new array of width × height ARGB ints with a row stride equal to
         * width; a 2000×3000 page needs 6,000,000 ints, about 24 MB.
         */
        override fun getImageData(): IntArray {
            val bitmap = getBitmap()
            Log.i(TAG, "Trying to get the pixels from bitmap $bitmap, ${bitmap.width} ${bitmap.height}")
            val pixels = try {
                IntArray(bitmap.width * bitmap.height)
            } catch (e: OutOfMemoryError) {
                Log.e(TAG, "We ran out of memory", e)
                throw e
            }
            Log.d(TAG, "Successfully allocated buffer")
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            return pixels
        }

        override fun getWidth(): Int = getBitmap().width

        override fun getHeight(): Int = getBitmap().height

        override fun getRowBytes(): Int = getBitmap().rowBytes

        override fun getOrientation(): ReadScore.Orientation = ReadScore.Orientation.ROT0
    }

    /**
     * Outcome taken from the second component of Utilities.callProcess: results on success, or the
     * numeric error code.
     */
    sealed class ResultOrError {
        data class Result(val results: uk.co.braredor.rscore.Result) : ResultOrError()

        data class Error(val errorCode: Int) : ResultOrError()
    }

    /**
     * Holds a document page index when only one added or replaced JPEG page needs processing; null
     * means process every page.
     */
    data class NeedsProcessing(val singleJpegPageAdded: Int?)
}

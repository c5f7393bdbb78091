/*
 * Queues score-processing work per document and runs the queued jobs one at a time on a processing
 * dispatcher. It also adapts rendered pages and progress callbacks to the native recognition
 * library's interfaces. processDocument and processSinglePage switch to the main thread and call
 * enqueueTask, which cancels the earlier job of the same kind, creates a lazy coroutine, resets
 * progress and sends the job to an unbounded channel. A single consumer coroutine starts and joins
 * each job in order, then clears its map entry on the main thread. The two job maps are shared
 * state, and every shown access happens on the main thread.
 */
package app.processing

import android.app.Application
import android.graphics.Bitmap
import android.util.Size
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import app.model.document.DocumentModel
import app.model.document.DocumentRepository
import app.model.document.PutInMap
import app.model.document.ScoreFeature
import com.renvodor.playscore.PlayScoreDispatchers
import app.gesture.PageRenderer
import uk.co.braredor.rscore.BarInfo
import uk.co.braredor.rscore.BitmapImage
import uk.co.braredor.rscore.ImageGetter
import uk.co.braredor.rscore.ProgressNotification
import uk.co.braredor.rscore.ReadScore
import uk.co.braredor.rscore.Status
import uk.co.braredor.rscore.ex.ConvertFailedException
import uk.co.braredor.rscore.ex.FileOpenFailedException
import uk.co.braredor.rscore.ex.FunctionNotImplementedException
import uk.co.braredor.rscore.ex.OutOfMemoryException
import uk.co.braredor.rscore.ex.RScoreException
import uk.co.braredor.rscore.ex.ReentrantFailureException
import uk.co.braredor.rscore.ex.TooManyStaffsException
import uk.co.braredor.rscore.ex.UnknownException
import uk.co.braredor.rscore.ex.UnlicensedFunctionError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object DocumentProcessor {
    val TAG = DocumentProcessor::class.simpleName

    sealed class ProcessResult {
        data class Failure(val errorCode: Int) : ProcessResult()
        data class Success(val results: uk.co.braredor.rscore.Result) : ProcessResult()
    }

    /**
     * With a SupervisorJob, a failing job does not cancel the scope, so the queue consumer and
     * later jobs keep running.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * Holds any number of waiting jobs, so trySendBlocking() in enqueueTask never blocks the
     * calling main thread, which the consumer needs after each job.
     */
    private val jobQueue = Channel<PageJob>(Channel.UNLIMITED)

    /**
     * A null page marks a whole-document job. The page value is only used to choose which map the
     * job belongs to.
     */
    class PageJob(
        val documentId: String,
        val page: Int?,
        val job: Job,
    )

    /**
     * Each map holds at most one pending or running job per document id, and a newer enqueue
     * replaces the older entry. Both maps are plain mutable maps, so every shown read and write
     * goes through Dispatchers.Main.
     */
    val wholeDocumentJobs = mutableMapOf<String, PageJob>()
    val pageJobs = mutableMapOf<String, PageJob>()

    init {
        // Consume the "queue" channel, running one job at a time
        scope.launch(PlayScoreDispatchers.DOCUMENT_PROCESSING_DISPATCHER) {
            // The loop suspends until a job arrives. Because the next job starts only after join
            // returns, jobs run strictly in send order. A lazy job that was cancelled before its
            // turn completes at once, so start and join return immediately and the job is skipped.
            for (pageJob in jobQueue) {
                pageJob.job.start()
                pageJob.job.join()
                withContext(Dispatchers.Main) {
                    if (pageJob.page != null) {
                        // The two-argument remove deletes the entry only if it is still this exact
                        // PageJob. For example, if document "d" was re-enqueued while this job
                        // ran, the newer entry stays in place.
                        pageJobs.remove(pageJob.documentId, pageJob)
                    } else {
                        wholeDocumentJobs.remove(pageJob.documentId, pageJob)
                    }
                }
            }
        }
    }

    /**
     * Wraps an Android bitmap as the library's BitmapImage. It reports ROT0 orientation and
     * returns the same bitmap as its upright form.
     */
    class BitmapWrapper(private val theBitmap: Bitmap) : BitmapImage {
        override fun getBitmap(): Bitmap = theBitmap
        override fun getWidth(): Int = theBitmap.width
        override fun getHeight(): Int = theBitmap.height
        override fun getRowBytes(): Int = theBitmap.rowBytes

        //  FIXME: Return actual orientation
        override fun getOrientation(): ReadScore.Orientation = ReadScore.Orientation.ROT0
        override fun getUprightBitmap(): Bitmap = theBitmap

        /**
         * Each call allocates a new row-major ARGB array with a stride equal to the width. For
         * example, a 100×50 bitmap gives 5000 ints.
         */
        override fun getImageData(): IntArray {
            val pixels = IntArray(theBitmap.width * theBitmap.height)
            theBitmap.getPixels(pixels, 0, theBitmap.width, 0, 0, theBitmap.width, theBitmap.height)
            return pixels
        }
    }

    // Placeholder image handed to the native side when no page image is available.
    object EmptyBitmapImage : BitmapImage {
        /**
         * getBitmap returns one shared 1×1 bitmap, while every size getter reports 0 and
         * getImageData is empty.
         */
        private val EMPTY_BITMAP = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)

        override fun getBitmap(): Bitmap = EMPTY_BITMAP
        override fun getOrientation(): ReadScore.Orientation = ReadScore.Orientation.ROT0
        override fun getUprightBitmap(): Bitmap = EMPTY_BITMAP
        override fun getHeight(): Int = 0
        override fun getImageData(): IntArray = IntArray(0)
        override fun getRowBytes(): Int = 0
        override fun getWidth(): Int = 0
    }

    /**
     * Serves the pages in documentPageIndices order, one per call, using nextIndex as a cursor
     * that is never reset, so one instance serves a single pass. pageSizes maps a document page
     * index to the pixel size of its rendered bitmap.
     */
    class ImageGetterImpl(
        private val app: Application,
        private val document: DocumentModel,
        private val documentPageIndices: List<Int>,
        private val failedToProduceImageCallback: () -> Unit,
    ) : ImageGetter {
        private var nextIndex = 0
        val pageSizes = mutableMapOf<Int, DocumentConfig.Page.PageSize>()

        // Called from the native code, so the image loading is run blocking.
        override fun getNextPageImage(): BitmapImage = runBlocking {
            // Once the list is used up, every later call returns the placeholder image.
            if (nextIndex >= documentPageIndices.size) {
                return@runBlocking EmptyBitmapImage
            }
            // The cursor advances before rendering, so a page that fails is skipped rather than
            // retried. For example, with indices [2, 5], the first call renders page 2 and leaves
            // nextIndex at 1.
            val pageIndex = documentPageIndices[nextIndex++]

            val request = try {
                document.createRenderable(
                    DocumentModel.PageSpecifier.Index(pageIndex),
                    PageRenderer.RenderPageInput.RenderTargetInfo(null),
                    true,
                    true,
                    true,
                ).getOrThrow()
            } catch (e: Exception) {
                // A failure in either the request or the render step still returns an image, so
                // the native caller gets one result per call.
                failedToProduceImageCallback()
                return@runBlocking EmptyBitmapImage
            }

            val bitmap = try {
                PageRenderer(app).renderPage(request).getOrThrow()
            } catch (e: Exception) {
                failedToProduceImageCallback()
                return@runBlocking EmptyBitmapImage
            }

            // Only pages that rendered successfully get an entry, recorded in bitmap pixels as
            // floats.
            pageSizes[pageIndex] = DocumentConfig.Page.PageSize(bitmap.width.toFloat(), bitmap.height.toFloat())
            BitmapWrapper(bitmap)
        }
    }

    /**
     * Maps each BarInfo one-to-one and keeps their order, so an empty input gives an empty list.
     * The percentage offset becomes a fraction: 25 becomes 0.25.
     */
    fun convertBars(barsInfo: List<BarInfo>): List<DocumentConfig.Page.DocumentBar> {
        val bars = barsInfo.map { barInfo ->
            val leftEdge = barInfo.leftBarline.let { bl ->
                DocumentConfig.Page.DocumentBar.DocumentBarline(bl.base.x.toFloat(), bl.base.y.toFloat(), bl.height.toFloat())
            }
            val rightEdge = barInfo.rightBarline.let { bl ->
                DocumentConfig.Page.DocumentBar.DocumentBarline(bl.base.x.toFloat(), bl.base.y.toFloat(), bl.height.toFloat())
            }
            DocumentConfig.Page.DocumentBar(
                leftBarline = leftEdge,
                rightBarline = rightEdge,
                startBeat = barInfo.startBeat,
                numBeats = barInfo.numBeats,
                page = barInfo.page,
                playStartFraction = barInfo.cantus_offset_percent / 100.0f,
                flags = barInfo.flags,
            )
        }
        return bars
    }

    /**
     * Compared by value. singleJpegPageAdded holds the index in the new page list of the single
     * page found to differ, or null when no such page was identified.
     */
    class NeedsProcessing(val singleJpegPageAdded: Int?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as NeedsProcessing

            return singleJpegPageAdded == other.singleJpegPageAdded
        }

        override fun hashCode(): Int {
            // In Kotlin, hashCode on a null value gives 0, so NeedsProcessing(null) hashes to 0.
            return singleJpegPageAdded.hashCode()
        }

        override fun toString(): String {
            return "NeedsProcessing(singleJpegPageAdded=$singleJpegPageAdded)"
        }
    }

    /**
     * Must run on the main thread because it mutates the job maps. Both shown callers wrap it in
     * withContext(Dispatchers.Main).
     */
    private fun enqueueTask(documentRepository: DocumentRepository, documentId: String, pageIndex: Int?, taskFun: suspend () -> Unit) {
        if (pageIndex != null) {
            // Only an earlier job of the same kind is cancelled, so a page job never cancels a
            // whole-document job, and the reverse also holds.
            pageJobs.remove(documentId)?.job?.cancel()
        } else {
            wholeDocumentJobs.remove(documentId)?.job?.cancel()
        }

        // Started by the queue consumer
        val task = scope.launch(PlayScoreDispatchers.DOCUMENT_PROCESSING_DISPATCHER, start = CoroutineStart.LAZY) {
            enqueueJob(taskFun, documentId, pageIndex, documentRepository)
        }

        // Reset the progress before the job is queued.
        documentRepository.setProgress(documentId, DocumentRepository.Progress(0, 0, 1))

        // Runs however the task ends, whether by success, failure or cancellation, including
        // cancellation before it ever started.
        task.invokeOnCompletion {
            documentRepository.setProgress(documentId, null)
        }

        val pageJob = PageJob(documentId, pageIndex, task)
        // The channel is unbounded, so the send does not wait for the consumer; its result is not
        // checked.
        jobQueue.trySendBlocking(pageJob)

        if (pageIndex != null) {
            pageJobs[documentId] = pageJob
        } else {
            wholeDocumentJobs[documentId] = pageJob
        }
    }

    /**
     * Only the out-of-memory, convert-failed and too-many-staffs exceptions produce a code. Every
     * other type ends in an IllegalStateException.
     */
    fun toErrorCode(e: RScoreException): Int {
        when (e) {
            is UnlicensedFunctionError -> throw IllegalStateException("readScore.process unlicensed")
            is OutOfMemoryException, is ConvertFailedException, is TooManyStaffsException -> return e.errorCode
            is FileOpenFailedException -> throw IllegalStateException("readScore.process file open failed")
            is FunctionNotImplementedException -> throw IllegalStateException("readScore.process no func")
            is ReentrantFailureException -> throw IllegalStateException("readScore.process reentrant")
            is UnknownException -> throw IllegalStateException("readScore.process unknown error")
            else -> throw IllegalStateException("readScore.process *really* unknown error")
        }
    }

    /**
     * Native callbacks pass positions within documentPageIndices, which this class turns into
     * document page indices. For example, with indices [3, 7], position 1 means page 7. Setting
     * aborted makes later progress calls return false.
     */
    class ProgressNotifier(
        private val documentModelRepository: DocumentRepository,
        private val isCancelled: () -> Boolean,
        private val documentId: String,
        private val pageCount: Int,
        private val documentPageIndices: List<Int>,
    ) : ProgressNotification {
        val pageStatuses = mutableMapOf<Int, Status>()
        var aborted = false

        override fun hasFinishedProcessingPage(pageIndex: Int, bitmapSize: Size, status: Status) {
            val documentPageIndex = documentPageIndices[pageIndex]
            pageStatuses[documentPageIndex] = status
        }

        // Returning false tells the native side to stop processing.
        override fun progress(progress: Float, pagesCompleted: Int): Boolean {
            return if (!isCancelled() && !aborted) {
                documentModelRepository.setProgress(
                    documentId, DocumentRepository.Progress(
                        pagesCompleted,
                        (progress * 100).toInt(),
                        pageCount,
                    )
                )
                true
            } else {
                false
            }
        }

        override fun willStartProcessingPage(pageIndex: Int) {
            val documentPageIndex = documentPageIndices[pageIndex]
            // Records in preferences, under this document id, the page about to be processed.
            documentModelRepository.preferences.documentProcessingPages.update(PutInMap(documentId, documentPageIndex))
        }
    }

    /**
     * By default every page is listed: a pageCount of 3 gives [0, 1, 2]. The function returns once
     * the work is queued, not when it finishes.
     */
    suspend fun processDocument(
        application: Application,
        document: DocumentModel,
        enabledFilters: Set<ScoreFeature>,
        pageIndices: List<Int> = (0 until document.document.config.pageCount).toList(),
    ) {
        val documentRepository = PlayScoreApplication.from(application).documentModelRepository

        val work: suspend () -> Unit = {
            processDocumentWork(document, pageIndices, enabledFilters, application, documentRepository)
        }

        withContext(Dispatchers.Main) {
            enqueueTask(documentRepository, document.documentId, null, work)
        }
    }

    /**
     * Queued as a page job, so it replaces only an earlier single-page job for the same document.
     */
    suspend fun processSinglePage(
        application: Application,
        document: DocumentModel,
        pageIndex: Int,
        enabledFilters: Set<ScoreFeature>,
    ) {
        val documentRepository = PlayScoreApplication.from(application).documentModelRepository

        val work: suspend () -> Unit = {
            pageProcessWork(document, pageIndex, enabledFilters, application, documentRepository)
        }

        withContext(Dispatchers.Main) {
            enqueueTask(documentRepository, document.documentId, pageIndex, work)
        }
    }

    /**
     * Returns null when no reprocessing is needed. A missing old config or any change among the
     * five compared settings gives NeedsProcessing(null). With equal settings, equal pages give
     * null, and changed pages lead to the single-page search below.
     */
    fun compareDocumentsForRequiringProcessing(oldDocument: DocumentConfig?, newDocument: DocumentConfig): NeedsProcessing? {
        if (oldDocument == null) {
            return NeedsProcessing(null)
        }
        if (oldDocument.pdfPageWidth == newDocument.pdfPageWidth &&
            oldDocument.multiVoiceStaves == newDocument.multiVoiceStaves &&
            oldDocument.autoDetectTransposingInstruments == newDocument.autoDetectTransposingInstruments &&
            oldDocument.suppressOptimization == newDocument.suppressOptimization &&
            oldDocument.swing == newDocument.swing
        ) {
            if (oldDocument.pages != newDocument.pages) {
                // If a PDF is present, or the document has only one page, any page change gives
                // NeedsProcessing(null).
                return if (newDocument.pdfAbsent && newDocument.pageCount > 1) {
                    // First look for a single appended page, then for a single replaced page
                    var page = newDocument.pages.lastOrNull()?.takeIf { oldDocument.pages == newDocument.pages - it }
                    if (page == null) {
                        // For example, old [A, B, C] and new [A, X, C]: at i = 1, old minus B and
                        // new minus X are both [A, C], so X is picked. The size check keeps
                        // oldDocument.pages[i] in range.
                        for ((i, candidate) in newDocument.pages.withIndex()) {
                            if (i < oldDocument.pages.size &&
                                oldDocument.pages - oldDocument.pages[i] == newDocument.pages - candidate
                            ) {
                                page = candidate
                                break
                            }
                        }
                    }
                    // indexOf gives the first index equal to the found page. When nothing matched,
                    // page is null and the result is NeedsProcessing(null).
                    NeedsProcessing(page?.let { newDocument.pages.indexOf(it) })
                } else {
                    NeedsProcessing(null)
                }
            }
            return null
        }
        return NeedsProcessing(null)
    }

    /**
     * Removes the entries before cancelling, so the consumer's conditional remove later finds
     * nothing. Each cancelAndJoin suspends until that job has finished, page job first, then the
     * whole-document job.
     */
    suspend fun cancelTaskAndJoin(documentId: String) {
        withContext(Dispatchers.Main) {
            pageJobs.remove(documentId)?.let { docJob ->
                docJob.job.cancelAndJoin()
            }
            wholeDocumentJobs.remove(documentId)?.let { wholeJob ->
                wholeJob.job.cancelAndJoin()
            }
        }
    }

}

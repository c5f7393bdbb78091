/*
 * Drives the document processing queue end to end in Robolectric, importing pages drawn by
 * stavesPage and checking their stored results, MIDI and MusicXML files, preference bookkeeping
 * and screens. Imports start on MainScope and database reads run on IO, while await keeps turning
 * the main looper through settle until a condition answers, so work posted back to Main can
 * finish. holdTheEngine blocks the thread that emits a given progress value, which lets the screen
 * test see in-progress states. The queue's static job collections survive between tests, so the
 * @After hook waits for them to drain.
 */
package app.processing

import app.database.migration.DocumentConfigWithProcessResults
import app.database.migration.DocumentConfigWithProcessResults.DocumentProcessStatus
import app.gesture.ImageFormat
import app.gesture.Result2
import app.midi2.MidiPlayer
import app.model.document.DocumentRepository
import app.model.document.ScoreFeature
import android.view.View
import android.widget.TextView
import com.renvodor.playscore.card
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.stavesPage
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.destination
import com.renvodor.playscore.settle
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uk.co.braredor.rscore.ex.TooManyStaffsException
import uk.co.braredor.rscore.ex.UnlicensedFunctionError

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    private val app = RuntimeEnvironment.getApplication() as PlayScoreApplication
    private val repository get() = app.documentModelRepository

    /** Runs the main looper, with short real waits for the processing thread, until [value] answers. */
    private fun <T : Any> await(value: () -> T?): T {
        var result: T? = null
        // settle(20) gives 200 rounds of 100 ms looper time with 10 ms real sleeps, and the first
        // non-null answer is kept.
        if (!settle(20) { value()?.also { result = it } != null }) throw AssertionError("timed out")
        return result!!
    }

    /** Holds the engine in its first page progress callback until the returned latch is released. */
    private fun holdTheEngine(): CountDownLatch {
        val release = CountDownLatch(1)
        // Unconfined resumes the collector on the thread that publishes the progress, so
        // release.await() blocks that thread rather than the test's.
        CoroutineScope(Dispatchers.Unconfined).launch {
            repository.progressFlow.first { map -> map.values.any { it == DocumentRepository.Progress(0, 0, 2) } }
            release.await()
        }
        return release
    }

    private fun import(staves: Int, features: Set<ScoreFeature>): String {
        var id: String? = null
        MainScope().launch {
            val result = repository.importDocumentFromImage(stavesPage(staves).inputStream(), ImageFormat.PNG, features, true)
            // A non-success result throws inside the coroutine instead of leaving id null, which
            // would only run await into its timeout.
            id = (result as? Result2.Success)?.value?.documentId ?: throw AssertionError("import: $result")
        }
        return await { id }
    }

    /** Reads on an IO thread while the main looper keeps running: the queue may need the main thread meanwhile. */
    private fun load(id: String): DocumentConfigWithProcessResults {
        val row = CoroutineScope(Dispatchers.IO).async { repository.database.loadDocument(id)!! }
        // The deferred row is read only once it is complete, so runBlocking never waits; a null
        // row fails through !! and is rethrown by await.
        return await { row.takeIf { it.isCompleted }?.let { runBlocking { it.await() } } }
    }

    /**
     * Requires both a listed status and no progress entry for the document, so a status written
     * while progress is still reported is not taken as final. Listing the unwanted status too lets
     * the assertion show it instead of timing out.
     */
    private fun awaitStatus(id: String, vararg statuses: DocumentProcessStatus): DocumentConfigWithProcessResults =
        await { load(id).takeIf { it.processStatus in statuses && repository.progressFlow.value[id] == null } }

    /** The queue outlives a test (one class loader): let it finish its step on the main looper before the looper is reset. */
    @After
    fun letTheQueueSettle() {
        await { Unit.takeIf { DocumentProcessor.wholeDocumentJobs.isEmpty() && DocumentProcessor.pageJobs.isEmpty() } }
        // One more second of looper time lets the queue's last posted step run.
        settle(1)
    }

    @Test
    fun importedPageIsRecognisedIntoResultsAndMidiFile() {
        val progress = mutableListOf<DocumentRepository.Progress>()
        // Gathers the values of every progress map the collector sees, so the last one below is
        // the final report.
        CoroutineScope(Dispatchers.Unconfined).launch { repository.progressFlow.collect { map -> progress += map.values } }
        val id = import(3, setOf(ScoreFeature.allstaves))

        val document = awaitStatus(id, DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC, DocumentProcessStatus.PROCESS_FAILED)
        assertEquals(DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC, document.processStatus)
        val results = document.fullResults.pages[0]!!
        assertEquals(3, results.staffCount)
        assertEquals(1200 / (16 * 20), results.bars.size)
        assertEquals(100f, progress.last().totalPercent)

        val directory = repository.fileManager.openDocument(id)
        val player = MidiPlayer(app)
        assertTrue(player.loadMidi(directory.midiFileLocation))
        assertEquals(1, player.sequencer.sequence!!.tracks.size)
        // Three bars give 3 * 4 * 1440 = 17280 ticks in the single track.
        assertEquals(results.bars.size * 4L * 1440, player.sequencer.sequence!!.tickLength)
        assertTrue(directory.musicXmlFileLocation.readText().contains("<score-partwise"))
    }

    @Test
    fun anAddedPageIsRecognisedOnItsOwnThenWithTheDocument() {
        val id = import(1, setOf(ScoreFeature.allstaves))
        awaitStatus(id, DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC)
        // A two-staff JPEG page is added to the one-page document while the test thread waits
        // below.
        MainScope().launch { repository.addJpgPageToDocument(id, stavesPage(2, "jpg").inputStream(), setOf(ScoreFeature.allstaves), null) }

        // Waits until the added page has its own results, the whole document holds two pages and
        // no progress is left.
        val document = await { load(id).takeIf { it.singlePageResults != null && it.fullResults?.pages?.size == 2 && repository.progressFlow.value[id] == null } }
        assertEquals(1, document.singlePageResults.results.pageIndex)
        assertEquals(2, document.singlePageResults.results.page!!.staffCount)
        assertEquals(DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC, document.processStatus)
        assertTrue(repository.fileManager.openDocument(id).singlePageMidiFileLocation.exists())
    }

    @Test
    fun tooManyStavesWithoutAllStavesFailForTheLicence() {
        // Three staves with no allstaves feature are expected to end in the licence status, not in
        // music.
        val id = import(3, emptySet())

        val document = awaitStatus(id, DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE, DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC)
        assertEquals(DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE, document.processStatus)
        // The stored result code is the one toErrorCode gives for TooManyStaffsException.
        assertEquals(5, document.fullResults.processResult)
        // An unlicensed engine function stays a hard failure, not a stored status.
        assertEquals(5, DocumentProcessor.toErrorCode(TooManyStaffsException("")))
        assertTrue(runCatching { DocumentProcessor.toErrorCode(UnlicensedFunctionError("")) }.exceptionOrNull() is IllegalStateException)
    }

    @Test
    fun documentBeingProcessedAtADeathIsQuarantinedAtTheNextStart() {
        var recorded = emptySet<String>()
        // The preferences hold their listeners weakly: this test keeps the LiveData.
        val processingList = repository.preferences.documentProcessingList.toLiveData()
        // recorded keeps the last non-empty list seen, so the later clearing does not overwrite
        // it.
        processingList.observeForever { if (it.isNotEmpty()) recorded = it }
        val id = import(1, setOf(ScoreFeature.allstaves))
        awaitStatus(id, DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC)
        assertEquals(setOf(id), recorded)
        // After a successful run the list is empty again, while the page map keeps the document
        // mapped to 0.
        assertTrue(repository.preferences.documentProcessingList.get().isEmpty())
        assertEquals(mapOf(id to 0), repository.preferences.documentProcessingPages.get())

        // The process dies during the run: the list still holds the document when the app starts again.
        repository.preferences.documentProcessingList.set(recorded)
        // Running onCreate again acts as the next start, which finds the document still listed.
        app.onCreate()

        // The restart marks the listed document and its page 0 as a possible crash, and it empties
        // the list.
        val document = await { load(id).takeIf { it.processStatus == DocumentProcessStatus.PROCESS_POSSIBLE_CRASH } }
        assertEquals(DocumentConfigWithProcessResults.PageProcessStatus.POSSIBLE_CRASH, document.getPageStatus(0))
        assertTrue(repository.preferences.documentProcessingList.get().isEmpty())
    }

    @Test
    fun screensShowProgressTooManyStavesBringTheSubscriptionPromptReprocessAndCancel() {
        skipFirstStart()
        val activity = startApp().get()
        // Held before the import, so the engine stops at its first page progress and the screens
        // can be checked mid-run.
        var release = holdTheEngine()
        // Three staves in the free set (no all-staves feature).
        val id = import(3, emptySet())
        assertTrue("home card shows progress", settle { activity.card(id)?.findViewById<View>(R.id.progress_spinner)?.visibility == View.VISIBLE })

        activity.openDocument(id)
        val status = { activity.findViewById<TextView?>(R.id.status_string)?.text?.toString() }
        assertTrue("document screen shows progress", settle { status() == activity.getString(R.string.pending) && activity.findViewById<View>(R.id.progress_spinner).visibility == View.VISIBLE })
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cancel_button).visibility)
        // Once released, the engine finishes three staves without allstaves, which brings up the
        // subscription dialog.
        release.countDown()
        assertTrue("prompt", settle { activity.destination == R.id.destination_BuyASubscriptionDialogFragment })
        // Back returns to the document screen, and three further seconds must not bring the dialog
        // back.
        activity.onBackPressed()
        assertTrue(settle(5) { activity.destination == R.id.destination_DocumentFragment })
        settle(3)
        assertEquals("prompt shows once", R.id.destination_DocumentFragment, activity.destination)
        assertEquals(DocumentProcessStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE, load(id).processStatus)

        // A new hold catches reprocessing in progress as well.
        release = holdTheEngine()
        assertTrue(activity.findViewById<View>(R.id.refresh_button).isShown)
        activity.tap(R.id.refresh_button)
        assertTrue("reprocess shows progress", settle { activity.findViewById<View>(R.id.progress_spinner).visibility == View.VISIBLE })
        // Reprocessing has cleared the stored results before the engine runs again.
        assertNull("the results of the first run are gone", load(id).fullResults)

        // Cancel is tapped while the engine is held; the release then lets the run end as
        // cancelled, leaving the document unprocessed, without results, on the same screen.
        activity.tap(R.id.cancel_button)
        release.countDown()
        assertTrue("cancelled", settle { status() == "unprocessed" && activity.findViewById<View>(R.id.progress_spinner).visibility == View.GONE })
        assertNull(load(id).fullResults)
        assertEquals(R.id.destination_DocumentFragment, activity.destination)
    }
}

/*
 * Checks that the document repository adds its bundled example documents only to an empty library,
 * and that it refuses broken zip imports. Before each test, the @Before hook clears every Room
 * table on a plain thread. Each repository call goes through run, which starts the suspend work on
 * an IO coroutine while the test thread turns the Robolectric main looper, because the
 * repository's work needs Main to progress. zip builds the in-memory archives that the import test
 * feeds in.
 */
package app.model.document

import android.os.Looper
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration
import kotlin.concurrent.thread
import com.renvodor.playscore.model.database.AppDatabase
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class SampleArchiveTest {
    private val app = RuntimeEnvironment.getApplication() as PlayScoreApplication
    private val repository get() = app.documentModelRepository

    /** The Room singleton outlives an earlier test of this JVM: empty it, as on a fresh install. */
    @Before
    fun emptyDatabase() = thread { AppDatabase.instance?.clearAllTables() }.join()

    /** Runs [block] off the main thread while the main looper turns (the repository hops to Main). */
    private fun <T> run(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        // Up to 300 rounds of 100 ms looper time and a 20 ms real sleep, which is about 30 s of
        // app time before the timeout.
        repeat(300) {
            // The job is checked before the looper moves again, so a finished job returns at once;
            // await returns its value or rethrows its failure.
            if (job.isCompleted) return runBlocking { job.await() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("Timed out")
    }

    /**
     * Each pair becomes one entry holding the text's bytes, and use closes the zip stream, writing
     * its end records, before the bytes are read back.
     */
    private fun zip(vararg entries: Pair<String, String>) = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip -> entries.forEach { (name, text) -> zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()) } }
    }.toByteArray().inputStream()

    @Test
    fun samplesDecodeWithTheirPagesAndAreAddedOnlyToAnEmptyLibrary() {
        run { repository.addSamples() }
        // The second call finds the library filled by the first and must add nothing, so the count
        // below stays at one document per asset.
        run { repository.addSamples() }
        val ids = run { repository.database.observeIds().first() }
        assertEquals(app.assets.list("examples")!!.size, ids.size)
        for (id in ids) {
            val model = run { repository.getDocumentSuspend(id) }!!
            val page = model.document.config.pages.single()
            assertTrue(model.document.config.metadata.workTitle.isNotBlank())
            assertEquals(600f, page.fullPageSize.width)
            assertTrue(model.directory.pageFiles.containsKey(page.pageId))
        }
    }

    @Test
    fun brokenArchivesAreRefused() {
        val noJson = run { repository.importDocumentFromZip(zip("p.png" to "x"), emptySet(), false) }
        assertEquals(DocumentRepository.MissingJson, (noJson as Result2.Failure).error)
        // A json entry whose version has hi 2 is expected to be refused with the same MissingJson
        // error as an archive with no json at all.
        val badVersion = run { repository.importDocumentFromZip(zip("doc.json" to """{"version":{"hi":2,"lo":0}}"""), emptySet(), false) }
        assertEquals(DocumentRepository.MissingJson, (badVersion as Result2.Failure).error)
        val notZip = run { repository.importDocumentFromZip("not a zip".byteInputStream(), emptySet(), false) }
        assertTrue((notZip as Result2.Failure).error is DocumentRepository.NotAZipErr)
    }
}

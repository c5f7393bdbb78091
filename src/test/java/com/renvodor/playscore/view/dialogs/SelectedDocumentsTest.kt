/*
 * Drives the home screen's multi-select with the two sample documents. It covers selecting by a
 * long press then taps, exporting the selection to one chooser, and deleting through the
 * confirmation dialog with and without a locked document. Setup empties the database and clears
 * the FileProvider cache so the samples are the only rows, then reads their ids in store order.
 * The shown property maps the grid's attached child views to their documentIds, so it lists only
 * cards currently laid out.
 */
package com.renvodor.playscore.view.dialogs

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.documents.storage.DocumentStorage
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.card
import com.renvodor.playscore.destination
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.model.database.AppDatabase
import com.renvodor.playscore.view.MainFragment
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.util.zip.ZipInputStream
import kotlin.concurrent.thread

/** The home screen's multi-select: export the selected documents, delete them. */
@RunWith(RobolectricTestRunner::class)
class SelectedDocumentsTest {
    private val repository get() = app.documentModelRepository
    private lateinit var activity: MainActivity
    /**
     * Filled in setup from the database's id list; the tests rely on its order to pick which one
     * to lock.
     */
    private lateinit var ids: List<String>
    private val grid get() = activity.findViewById<RecyclerView>(R.id.grid_recycler_view)
    private val shown get() = grid.children.map { (grid.getChildViewHolder(it) as MainFragment.DocumentViewHolder).documentId }.toList()

    /** Home with the two sample documents. */
    @Before
    fun home() {
        // The Room singleton outlives an earlier test of this JVM: empty it, as on a fresh install.
        thread { AppDatabase.instance?.clearAllTables() }.join()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        skipFirstStart()
        activity = startApp().get()
        // Two cards must be shown before the ids are read, so both samples are stored.
        assertTrue(settle { activity.destination == R.id.destination_MainFragment && shown.size == 2 })
        ids = background { repository.database.observeIds().first() }
    }

    /** A long press on the first card starts the selection, a tap on each other adds it. */
    private fun select(vararg documents: String) = documents.forEachIndexed { index, id ->
        val card = activity.card(id)!!
        // Both events share one downTime, as a single gesture needs, and their eventTime differs
        // by the hold.
        val time = SystemClock.uptimeMillis()
        // The first card is held 1000 ms on the main looper's clock to count as a long press; the
        // others are held 50 ms, as taps.
        val millis = if (index == 0) 1000L else 50L
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, card.x + 10, card.y + 10, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        grid.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, card.x + 10, card.y + 10, 0))
        // The delete action appears once selection mode is on, so each step waits for it.
        assertTrue(settle { activity.findViewById<View?>(R.id.delete) != null })
    }

    /**
     * True only while the delete action exists and is visible.
     */
    private val selecting get() = activity.findViewById<View?>(R.id.delete)?.isShown == true

    private fun deleteDialog(): View {
        activity.findViewById<View>(R.id.delete).performClick()
        assertTrue(settle { (activity.screen as? DeleteDocumentsDialogFragment)?.view != null })
        return activity.screen.requireView()
    }

    @Test
    fun exportOfTwoSelectedHandsTwoArchivesToTheChooser() {
        select(*ids.toTypedArray())
        activity.findViewById<View>(R.id.export).performClick()
        var chooser: Intent? = null
        assertTrue(settle { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null })
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Both documents go into one ACTION_SEND_MULTIPLE with the app's archive MIME type.
        assertEquals(Intent.ACTION_SEND_MULTIPLE to "application/playscore", send.action to send.type)
        val archives = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(2, archives.size)
        for (archive in archives) {
            // Reads entry names until nextEntry returns null; each archive must hold doc.json and
            // at least one page image.
            val entries = ZipInputStream(app.contentResolver.openInputStream(archive)).use { zip -> generateSequence { zip.nextEntry?.name }.toList() }
            assertTrue(entries.toString(), "doc.json" in entries && entries.any { it.endsWith(".png") || it.endsWith(".jpg") })
        }
        // The export also ends selection mode.
        assertTrue(settle { !selecting && activity.screen is MainFragment })
    }

    @Test
    fun deleteOnlyTheUnlockedOfALockedAndAnUnlockedDocument() {
        val (locked, unlocked) = ids
        // Locks the first id by making it not writeable.
        background { repository.updateDocumentConfig(locked, emptySet()) { it.withWriteable(false) } }
        select(locked, unlocked)
        val dialog = deleteDialog()
        // The labels carry the counts: one unlocked of the two selected.
        assertEquals("Delete 1 unlocked document", dialog.findViewById<Button>(R.id.delete_ignoring).text.toString())
        assertEquals("Delete all 2 documents", dialog.findViewById<Button>(R.id.delete_all).text.toString())
        dialog.findViewById<View>(R.id.delete_ignoring).performClick()

        assertTrue(settle { shown == listOf(locked) && !selecting })
        assertEquals(listOf(locked), background { repository.database.observeIds().first() })
        // The unlocked document's folder is removed; this is polled because it can lag the row
        // delete. The locked one's folder stays.
        assertTrue(settle { !File(DocumentStorage.DOCUMENTS_DIR(app), unlocked).exists() })
        assertTrue(File(DocumentStorage.DOCUMENTS_DIR(app), locked).exists())
    }

    @Test
    fun withNoneLockedOnlyDeleteAllIsOfferedAndDismissKeepsTheSelection() {
        select(*ids.toTypedArray())
        deleteDialog().let { dialog ->
            assertEquals(View.GONE, dialog.findViewById<View>(R.id.delete_ignoring).visibility)
        }
        (activity.screen as DeleteDocumentsDialogFragment).requireDialog().onBackPressed()
        // Back on the dialog closes it without deleting, so the selection and both rows remain.
        assertTrue(settle { activity.screen is MainFragment })
        assertTrue(selecting)
        assertEquals(2, background { repository.database.observeIds().first() }.size)

        // Delete all empties both the grid and the database, and ends selection.
        deleteDialog().findViewById<View>(R.id.delete_all).performClick()
        assertTrue(settle { shown.isEmpty() && !selecting })
        assertEquals(emptyList<String>(), background { repository.database.observeIds().first() })
    }
}

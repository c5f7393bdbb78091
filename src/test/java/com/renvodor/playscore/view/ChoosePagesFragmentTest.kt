/*
 * Robolectric tests of the Pages screen, where a document's pages are reordered, removed and
 * rotated until Done stores the result. choosePagesOfThreePages buys the subscription, waits for
 * the features, imports a red PNG, adds green and blue JPEG pages, then opens the document and its
 * Pages screen. One test drives the strip with touch gestures and the undo and redo actions. The
 * other calls the view model directly to check how edits, undo and the Done button work together.
 * Both compare the stored page ids, which change only when Done is tapped.
 */
package com.renvodor.playscore.view

import android.graphics.Bitmap
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.gesture.ImageFormat
import app.gesture.Rotation
import app.pages.MovePageToIndex
import app.pages.SetPageOrientation
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.purchase
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.time.Duration

/** Wide enough that the three-page strip shows every page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w600dp-h800dp")
class ChoosePagesFragmentTest {
    /**
     * A 600 x 800 bitmap filled with one colour and encoded in the given format at quality 90.
     */
    private fun image(color: Int, format: Bitmap.CompressFormat) = ByteArrayOutputStream().also {
        Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(format, 90, it)
    }.toByteArray()

    /**
     * Loads the stored config on a background thread; the !! fails the test if the document is
     * missing.
     */
    private fun config(id: String) = background { app.documentModelRepository.database.loadConfig(id) }!!

    /** A subscriber's three-page document (red, green, blue), opened from the home screen, then its Pages screen. */
    private fun choosePagesOfThreePages(): Pair<MainActivity, String> {
        skipFirstStart()
        val activity = startApp().get()
        purchase("subscription.productivity.monthly") // multi-page documents are writeable with it
        // Waits up to 20 seconds for the feature list, which the purchase feeds, to be non-empty
        // before pages are added.
        assertTrue(settle(20) { app.featureModelRepository.features.value?.isNotEmpty() == true })
        val repository = app.documentModelRepository
        val id = background {
            // The import makes the first page and the next two are added to the same id, so the
            // stored order is red, green, blue.
            val id = repository.importDocumentFromImage(image(0xFFFF0000.toInt(), Bitmap.CompressFormat.PNG).inputStream(), ImageFormat.PNG, emptySet(), false).getOrThrow().documentId
            repository.addJpgPageToDocument(id, image(0xFF00FF00.toInt(), Bitmap.CompressFormat.JPEG).inputStream(), emptySet(), null)
            repository.addJpgPageToDocument(id, image(0xFF0000FF.toInt(), Bitmap.CompressFormat.JPEG).inputStream(), emptySet(), null)
            id
        }
        activity.openDocument(id)
        assertTrue(settle { activity.findViewById<View>(R.id.action_clickChoosePages)?.isEnabled == true })
        activity.tap(R.id.action_clickChoosePages)
        // A child count of 3 means all three pages are laid out at once on the wide strip that the
        // class's qualifiers give.
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.pages_recycler_view)?.childCount == 3 })
        return activity to id
    }

    /** A finger on the page strip: down at [x], held [holdMs] (a long press starts a drag), moved by [dx], [dy], lifted. */
    private fun gesture(strip: RecyclerView, x: Float, holdMs: Long, dx: Float, dy: Float) {
        // Every event shares this down time, as the events of one gesture must.
        val down = SystemClock.uptimeMillis()
        // The finger runs along the strip's vertical middle.
        val y = strip.height / 2f
        fun send(action: Int, ex: Float, ey: Float) =
            strip.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, ex, ey, 0))
        // Robolectric draws no frames by itself; ItemTouchHelper moves and ends its animations while drawing.
        fun frame() = strip.draw(android.graphics.Canvas(Bitmap.createBitmap(strip.width, strip.height, Bitmap.Config.ARGB_8888)))
        send(MotionEvent.ACTION_DOWN, x, y)
        // Holding the finger still for holdMs lets a long press start the drag; with 0 the moves
        // that follow are a swipe.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs))
        // Twenty equal steps; for example, step 10 of the 380 px drag is 190 px from x.
        for (step in 1..20) {
            send(MotionEvent.ACTION_MOVE, x + dx * step / 20, y + dy * step / 20)
            // While dragging, each step waits a second; a swipe advances the clock only 10 ms per
            // step.
            if (holdMs > 0) settle(1) else shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            frame()
        }
        send(MotionEvent.ACTION_UP, x + dx, y + dy)
        // Three more settle-and-draw rounds let the drop or removal animation finish.
        repeat(3) { settle(1); frame() }
    }

    @Test
    fun reorderRemoveUndoRedoAndDoneSaveTheOrder() {
        val (activity, id) = choosePagesOfThreePages()
        // The ids come out in stored order, so they name the pages by colour.
        val (red, green, blue) = config(id).pages.map { it.pageId }
        val strip = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        // Page numbers are read left to right by each child's left edge, since child order need
        // not match screen order.
        val numbers = { strip.children.sortedBy { it.left }.map { it.findViewById<android.widget.TextView>(R.id.page_number).text.toString() }.toList() }

        gesture(strip, 80f, 1000, 380f, 0f) // drag page 1 behind page 3 (the strip edge would scroll)
        assertEquals(listOf("2", "3", "1"), numbers())
        // The child at adapter position 0 now shows page 2; its left edge tells where to touch it.
        val first = strip.children.first { strip.getChildViewHolder(it).bindingAdapterPosition == 0 }
        // An upward swipe as long as the strip is high, starting 80 px into that page.
        gesture(strip, first.left + 80f, 0, 0f, -strip.height.toFloat()) // swipe page 2 up: removed
        assertTrue(settle(5) { numbers() == listOf("3", "1") })
        activity.tap(R.id.action_clickUndo)
        assertTrue(settle(5) { numbers() == listOf("2", "3", "1") })
        activity.tap(R.id.action_clickRedo)
        assertTrue(settle(5) { numbers() == listOf("3", "1") })
        assertEquals(listOf(red, green, blue), config(id).pages.map { it.pageId }) // nothing stored before Done

        activity.tap(R.id.action_clickDone)
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })
        // Done stores blue then red; green, which was removed, is gone from the config.
        assertEquals(listOf(blue, red), config(id).pages.map { it.pageId })
        val pages = app.documentModelRepository.fileManager.openDocument(id).pagesDirectory
        assertTrue(settle { pages.listFiles()!!.none { it.name.startsWith(green) } }) // its image goes too
    }

    @Test
    fun rotationsAddUpAndUndoingToTheStoredOrderLeavesNothingToSave() {
        val (activity, id) = choosePagesOfThreePages()
        val (red, green, _) = config(id).pages.map { it.pageId }
        // The view model is driven directly, with no gestures; run executes each suspend call on a
        // background thread.
        val screen = activity.screen as ChoosePagesFragment
        val model = screen.viewModel
        fun run(block: suspend () -> Unit) = background { block() }

        run { model.reorderPages(MovePageToIndex(0, red)) } // no change: no undo step
        assertFalse(model.canUndo.value)
        // Moving red to the end makes an undo step, and undoing it restores the stored order.
        run { model.reorderPages(MovePageToIndex(2, red)) }
        run { model.performUndo() }
        assertTrue(model.canRedo.value)
        assertTrue(settle(5) { !screen.doneEnabled }) // back at the stored order
        run { model.reorderPages(SetPageOrientation(green, Rotation.R90)) } // a new edit drops the redo step
        assertFalse(model.canRedo.value)
        // Two quarter turns add up to a half turn, stored as pi. The order again differs from the
        // stored one, so Done is enabled.
        run { model.reorderPages(SetPageOrientation(green, Rotation.R90)) }
        assertTrue(settle(5) { screen.doneEnabled })

        activity.tap(R.id.action_clickDone)
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })
        // Only green, the middle page, carries a rotation; a missing angle counts as 0.
        assertEquals(listOf(0f, Math.PI.toFloat(), 0f), config(id).pages.map { it.rotateAngle ?: 0f })
    }
}

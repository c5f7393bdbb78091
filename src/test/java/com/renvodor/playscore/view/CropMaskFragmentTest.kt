/*
 * Robolectric tests of the crop and mask screen of a one-page document. cropScreen imports a grey
 * PNG, opens the document from home and waits for the cropper to report a crop rectangle. The
 * tests set the crop window, then add and remove masks on the MaskOverlayViewGroup. They check
 * what Done or back leave in the page's stored mask and innerMasks. frames advances the main
 * looper and draws the window, so the cropper's animations can move.
 */
package com.renvodor.playscore.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gesture.ImageFormat
import com.canhub.cropper.CropImageView
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import com.renvodor.playscore.touchWindow
import com.renvodor.playscore.view.elements.MaskOverlayViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CropMaskFragmentTest {
    /**
     * Loads the document on a background thread and returns its first page.
     */
    private fun page(id: String) = background { app.documentModelRepository.database.loadConfig(id) }!!.pages[0]

    /** A one-page document (600 x 800 unless given), opened from the home screen, then its Crop screen. */
    private fun cropScreen(width: Int = 600, height: Int = 800): Pair<MainActivity, String> {
        skipFirstStart()
        val activity = startApp().get()
        val image = ByteArrayOutputStream().also {
            // A uniform grey PNG at quality 90; width and height set the page's size and aspect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF808080.toInt()) }.compress(Bitmap.CompressFormat.PNG, 90, it)
        }.toByteArray()
        val id = background { app.documentModelRepository.importDocumentFromImage(image.inputStream(), ImageFormat.PNG, emptySet(), false).getOrThrow().documentId }
        activity.openDocument(id)
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.music_recycler_view)?.childCount == 1 })
        activity.tap(R.id.action_clickCropMask)
        // Waits until the cropper reports a crop rectangle, which shows the image is loaded.
        assertTrue(settle { activity.findViewById<CropImageView>(R.id.crop_image_view)?.cropRect != null })
        return activity to id
    }

    /** Robolectric draws no frames by itself; the cropper's animations advance while drawing. */
    private fun frames(activity: MainActivity) {
        // One canvas is reused for all frames; twenty steps of 50 ms give the animations a second.
        val canvas = Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888))
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); activity.window.decorView.draw(canvas) }
    }

    /**
     * The overlay's current masks, in the overlay's own coordinates.
     */
    private val masks = { activity: MainActivity -> activity.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays).maskRegions.value }

    @Test
    fun cropAndMaskAreStoredOnThePageAndShownAgain() {
        val (activity, id) = cropScreen()
        // The crop window set through the cropper, as dragging its corners does.
        activity.findViewById<CropImageView>(R.id.crop_image_view).cropRect = Rect(100, 150, 450, 640)
        frames(activity)
        activity.tap(R.id.action_addMask)
        activity.tap(R.id.action_addMask) // the same default mask again: not added twice
        assertEquals(1, masks(activity).size)
        activity.tap(R.id.action_clickDone)
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })

        val page = page(id)
        // The crop window is stored as margins in fractions of the image: top 150/800, right (600
        // - 450)/600 = 150/600, bottom (800 - 640)/800 = 160/800, left 100/600.
        assertEquals(DocumentConfig.Page.FractionSize(top = 150 / 800f, right = 150 / 600f, bottom = 160 / 800f, left = 100 / 600f), page.mask)
        // The default inner mask is the middle fifth of the crop window.
        val inner = page.innerMasks!!.single()
        // Each side lies 0.4 in from its edge, within a tolerance of 0.01.
        listOf(inner.left, inner.top, inner.right, inner.bottom).forEach { assertEquals(0.4f, it, 0.01f) }

        activity.tap(R.id.action_clickCropMask)
        // Opening the screen again restores the stored crop window and the one mask.
        assertTrue(settle { activity.findViewById<CropImageView>(R.id.crop_image_view)?.cropRect == Rect(100, 150, 450, 640) })
        assertEquals(1, masks(activity).size)
    }

    @Test
    fun aMaskCornerDraggedOnAPageStripStaysOnThePage() {
        // Shown at the screen's width, the strip is lower than a mask's minimum size.
        val (activity, id) = cropScreen(width = 1200, height = 80)
        activity.tap(R.id.action_addMask)
        val overlay = activity.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays)
        val mask = masks(activity).single()
        // The mask's bottom-right corner in overlay coordinates, offset by the top-left corner of
        // constraintRect.
        val x = overlay.constraintRect.left + mask.right.toFloat()
        val y = overlay.constraintRect.top + mask.bottom.toFloat()
        // One finger drags from that corner 20 px right and 20 px down, which would take the mask
        // past the page's lower edge.
        touchWindow(overlay, listOf(PointF(x, y), PointF(x + 20, y + 20)))
        settle(1)
        // The bottom is held at the constraint rectangle's height, so the mask stays on the page.
        assertEquals(overlay.constraintRect.height(), masks(activity).single().bottom)
        // The database outlives the test; home must show the next tests' documents.
        background { app.documentModelRepository.deleteDocument(id) }
    }

    @Test
    fun aTapRemovesAMaskAndBackDiscards() {
        val (activity, id) = cropScreen()
        activity.tap(R.id.action_addMask)
        val overlay = activity.findViewById<MaskOverlayViewGroup>(R.id.mask_overlays)
        val mask = masks(activity).single()
        // its cancel icon, on the top-right corner
        val x = overlay.constraintRect.left + mask.right.toFloat()
        val y = overlay.constraintRect.top + mask.top.toFloat()
        val time = SystemClock.uptimeMillis()
        // A down and an up 50 ms apart at the same point make a tap on the cancel icon, which
        // removes the mask.
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        settle(1)
        assertEquals(0, masks(activity).size)

        activity.tap(R.id.action_addMask)
        // Back leaves without Done, so the newly added mask is not stored and innerMasks stays
        // null.
        activity.onBackPressed()
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })
        assertNull(page(id).innerMasks)
    }
}

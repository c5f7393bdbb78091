/*
 * Robolectric tests of the document screen. Helpers import JPEG documents or a one-page PDF
 * through the repository. open goes back to home and waits for the store's features, confirming
 * the cannot-contact notice if it shows. It can also buy Professional, then opens the document and
 * keeps its fragment. The activity is kept in a field and reused when open runs again in the same
 * test. The tests cover the title, the padlock and its subscription gates, a page import,
 * swipe-delete, two-finger rotation, hints and menu entries, and the repository refusing to delete
 * the last page.
 */
package com.renvodor.playscore.view

import android.app.Activity
import android.content.Intent
import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gesture.ImageFormat
import app.model.document.ScoreFeature
import com.google.android.material.textfield.TextInputLayout
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.card
import com.renvodor.playscore.destination
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.purchase
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.touchWindow
import com.renvodor.playscore.tap
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class DocumentFragmentTest {

    private val repository get() = app.documentModelRepository
    /**
     * Null until the first open; a later open in the same test reuses it.
     */
    private var activity: MainActivity? = null
    /**
     * Set by open once the document model has loaded.
     */
    private lateinit var fragment: DocumentFragment
    private fun view(id: Int): View = fragment.requireView().findViewById(id)
    private val pages get() = view(R.id.music_recycler_view) as RecyclerView

    private fun config(id: String) = background { repository.database.loadConfig(id) }!!

    /**
     * A black 400 x 560 JPEG made with ImageIO rather than Android's Bitmap.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(400, 560, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    /** An image document of [pages] pages, as an import and added pages make it. */
    private fun newDocument(pages: Int = 1) = background {
        val id = repository.importDocumentFromImage(jpeg().inputStream(), ImageFormat.JPG, emptySet(), false).getOrThrow().documentId
        // Adds pages - 1 pages after the import; a value of 1 or less adds none, leaving one page.
        repeat(pages - 1) { repository.addJpgPageToDocument(id, jpeg().inputStream(), emptySet(), null) }
        id
    }

    private fun newPdf() = background {
        // A blank one-page PDF written with PDFBox, then imported as score.pdf.
        val pdf = ByteArrayOutputStream().also { out -> PDDocument().use { it.addPage(PDPage()); it.save(out) } }
        repository.importDocumentFromPdf(pdf.toByteArray().inputStream(), "score.pdf", false, emptySet(), false).getOrThrow().documentId
    }

    /** Opens document [id] from the home screen as a returning user; [subscribed]: the store has sold Professional (test code only). */
    private fun open(id: String, subscribed: Boolean = false) {
        // Starts the app only on the first call; later calls keep the same activity.
        val activity = activity ?: run {
            skipFirstStart()
            startApp().get().also { activity = it }
        }
        // Backs out to home; a null destination also ends the loop, so it cannot run forever.
        while (activity.destination != R.id.destination_MainFragment && activity.destination != null) {
            activity.onBackPressed()
            settle(1)
        }
        val notice = { activity.destination == R.id.destination_CannotContactPlayStoreDialogFragment }
        // Either the features arrive or the store notice shows, and one of them must happen before
        // home is usable.
        assertTrue(settle { app.featureModelRepository.features.value != null || notice() })
        if (notice()) activity.tap(R.id.confirm_button) // the store was not heard from in time (a later test in this JVM)
        assertTrue(settle { activity.destination == R.id.destination_MainFragment && app.featureModelRepository.features.value != null })
        if (subscribed) {
            purchase("subscription.professional.yearly")
            // The multipage feature shows that the purchase has taken effect.
            assertTrue(settle { ScoreFeature.multipage in app.featureModelRepository.features.value.orEmpty() })
        }
        activity!!.openDocument(id)
        // documentModel is set once the document has loaded, and only then is the fragment kept.
        assertTrue(settle { (activity.screen as? DocumentFragment)?.documentModel != null })
        fragment = activity.screen as DocumentFragment
        assertTrue(settle { pages.childCount > 0 })
    }

    /** The middle of the part of [view] that shows on the screen. */
    private fun center(view: View) = Rect().let { view.getGlobalVisibleRect(it); PointF(it.exactCenterX(), it.exactCenterY()) }

    /** Touches the window with one or two fingers, each moving through its points in step. */
    private fun touch(vararg fingers: List<PointF>) {
        // Fingers are sent to the decor view, so they hit whatever lies at those window
        // coordinates.
        touchWindow(activity!!.window.decorView, *fingers)
        settle(1)
    }

    @Test
    fun openDocumentEditTitleAndSeeItOnHome() {
        val id = newDocument()
        open(id)
        val title = (view(R.id.metadata_workTitle) as TextInputLayout).editText!!
        // A new document's title is Untitled.
        assertTrue(settle { title.text.toString() == "Untitled" })
        title.setText("Sonata")
        // Typing alone stores the title, with no save action.
        assertTrue(settle { config(id).metadata.workTitle == "Sonata" })
        activity!!.onBackPressed()
        // The home card's title text begins with the new title.
        assertTrue(settle { activity!!.card(id)?.findViewById<TextView>(R.id.title)?.text?.startsWith("Sonata") == true })
    }

    @Test
    fun lockingStopsEditsAndUnlockingAOnePageDocumentPassesTheGates() {
        val id = newDocument()
        open(id)
        // Tapping the open padlock locks the document and turns the stored writeable flag to
        // false.
        activity!!.tap(R.id.padlock_open)
        assertTrue(settle { !config(id).writeable && view(R.id.padlock_closed).isVisible })
        assertFalse(view(R.id.metadata_workTitle).isEnabled)
        // clickMenuItem sends the menu selection directly; on a locked document the screen stays
        // put and sets padlockAnimationToken.
        shadowOf(activity).clickMenuItem(R.id.action_clickCropMask) // an edit: the padlock flashes instead
        settle(1)
        assertEquals(R.id.destination_DocumentFragment, activity!!.destination)
        assertNotNull(fragment.padlockAnimationToken)
        // A one-page image document unlocks without any subscription dialog.
        activity!!.tap(R.id.padlock_closed)
        assertTrue(settle { config(id).writeable && view(R.id.padlock_open).isVisible })
    }

    @Test
    fun inTheFreeSetPdfAndMultiPageDocumentsOpenLockedAndUnlockingAsksForASubscription() {
        val documents = listOf(
            newPdf() to Reason.ON_UNLOCK_PDF,
            newDocument(pages = 2) to Reason.ON_UNLOCK_MULTI_PAGE)
        // A PDF and a two-page document, each paired with the reason the subscription dialog must
        // carry.
        for ((id, reason) in documents) {
            open(id)
            assertTrue(settle { !config(id).writeable && view(R.id.padlock_closed).isVisible })
            activity!!.tap(R.id.padlock_closed)
            assertEquals(R.id.destination_BuyASubscriptionDialogFragment, activity!!.destination)
            // The reason arrives as a serializable argument of the dialog.
            assertEquals(reason, activity!!.screen.requireArguments().getSerializable("reason"))
            assertFalse(config(id).writeable)
        }
    }

    @Test
    fun addAPageFromAnImageFile() {
        val id = newDocument()
        open(id, subscribed = true)
        activity!!.tap(R.id.fab_add_import)
        // The import request is a chooser that wraps ACTION_GET_CONTENT.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val file = File(app.cacheDir, "page.jpg").apply { writeBytes(jpeg()) }
        // The result is fed back with the chosen file's URI as its data.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertTrue(settle { config(id).pages.size == 2 && pages.adapter!!.itemCount == 2 })
        // Position 1 is the new page, so the list has scrolled to it.
        assertTrue(settle { (pages.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 1 }) // shown, and scrolled to
        // the file is under 1 MB: the app warns; the page stays unless the user discards it
        assertTrue(settle { activity!!.destination == R.id.destination_ImageTooSmallDialogFragment })
    }

    @Test
    fun swipingAPageLeftDeletesIt() {
        val id = newDocument(pages = 2)
        open(id, subscribed = true)
        val row = pages.getChildAt(0)
        val from = center(row)
        // The finger moves left by half the row's width in 10 steps of a twentieth each,
        // uncovering the delete area on the right.
        touch((0..10).map { PointF(from.x - it * row.width / 20f, from.y) })
        // 0.4 of the width right of the centre falls in the uncovered part; a touch that does not
        // move is a tap there.
        val delete = PointF(from.x + row.width * 0.4f, from.y) // in the third the row uncovered
        touch(listOf(delete, delete))
        assertTrue(settle { config(id).pages.size == 1 && pages.adapter!!.itemCount == 1 })
    }

    @Test
    fun aTwoFingerTurnRotatesThePageAndTheTurnIsKept() {
        val id = newDocument()
        open(id)
        val pivot = center((pages.getChildViewHolder(pages.getChildAt(0)) as DocumentFragment.PageViewHolder).imageView)
        // 31 angles from 0 to pi/2.
        val angles = (0..30).map { it * PI / 60 } // a quarter turn in 3° steps
        // One finger holds the pivot while the other circles it at a 100 px radius, a quarter turn
        // clockwise on screen, since y grows downward.
        touch(angles.map { pivot }, angles.map { PointF(pivot.x + 100f * cos(it).toFloat(), pivot.y + 100f * sin(it).toFloat()) })
        // The stored angle is pi/2 within 0.01 rad; a missing angle counts as 0.
        assertTrue(settle { abs((config(id).pages[0].rotateAngle ?: 0f) - PI / 2) < 0.01 })
        // Opening the document again reads the stored rotation afresh.
        open(id)
        val size = (pages.adapter as DocumentFragment.PageAdapter).currentList[0].rotatedFullPageSize
        // The 400 x 560 page turned a quarter reports 560 x 400.
        assertEquals(560f to 400f, size.width to size.height)
    }

    @Test
    fun hintsToggleAndMenuEntriesOpenTheirScreens() {
        val id = newDocument()
        open(id)
        val hint = view(R.id.padlock_hint)
        // The starting visibility is not assumed; the menu entry must flip it.
        val shown = hint.isVisible
        shadowOf(activity).clickMenuItem(R.id.action_clickHints)
        assertTrue(settle(2) { hint.isVisible != shown })
        shadowOf(activity).clickMenuItem(R.id.action_clickOptions)
        assertTrue(settle(5) { activity!!.destination == R.id.destination_OptionsFragment })
    }

    @Test
    fun deletingPagesKeepsAtLeastOnePage() {
        val id = newDocument(pages = 2)
        val (first, second) = config(id).pages.map { it.pageId }
        // Called on the repository directly, with no screen involved.
        background { repository.deletePage(id, first, emptySet()) }
        assertEquals(listOf(second), config(id).pages.map { it.pageId })
        // Deleting the only remaining page is refused and leaves the page list unchanged.
        background { repository.deletePage(id, second, emptySet()) }
        assertEquals(listOf(second), config(id).pages.map { it.pageId })
        // The refused delete keeps the last page's file as well.
        assertTrue(second in repository.fileManager.openDocument(id).pageFiles)
    }
}

/*
 * Exercises the ways a file reaches the app for import: another app's ACTION_VIEW through open(),
 * and the home screen's import button answered with ACTION_GET_CONTENT through pick(). Files are
 * written into the cache dir and served through FileProvider after its root cache is cleared, and
 * every wait follows navigation destinations through waitFor. The tests cover a photo and its
 * re-imported archive, the subscription prompt when the feature is missing, the too-small-image
 * dialog, the PDF page chooser for multi-page files, and the failure toast. Each test sets its
 * subscription with purchase before its first open(), because that call starts the app.
 */
package com.renvodor.playscore.view.dialogs

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.purchase
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.view.MainFragment
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class ImportDocumentTest {
    /**
     * Set by the first open(), which starts the app; later opens send a new intent to the same
     * activity.
     */
    private lateinit var activity: MainActivity
    private val nav get() = activity.navController!!
    private val destination get() = nav.currentDestination?.id
    /**
     * The documentId argument of the current back-stack entry; the non-null assertions make it
     * throw on destinations without one.
     */
    private val documentId get() = nav.currentBackStackEntry!!.arguments!!.getString("documentId")!!

    /**
     * Waits with a long settle(60) and puts the current destination in the failure message, to
     * show where navigation stopped.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        assertTrue("Timed out: $what (at ${nav.currentDestination})", settle(60, condition))

    /**
     * Writes into the cache dir under a fixed name, so a later call with the same name overwrites
     * the earlier file.
     */
    private fun file(name: String, write: (File) -> Unit) = File(app.cacheDir, name).also(write)

    /** An image of [width] x [height]: plain (a small file) or grainy like a photo (over 1 MB at this size). */
    private fun image(width: Int, height: Int, grainy: Boolean, format: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG) =
        file("score.${format.name.lowercase()}") { f ->
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Random RGB with the alpha byte forced opaque; the noise keeps compression from
            // making the file small.
            if (grainy) bitmap.setPixels(IntArray(width * height) { Random.nextInt() or (0xFF shl 24) }, 0, width, 0, 0, width, height)
            // For PNG the quality argument is ignored; for JPEG 100 is the highest quality.
            f.outputStream().use { bitmap.compress(format, 100, it) }
        }

    /**
     * Blank PDFBox pages; the page count is in the name, so the one-page and three-page files
     * don't overwrite each other.
     */
    private fun pdf(pages: Int) = file("score-$pages.pdf") { f -> PDDocument().use { d -> repeat(pages) { d.addPage(PDPage()) }; d.save(f) } }

    /**
     * Null once the document is gone.
     */
    private fun pageCount(id: String) = background { app.documentModelRepository.getDocumentSuspend(id) }?.document?.config?.pages?.size

    private fun uri(file: File): Uri {
        // FileProvider keeps its roots in a static cache that would still point at an earlier test's folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // The authority is built as the package name plus .fileprovider and must match the
        // provider the app declares.
        return FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
    }

    /** Picks [file] with the home screen's import button (another app answers its ACTION_GET_CONTENT). */
    private fun pick(file: File) {
        // the document screen's own import button stays in the views until its exit has run
        waitFor("home on top") { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.last() is MainFragment }
        tap(R.id.fab_add_import)
        // The import button must start an activity for a result. The shadow hands back RESULT_OK
        // with the file's content Uri as data, as a picker app would.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri(file)))
    }

    /** Opens [file] in the app as another app's ACTION_VIEW does (the app is started for the first file). */
    private fun open(file: File, type: String?) {
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri(file), type).setClass(app, MainActivity::class.java)
        // The first open starts the app with the intent, after skipFirstStart and with
        // storeAnswers false.
        if (!::activity.isInitialized) {
            skipFirstStart()
            activity = startApp(intent, storeAnswers = false).get()
        } else {
            // Later opens deliver the intent to the running activity, as a relaunch into the
            // existing task would.
            activity.onNewIntent(intent)
        }
    }

    /** Taps the view [id] on the screen or dialog on top. */
    private fun tap(id: Int) {
        // The nav host is the primary navigation fragment, and its last child fragment is the
        // screen or dialog on top.
        val host = activity.supportFragmentManager.primaryNavigationFragment!!
        host.childFragmentManager.fragments.last().requireView().findViewById<View>(id).performClick()
    }

    @Test
    fun photoFromAnotherAppOpensAsDocumentAndItsExportedArchiveOpensAsAnother() {
        purchase("subscription.productivity.monthly")
        // A 1000 x 800 grainy JPEG, so the file is large, as a photo's would be.
        open(image(1000, 800, grainy = true, Bitmap.CompressFormat.JPEG), "image/jpeg")
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        // Read before leaving the screen, since documentId afterwards refers to a different entry.
        val photo = documentId
        assertEquals(1, pageCount(photo))
        // Exports through the repository to a file, which is then opened as a zip from another
        // app.
        val archive = background { app.documentModelRepository.run { exportDocumentToZip(app, getDocumentSuspend(photo)!!) } }
        activity.onBackPressed()
        waitFor("home") { destination == R.id.destination_MainFragment }
        open(archive, "application/zip")
        // Requires a new id, so the archive is known to have become a second document rather than
        // reopening the photo.
        waitFor("archive's document screen") { destination == R.id.destination_DocumentFragment && documentId != photo }
        assertEquals(1, pageCount(documentId))
        // The stored count is what the home grid must list once it updates.
        val stored = background { app.documentModelRepository.database.countDocuments() }
        activity.onBackPressed()
        waitFor("home lists them all") { activity.findViewById<RecyclerView>(R.id.grid_recycler_view)?.adapter?.itemCount == stored }
    }

    @Test
    fun withoutTheFeatureTheSubscriptionPromptShowsAndNothingIsStored() {
        // Starts without any named subscription, and the image open must then hit the prompt.
        purchase()
        open(image(1000, 800, grainy = true), "image/png")
        waitFor("prompt for images") { destination == R.id.destination_BuyASubscriptionDialogFragment }
        val before = background { app.documentModelRepository.database.countDocuments() }
        tap(R.id.dismiss_button)
        waitFor("home") { destination == R.id.destination_MainFragment }
        // The productivity subscription unlocks images in the photo test, but PDFs must still be
        // prompted here. The count check then shows neither refused open stored a document.
        purchase("subscription.productivity.monthly")
        open(pdf(1), "application/pdf")
        waitFor("prompt for PDFs") { destination == R.id.destination_BuyASubscriptionDialogFragment }
        assertEquals(before, background { app.documentModelRepository.database.countDocuments() })
    }

    @Test
    fun tooSmallImageAsksWhetherToKeepIt() {
        purchase("subscription.productivity.monthly")
        // A plain 400 x 300 PNG, expected to trigger the too-small dialog.
        open(image(400, 300, grainy = false), "image/png")
        waitFor("too-small dialog") { destination == R.id.destination_ImageTooSmallDialogFragment }
        tap(R.id.continue_anyway_button)
        waitFor("kept: document screen") { destination == R.id.destination_DocumentFragment }
        val kept = documentId
        activity.onBackPressed()
        waitFor("home") { destination == R.id.destination_MainFragment }
        val before = background { app.documentModelRepository.database.countDocuments() }
        // The same small image, this time through the picker, and cancelled.
        pick(image(400, 300, grainy = false))
        waitFor("too-small dialog") { destination == R.id.destination_ImageTooSmallDialogFragment }
        tap(R.id.cancel_button)
        waitFor("dropped: home") { destination == R.id.destination_MainFragment }
        // Cancel removes the document the import had already stored, so the count returns to its
        // earlier value; this is polled because the delete can finish after the navigation.
        waitFor("dropped document deleted") { background { app.documentModelRepository.database.countDocuments() } == before }
        // The kept document from the first import is unaffected by the cancel.
        assertEquals(1, pageCount(kept))
    }

    @Test
    fun multiPagePdfGoesThroughThePageChooserAndOnePagePdfOpensDirectly() {
        purchase("subscription.professional.monthly")
        // A one-page PDF skips the chooser and opens directly.
        open(pdf(1), "application/pdf")
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        assertEquals(1, pageCount(documentId))
        activity.onBackPressed()
        waitFor("home") { destination == R.id.destination_MainFragment }
        val stored = background { app.documentModelRepository.database.countDocuments() }
        open(pdf(3), "application/pdf")
        waitFor("page chooser") { destination == R.id.destination_PdfPagesFragment }
        activity.onBackPressed() // Back drops the preview document
        // Waits for both home and the earlier count, because removing the preview can lag the
        // navigation.
        waitFor("preview dropped") { destination == R.id.destination_MainFragment && background { app.documentModelRepository.database.countDocuments() } == stored }
        open(pdf(3), "application/pdf")
        waitFor("page chooser") { destination == R.id.destination_PdfPagesFragment }
        // The chooser's own document id; Done must keep it rather than create another.
        val id = documentId
        val thumbnails = activity.findViewById<RecyclerView>(R.id.pages_recycler_view)
        // Waits until the second thumbnail is bound before its views are used.
        waitFor("thumbnails") { thumbnails.findViewHolderForAdapterPosition(1) != null }
        val large = activity.findViewById<ImageView>(R.id.main_page)
        waitFor("first page shown large") { large.drawable != null }
        val first = large.drawable
        thumbnails.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.page_image).performClick()
        // Compared by identity: a new drawable means the large view switched to the tapped page.
        waitFor("tapped page shown large") { large.drawable !== first }
        // the start marker above page 2 moves the range to pages 2-3
        thumbnails.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.top_indicator).performClick()
        // Invalidates the menu on each poll, so the shadow's options menu shows the current
        // enabled state of Done.
        waitFor("Done enabled") { activity.invalidateOptionsMenu(); shadowOf(activity).optionsMenu?.findItem(R.id.action_clickDone)?.isEnabled == true }
        shadowOf(activity).clickMenuItem(R.id.action_clickDone)
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        assertEquals(id, documentId)
        // Pages 2 and 3 are expected, counting from 1, because the start marker moved above the
        // second thumbnail.
        assertEquals(listOf(2, 3), background { app.documentModelRepository.getDocumentSuspend(id) }!!.document.config.pages.map { it.sourcePageIndex })
    }

    @Test
    fun unknownOrBrokenFileShowsTheFailureMessage() {
        purchase("subscription.professional.monthly")
        // Plain text with no MIME type, so the intent type cannot pick a format.
        open(file("broken.bin") { it.writeText("not a score") }, null)
        // ShadowToast keeps the latest toast's text, which is checked against the app's failure
        // string.
        waitFor("failure message") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.toast_failed_to_import_file) }
        waitFor("home") { destination == R.id.destination_MainFragment }
    }
}

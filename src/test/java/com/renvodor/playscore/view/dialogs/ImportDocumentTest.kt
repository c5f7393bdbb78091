package com.renvodor.playscore.view.dialogs

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.Purchase
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import kotlin.random.Random

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ImportDocumentTest {
    private val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication
    private lateinit var activity: MainActivity
    private val nav get() = activity.navController!!
    private val destination get() = nav.currentDestination?.id
    private val documentId get() = nav.currentBackStackEntry!!.arguments!!.getString("documentId")!!

    /** The lifecycle library keeps its first Application in a static; each test has a new one. */
    @Before
    fun forgetEarlierApplication() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("Timed out: $what (at ${nav.currentDestination}, features ${app.featureModelRepository.features.value})")
    }

    /** The store stand-in answers unpaid (no purchases); here, in the tests alone, it may be told of a purchase. */
    @Suppress("UNCHECKED_CAST")
    private fun purchases(vararg skus: String) {
        val client = app.billingClient
        val purchases = client.javaClass.getDeclaredField("_purchases").apply { isAccessible = true }.get(client)
        (purchases as MutableStateFlow<List<Purchase>?>).value = skus.map { Purchase("""{"productId":"$it","purchaseToken":"t"}""", "") }
    }

    private fun file(name: String, write: (File) -> Unit) = File(app.cacheDir, name).also(write)

    /** A PNG of [width] x [height]: plain (a small file) or grainy like a photo (over 1 MB at this size). */
    private fun png(width: Int, height: Int, grainy: Boolean) = file("score.png") { f ->
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        if (grainy) bitmap.setPixels(IntArray(width * height) { Random.nextInt() or (0xFF shl 24) }, 0, width, 0, 0, width, height)
        f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun pdf(pages: Int) = file("score-$pages.pdf") { f -> PDDocument().use { d -> repeat(pages) { d.addPage(PDPage()) }; d.save(f) } }

    /** Runs [block] off the main thread while the main looper keeps going (the database answers through it). */
    private fun <T> query(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        waitFor("query") { result.isCompleted }
        return runBlocking { result.await() }
    }

    private fun pageCount(id: String) = query { app.documentModelRepository.getDocumentSuspend(id) }?.document?.config?.pages?.size

    /** Opens [file] in the app as another app's ACTION_VIEW does (the app is started for the first file). */
    private fun open(file: File, type: String?) {
        // FileProvider keeps its roots in a static cache that would still point at an earlier test's folder.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val uri = FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, type).setClass(app, MainActivity::class.java)
        if (!::activity.isInitialized) {
            app.appPreferences.helpSeen.set(true)
            app.appPreferences.analyticsConsentAsked.set(true)
            activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        } else {
            activity.onNewIntent(intent)
        }
    }

    /** Taps the view [id] on the screen or dialog on top. */
    private fun tap(id: Int) {
        val host = activity.supportFragmentManager.primaryNavigationFragment!!
        host.childFragmentManager.fragments.last().requireView().findViewById<View>(id).performClick()
    }

    @Test
    fun imageFromAnotherAppOpensAsDocument() {
        purchases("subscription.productivity.monthly")
        open(png(1000, 800, grainy = true), "image/png")
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        assertEquals(1, pageCount(documentId))
    }

    @Test
    fun withoutTheFeatureTheSubscriptionPromptShowsAndNothingIsStored() {
        purchases()
        open(png(1000, 800, grainy = true), "image/png")
        waitFor("prompt for images") { destination == R.id.destination_BuyASubscriptionDialogFragment }
        val before = query { app.documentModelRepository.database.countDocuments() }
        tap(R.id.dismiss_button)
        waitFor("home") { destination == R.id.destination_MainFragment }
        purchases("subscription.productivity.monthly")
        open(pdf(1), "application/pdf")
        waitFor("prompt for PDFs") { destination == R.id.destination_BuyASubscriptionDialogFragment }
        assertEquals(before, query { app.documentModelRepository.database.countDocuments() })
    }

    @Test
    fun tooSmallImageAsksWhetherToKeepIt() {
        purchases("subscription.productivity.monthly")
        open(png(400, 300, grainy = false), "image/png")
        waitFor("too-small dialog") { destination == R.id.destination_ImageTooSmallDialogFragment }
        tap(R.id.continue_anyway_button)
        waitFor("kept: document screen") { destination == R.id.destination_DocumentFragment }
        val kept = documentId
        activity.onBackPressed()
        waitFor("home") { destination == R.id.destination_MainFragment }
        val before = query { app.documentModelRepository.database.countDocuments() }
        open(png(400, 300, grainy = false), null)
        waitFor("too-small dialog") { destination == R.id.destination_ImageTooSmallDialogFragment }
        tap(R.id.cancel_button)
        waitFor("dropped: home") { destination == R.id.destination_MainFragment }
        waitFor("dropped document deleted") { query { app.documentModelRepository.database.countDocuments() } == before }
        assertEquals(1, pageCount(kept))
    }

    @Test
    fun multiPagePdfGoesThroughThePageChooserAndOnePagePdfOpensDirectly() {
        purchases("subscription.professional.monthly")
        open(pdf(1), "application/pdf")
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        assertEquals(1, pageCount(documentId))
        activity.onBackPressed()
        waitFor("home") { destination == R.id.destination_MainFragment }
        open(pdf(3), "application/pdf")
        waitFor("page chooser") { destination == R.id.destination_PdfPagesFragment }
        val id = documentId
        waitFor("Done enabled") { activity.invalidateOptionsMenu(); shadowOf(activity).optionsMenu?.findItem(R.id.action_clickDone)?.isEnabled == true }
        shadowOf(activity).clickMenuItem(R.id.action_clickDone)
        waitFor("document screen") { destination == R.id.destination_DocumentFragment }
        assertEquals(id, documentId)
    }

    @Test
    fun unknownOrBrokenFileShowsTheFailureMessage() {
        purchases("subscription.professional.monthly")
        open(file("broken.bin") { it.writeText("not a score") }, null)
        waitFor("failure message") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.toast_failed_to_import_file) }
        waitFor("home") { destination == R.id.destination_MainFragment }
    }
}

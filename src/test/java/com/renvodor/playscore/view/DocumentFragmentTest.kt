package com.renvodor.playscore.view

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.gesture.ImageFormat
import androidx.core.view.children
import com.google.android.material.textfield.TextInputLayout
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class DocumentFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("Timed out: $what")
    }

    /** Starts the app as a returning user; when the store is not heard from in time, taps OK on its notice. */
    private fun startApp(): MainActivity {
        app.appPreferences.helpSeen.set(true)
        app.appPreferences.analyticsConsentAsked.set(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val features = app.featureModelRepository.features
        val notice = { activity.navController?.currentDestination?.id == R.id.destination_CannotContactPlayStoreDialogFragment }
        waitFor("features or store notice") { features.value != null || notice() }
        if (notice()) ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_button).performClick()
        waitFor("home") { features.value != null && activity.navController?.currentDestination?.id == R.id.destination_MainFragment }
        return activity
    }

    /** Taps the home card of document [id]. */
    private fun openFromHome(activity: MainActivity, id: String) {
        val grid = activity.findViewById<RecyclerView>(R.id.grid_recycler_view)
        val card = { grid.children.firstOrNull { (grid.getChildViewHolder(it) as MainFragment.DocumentViewHolder).documentId == id } }
        waitFor("document on home") { card() != null }
        card()!!.findViewById<View>(R.id.grid_item).performClick()
        waitFor("document screen") { activity.findViewById<View>(R.id.metadata_workTitle) != null }
    }

    /** Runs [block] off the main thread (the app's code may post to it) while the main looper runs. */
    private fun <T> background(block: suspend () -> T): T {
        val result = GlobalScope.async(Dispatchers.IO) { block() }
        waitFor("background work") { result.isCompleted }
        return result.getCompleted()
    }

    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(400, 560, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    @Test
    fun openDocumentEditTitleAndSeeItOnHome() {
        val activity = startApp()
        val repository = app.documentModelRepository
        val id = background {
            repository.importDocumentFromImage(jpeg().inputStream(), ImageFormat.JPG, emptySet(), false)
        }.getOrThrow().documentId
        openFromHome(activity, id)
        val title = activity.findViewById<TextInputLayout>(R.id.metadata_workTitle).editText!!
        waitFor("title shown") { title.text.toString() == "Untitled" }
        val pages = activity.findViewById<RecyclerView>(R.id.music_recycler_view)
        waitFor("page shown") { pages.childCount == 1 }
        title.setText("Sonata")
        waitFor("title saved") { background { repository.database.loadConfig(id) }?.metadata?.workTitle == "Sonata" }
        activity.onBackPressed()
        waitFor("home card shows the title") {
            val grid = activity.findViewById<RecyclerView?>(R.id.grid_recycler_view) ?: return@waitFor false
            grid.children.any { it.findViewById<TextView>(R.id.title)?.text?.startsWith("Sonata") == true }
        }
    }

    @Test
    fun deletingPagesKeepsAtLeastOnePage() {
        val repository = app.documentModelRepository
        val pages = { id: String -> background { repository.database.loadConfig(id) }!!.pages.map { it.pageId } }
        val id = background {
            val id = repository.importDocumentFromImage(jpeg().inputStream(), ImageFormat.JPG, emptySet(), false).getOrThrow().documentId
            repository.addJpgPageToDocument(id, jpeg().inputStream(), emptySet(), null)
            id
        }
        val (first, second) = pages(id)
        background { repository.deletePage(id, first, emptySet()) }
        assertEquals(listOf(second), pages(id))
        background { repository.deletePage(id, second, emptySet()) }
        assertEquals(listOf(second), pages(id))
    }
}

/*
 * Runs the home screen against the two sample documents a fresh install holds. It waits for their
 * cards, thumbnails and count line, re-sorts through the tabs and narrows by search. It then
 * selects a card with a long press, clears it with a short one, and opens a card to check that the
 * document screen received its id. Each step goes through waitFor, because loading, sorting and
 * filtering finish after the call that starts them.
 */
package com.renvodor.playscore.view

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SearchView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import kotlin.concurrent.thread
import com.renvodor.playscore.model.database.AppDatabase

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest {
    /** The Room singleton outlives an earlier test of this JVM: empty it, as on a fresh install. */
    @Before
    fun emptyDatabase() = thread { AppDatabase.instance?.clearAllTables() }.join()

    /**
     * Fails with the given label unless settle, given 30 and the condition, returns true.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = assertTrue("Timed out: $what", settle(30, condition))

    /**
     * Collects the text of every TextView under view, depth first, so the action mode title can be
     * found anywhere in the window.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun freshInstallListsSamplesSearchSortOpenAndSelect() {
        val app = RuntimeEnvironment.getApplication() as PlayScoreApplication
        // A returning user: help seen and consent asked.
        skipFirstStart()
        val activity = startApp().get()
        val grid = activity.findViewById<RecyclerView>(R.id.grid_recycler_view)
        // Reads the titles of the cards currently laid out, in screen order; each title holds the
        // document name and the composer on two lines.
        val titles = { (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() } }

        // Either order is accepted because no sort tab has been chosen yet.
        waitFor("the two samples") { titles() == listOf("Scale Study\nZed Example", "Two-Part Song\nAda Example") ||
            titles() == listOf("Two-Part Song\nAda Example", "Scale Study\nZed Example") }
        waitFor("thumbnails") { (0 until grid.childCount).all { grid.getChildAt(it).findViewById<android.widget.ImageView>(R.id.thumbnail).drawable != null } }
        waitFor("count line") { activity.findViewById<TextView>(R.id.items_count).text.startsWith("2 documents") }

        val tabs = activity.findViewById<TabLayout>(R.id.sort_tabs)
        tabs.getTabAt(1)!!.select()
        waitFor("by title") { titles().firstOrNull()?.startsWith("Scale Study") == true }
        tabs.getTabAt(2)!!.select()
        // Tab 2 sorts by composer: Ada Example precedes Zed Example, so the order flips from the
        // title sort, where Scale Study comes first.
        waitFor("by composer") { titles().firstOrNull()?.startsWith("Two-Part Song") == true }

        activity.findViewById<SearchView>(R.id.search_bar).setQuery("scale", false)
        waitFor("search narrows") { titles() == listOf("Scale Study\nZed Example") }
        waitFor("count line follows") { activity.findViewById<TextView>(R.id.items_count).text.startsWith("1 documents") }

        // A long press selects the card and the action mode shows the count; a tap deselects it.
        val card = grid.getChildAt(0)
        fun press(millis: Long) {
            val time = SystemClock.uptimeMillis()
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, card.x + 10, card.y + 10, 0))
            // Advancing the main looper by millis between down and up decides the gesture: 1000 ms
            // is long enough to select the card, 50 ms counts as a tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
            grid.dispatchTouchEvent(MotionEvent.obtain(time, time + millis, MotionEvent.ACTION_UP, card.x + 10, card.y + 10, 0))
        }
        press(1000)
        waitFor("action mode") { texts(activity.window.decorView).contains("1 selected") }
        press(50)
        waitFor("selection cleared") { !texts(activity.window.decorView).contains("1 selected") }

        // Captured before the click so the navigation argument can be compared with the card that
        // was tapped.
        val opened = (grid.getChildViewHolder(grid.getChildAt(0)) as MainFragment.DocumentViewHolder).documentId
        grid.getChildAt(0).findViewById<View>(R.id.grid_item).performClick()
        waitFor("document screen") { activity.navController?.currentDestination?.id == R.id.destination_DocumentFragment }
        assertEquals(opened, activity.navController!!.currentBackStackEntry!!.arguments!!.getString("documentId"))
    }
}

package com.renvodor.playscore.view

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.prefs.PreferenceStore
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.startup.AppInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StoreFragmentTest {

    private val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("Timed out: $what")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun storeListsTheSubscriptionsWithNoneCurrent() {
        PreferenceStore(app).helpSeen.set(true)
        // What the startup provider does on a device before the first activity (Robolectric creates it late)
        AppInitializer.getInstance(app).initializeComponent(ProcessLifecycleInitializer::class.java)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("features known") { app.featureModelRepository.features.value != null }
        activity.findViewById<View>(R.id.action_clickStore).performClick()
        val list = { activity.findViewById<RecyclerView?>(R.id.store_items) }
        waitFor("store items") { (list()?.childCount ?: 0) >= 6 }
        val shown = texts(list()!!)
        assertEquals(listOf("One month subscriptions", "Productivity Monthly", "€2.99"), shown.take(3))
        assertEquals(4, shown.count { it.startsWith("€") })
        assertTrue(shown.none { it.startsWith("Current subscription") })

        // Proceed on a subscription: the stand-in store cancels, the features stay free
        list()!!.getChildAt(1).performClick()
        val dialog = { activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.fragments.lastOrNull() as? DialogFragment }
        val proceed = { dialog()?.dialog?.findViewById<Button>(R.id.proceed_button) }
        waitFor("store item dialog") { !proceed()?.text.isNullOrEmpty() }
        assertEquals("Productivity Monthly", dialog()!!.requireDialog().findViewById<TextView>(R.id.title).text.toString())
        proceed()!!.performClick()
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(20) }
        assertEquals(emptySet<Any>(), app.featureModelRepository.features.value)
    }
}

package com.renvodor.playscore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.view.MainFragment
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.ByteBuffer
import java.time.Duration
import kotlinx.coroutines.async

/**
 * Starts MainActivity as the launcher does (or as [intent], another app's, does). Robolectric installs none of the manifest's content
 * providers, so the work of the androidx.startup one (the process lifecycle that follows the
 * activities, which the billing client and the sound font wait for) is done here first, once per
 * Application.
 */
internal fun startApp(intent: Intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
                      storeAnswers: Boolean = true): ActivityController<MainActivity> {
    // lifecycle keeps the first Application of the JVM in a static view model factory; each test has its own
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    // without the process lifecycle the billing client never connects: the store's answer is the test's [purchase]
    if (storeAnswers && processStartedFor != null && processStartedFor !== app) forgetEarlierActivities()
    if (storeAnswers && processStartedFor !== app) ProcessLifecycleInitializer().create(app.also { processStartedFor = it })
    // Robolectric's native runtime fills its JNI class cache (libnativehelper's JniConstants) on first use
    // without a lock: two app threads decoding their first images at once abort the JVM ("Class not found:
    // java/nio/FloatBuffer"). One use here, before the app's threads start, fills it.
    Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

private var processStartedFor: PlayScoreApplication? = null

/**
 * A later test of this JVM: the process lifecycle (a JVM-wide singleton) still counts the earlier test's
 * activities, which never stopped, so it would not start again and the billing client would stay
 * disconnected. As in a new process, it counts none.
 */
private fun forgetEarlierActivities() = ProcessLifecycleOwner.get().let { owner ->
    mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
        ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
    }
}

internal val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication

/** A later start: the first start's help and analytics-consent question are behind the user, so the app opens on home. */
internal fun skipFirstStart() {
    app.appPreferences.helpSeen.set(true)
    app.appPreferences.analyticsConsentAsked.set(true)
}

/** The home screen's card of document [id], while home shows it. */
internal fun MainActivity.card(id: String): View? {
    val grid = findViewById<RecyclerView?>(R.id.grid_recycler_view) ?: return null
    return grid.children.firstOrNull { (grid.getChildViewHolder(it) as MainFragment.DocumentViewHolder).documentId == id }
}

/** Touches [root]'s window with one or two fingers, each moving through its points in step. */
internal fun touchWindow(root: View, vararg fingers: List<PointF>) {
    val start = SystemClock.uptimeMillis()
    fun send(action: Int, step: Int, count: Int = fingers.size) {
        val properties = Array(count) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(count) { MotionEvent.PointerCoords().apply { x = fingers[it][step].x; y = fingers[it][step].y; pressure = 1f; size = 1f } }
        root.dispatchTouchEvent(MotionEvent.obtain(start, start + 16L * step, action, count, properties, coords,
            0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0))
    }
    val pointer = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
    send(MotionEvent.ACTION_DOWN, 0, 1)
    if (fingers.size == 2) send(MotionEvent.ACTION_POINTER_DOWN or pointer, 0)
    for (step in 1..fingers[0].lastIndex) send(MotionEvent.ACTION_MOVE, step)
    if (fingers.size == 2) send(MotionEvent.ACTION_POINTER_UP or pointer, fingers[0].lastIndex)
    send(MotionEvent.ACTION_UP, fingers[0].lastIndex, 1)
}

/** Opens document [id] from its home card. */
internal fun MainActivity.openDocument(id: String) {
    assertTrue(settle { card(id) != null })
    card(id)!!.findViewById<View>(R.id.grid_item).performClick()
}

/** Runs the main looper (app time) and the app's background threads until [done] holds, or [seconds] pass. */
internal fun settle(seconds: Int = 15, done: () -> Boolean = { false }): Boolean {
    repeat(seconds * 10) {
        if (done()) return true
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
    return done()
}

internal val MainActivity.destination get() = navController!!.currentDestination?.id

internal val MainActivity.screen: Fragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments.last()

/** Taps the view with [id] on the top screen or dialog, else in the activity (toolbar menu items). */
internal fun MainActivity.tap(id: Int) {
    val top = screen
    val view = (top as? DialogFragment)?.dialog?.findViewById<View>(id) ?: top.view?.findViewById(id)
        ?: findViewById<View>(id)
    view!!.performClick()
    settle(1)
}

/** Runs [block] off the main thread (the app's code may post to it) while the main looper keeps running. */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class, kotlinx.coroutines.ExperimentalCoroutinesApi::class)
internal fun <T> background(block: suspend () -> T): T {
    val result = kotlinx.coroutines.GlobalScope.async(kotlinx.coroutines.Dispatchers.IO) { block() }
    check(settle(30) { result.isCompleted }) { "background work timed out" }
    return result.getCompleted()
}

/** The billing stand-in answers unpaid; here, in the tests alone, it is told of purchases of [skus]. */
@Suppress("UNCHECKED_CAST")
internal fun purchase(vararg skus: String) {
    val purchases = app.billingClient.javaClass.getDeclaredField("_purchases").apply { isAccessible = true }.get(app.billingClient)
    (purchases as kotlinx.coroutines.flow.MutableStateFlow<List<com.android.billingclient.api.Purchase>?>).value =
        skus.map { com.android.billingclient.api.Purchase("""{"productId":"$it","purchaseToken":"t-$it"}""", "") }
}

/** A white 1200 px wide page with [staves] five-line staves in black, lines 20 px apart, as PNG or JPEG: what the engine stand-in recognises. */
internal fun stavesPage(staves: Int, format: String = "png"): ByteArray {
    val image = java.awt.image.BufferedImage(1200, 100 + 160 * staves, java.awt.image.BufferedImage.TYPE_INT_RGB)
    val graphics = image.createGraphics()
    graphics.color = java.awt.Color.WHITE
    graphics.fillRect(0, 0, image.width, image.height)
    graphics.color = java.awt.Color.BLACK
    for (staff in 0 until staves) for (line in 0 until 5) graphics.fillRect(20, 80 + 160 * staff + 20 * line, 1160, 3)
    return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, format, it) }.toByteArray()
}

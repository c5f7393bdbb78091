package com.renvodor.playscore

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.lifecycle.ProcessLifecycleInitializer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The app's start (not a test): starts PlayScoreApplication and MainActivity in Robolectric as the
 * launcher would, or as another app's ACTION_VIEW would with -Dopen=FILE, lets the screen settle, then
 * taps each view whose text or id name is listed in -Dtaps=a,b,c (or the menu item of that id name
 * when no such view shows; "long:name" holds a finger on it instead, "left:name"/"right:name" draw a finger
 * across it, "turn:name" turns two fingers on it; settling after each; "@restart"
 * closes MainActivity and starts it again from the launcher, the app's data kept), and writes
 * the screen (target/screen-N.png) and prints the visible texts after each step. See README.md "Start".
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = System.getProperty("open")?.takeIf { it.isNotBlank() }?.let { path ->
            val file = File(path).absoluteFile
            val copy = File(app.cacheDir, file.name).also { file.copyTo(it, overwrite = true) }
            Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(app, "${app.packageName}.fileprovider", copy),
                app.contentResolver.getType(Uri.fromFile(copy)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        intent.setClass(app, MainActivity::class.java)
        System.getProperty("grant")?.split(',')?.filter { it.isNotBlank() }?.let { shadowOf(app).grantPermissions(*it.toTypedArray()) }
        ProcessLifecycleInitializer().create(app) // what the manifest's startup provider does on a device
        // fills Robolectric's native JNI class cache before the app's threads race to fill it (see AppStart.kt)
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4))
        var activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        var step = 0
        report(step++)
        for (tap in System.getProperty("taps").orEmpty().split(',').filter { it.isNotBlank() }) {
            if (tap.trim() == "@restart") { // a second start from the launcher, with the data kept
                activity.pause().stop().destroy()
                activity = Robolectric.buildActivity(MainActivity::class.java,
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)).setup()
                println("restarted")
                report(step++)
                continue
            }
            val kind = tap.trim().substringBefore(':', "") // "long", "left", "right", "turn" or none (a tap)
            val name = tap.trim().substringAfter(':')
            var view = rootViews().asReversed().firstNotNullOfOrNull { find(it, name) }
            if (view != null && kind in setOf("left", "right", "turn")) { // a page row's swipe, a two-finger turn
                gesture(view, kind)
                println("$kind '$name': done")
                report(step++)
                continue
            }
            while (view != null && !view.isClickable) view = view.parent as? View
            if (view != null && kind == "long") { // a long press (the home screen's multi-select)
                press(view)
                println("long press '$name': done")
                report(step++)
                continue
            }
            val menuItem = app.resources.getIdentifier(name, "id", app.packageName)
            if (view == null && menuItem != 0) { // an item of the overflow menu, which shows no view until opened
                val menu = activity.get().findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).menu
                println("tap '$tap': menu item ${menu.performIdentifierAction(menuItem, 0)}")
                report(step++)
                continue
            }
            println("tap '$tap': ${if (view == null) "not shown" else "done (${view.javaClass.simpleName})"}")
            view?.performClick()
            report(step++)
        }
    }

    private fun report(step: Int) {
        settle()
        val roots = rootViews()
        roots.lastOrNull()?.let { root ->
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File(System.getProperty("screens.dir", "target"), "screen-$step.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("== screen $step (${System.getProperty("screens.dir", "target")}/screen-$step.png) ==")
        roots.forEach { texts(it) }
    }

    /** Runs the main looper and the app's background threads until about 12 s of app time have passed. */
    private fun settle() {
        repeat(120) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** A finger held on [view] for a second, as a touch screen delivers it. */
    private fun press(view: View) {
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val (x, y) = at[0] + view.width / 2f to at[1] + view.height / 2f
        val time = android.os.SystemClock.uptimeMillis()
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        view.rootView.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 1000, android.view.MotionEvent.ACTION_UP, x, y, 0))
    }

    /** One finger drawn across [view] to the "left" or "right", or two fingers turning a quarter about its middle ("turn"). */
    private fun gesture(view: View, kind: String) {
        val pivot = android.graphics.Rect().also { view.getGlobalVisibleRect(it) }.let { android.graphics.PointF(it.exactCenterX(), it.exactCenterY()) }
        val fingers = if (kind == "turn") (0..30).map { it * Math.PI / 60 }.let { angles ->
            listOf(angles.map { pivot }, angles.map { android.graphics.PointF(pivot.x + 100f * Math.cos(it).toFloat(), pivot.y + 100f * Math.sin(it).toFloat()) })
        } else listOf((0..10).map { android.graphics.PointF(pivot.x + (if (kind == "left") -1 else 1) * it * view.width / 20f, pivot.y) })
        touchWindow(view.rootView, *fingers.toTypedArray())
    }

    @Suppress("UNCHECKED_CAST")
    private fun rootViews(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val field = global.getDeclaredField("mViews").apply { isAccessible = true }
        return (field.get(instance) as List<View>).filter { it.isShown }
    }

    private fun find(view: View, tap: String): View? {
        if (!view.isShown) return null
        val idName = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        if (idName == tap || (view is TextView && view.text.toString().equals(tap, ignoreCase = true))) return view
        return (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it), tap) } }
    }

    private fun texts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        (view as? ViewGroup)?.let { group -> (0 until group.childCount).forEach { texts(group.getChildAt(it)) } }
    }
}

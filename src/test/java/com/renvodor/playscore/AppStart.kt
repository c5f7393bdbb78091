package com.renvodor.playscore

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.ProcessLifecycleInitializer
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Starts MainActivity as the launcher does. Robolectric installs none of the manifest's content
 * providers, so the work of the androidx.startup one (the process lifecycle that follows the
 * activities, which the billing client and the sound font wait for) is done here first, once per
 * Application.
 */
internal fun startApp(): ActivityController<MainActivity> {
    // lifecycle keeps the first Application of the JVM in a static view model factory; each test has its own
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    if (processStartedFor !== app) ProcessLifecycleInitializer().create(app.also { processStartedFor = it })
    return Robolectric.buildActivity(MainActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
}

private var processStartedFor: PlayScoreApplication? = null

internal val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication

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

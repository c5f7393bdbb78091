package com.renvodor.playscore.view

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.Purchase
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication() as PlayScoreApplication
    private lateinit var activity: MainActivity
    private val destination get() = activity.navController?.currentDestination?.id
    private val screen get() = activity.supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment!!

    /** The lifecycle library keeps its first Application in a static; each test has a new one. */
    @Before
    fun start() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        app.appPreferences.helpSeen.set(true)
        app.appPreferences.analyticsConsentAsked.set(true)
        // The store stand-in answers unpaid: no purchases.
        @Suppress("UNCHECKED_CAST")
        (app.billingClient.javaClass.getDeclaredField("_purchases").apply { isAccessible = true }.get(app.billingClient)
            as MutableStateFlow<List<Purchase>?>).value = emptyList()
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("home") { destination == R.id.destination_MainFragment && activity.findViewById<View>(R.id.fab_add_camera) != null }
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(300) {
            if (condition()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        throw AssertionError("Timed out: $what (at ${activity.navController?.currentDestination})")
    }

    @Test
    fun cameraButtonAndShutterMakeANewDocument() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        waitFor("camera bound") { destination == R.id.destination_CameraFragment && (screen as? CameraFragment)?.imageCapture != null }
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        waitFor("new document") { destination == R.id.destination_DocumentFragment }
        val id = activity.navController!!.currentBackStackEntry!!.arguments!!.getString("documentId")!!
        waitFor("one page") { activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.music_recycler_view)?.adapter?.itemCount == 1 }
    }

    @Test
    fun deniedPermissionExplainsAndStaysHome() {
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        screen.onRequestPermissionsResult(11, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("explanation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assert(destination == R.id.destination_MainFragment)
    }
}

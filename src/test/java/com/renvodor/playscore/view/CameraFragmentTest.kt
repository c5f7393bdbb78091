/*
 * Robolectric tests of the camera screen, reached from home or from an open document. Before each
 * test, the app starts past the first-start help, gets the unpaid purchase answer and waits for
 * home with its camera button. openDocument imports a blank JPEG and navigates to it. shoot waits
 * until the fragment has a bound imageCapture, presses the shutter and waits for the document
 * screen. The tests cover a new document, an added page, a page recaptured after a right swipe, a
 * refused permission, a missing camera and back, and the gravity warning with the help pager.
 */
package com.renvodor.playscore.view

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.gesture.ImageFormat
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.purchase
import com.renvodor.playscore.destination
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.zerobranch.layout.SwipeLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {
    private lateinit var activity: MainActivity
    /**
     * Found among the nav host's child fragments; lastOrNull takes the newest CameraFragment and
     * gives null until the camera destination has created one.
     */
    private val camera get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        .childFragmentManager.fragments.filterIsInstance<CameraFragment>().lastOrNull()

    @Before
    fun start() {
        skipFirstStart()
        activity = startApp().get()
        purchase() // the store stand-in's answer (unpaid), given at once: the camera's imports wait for the features
        // The camera button is checked as well as the destination, since the tests click it
        // straight after.
        waitFor("home") { activity.destination == R.id.destination_MainFragment && activity.findViewById<View>(R.id.fab_add_camera) != null }
    }

    /**
     * When settle gives up after the given seconds, the failure names what was awaited and the
     * current destination, so a stuck navigation is easy to read.
     */
    private fun waitFor(what: String, seconds: Int = 60, condition: () -> Boolean) =
        assertTrue("Timed out: $what (at ${activity.navController?.currentDestination})", settle(seconds, condition))

    /**
     * Loads the stored config on a background thread and returns the page ids in stored order; the
     * !! fails the test if the document is missing.
     */
    private fun pageIds(id: String) = background { app.documentModelRepository.database.loadConfig(id) }!!.pages.map { it.pageId }

    private val pages get() = activity.findViewById<RecyclerView>(R.id.music_recycler_view)

    /** A stored one-page document (a photo imported earlier), open on the document screen. */
    private fun openDocument(): String {
        // A blank 600 x 800 bitmap encoded as JPEG at quality 90, which is enough to import as a
        // page.
        val photo = ByteArrayOutputStream().also {
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        // The import returns a Result; getOrThrow fails the test with the import's own error.
        val id = background {
            app.documentModelRepository.importDocumentFromImage(photo.inputStream(), ImageFormat.JPG, emptySet(), false)
        }.getOrThrow().documentId
        // Navigates directly with the arguments the document screen takes: the document id and
        // that it is not a PDF.
        activity.navController!!.navigate(R.id.action_clickDocument, bundleOf("documentId" to id, "isPdf" to false))
        waitFor("document screen") { pages?.adapter?.itemCount == 1 }
        return id
    }

    /** Waits for the camera to bind, presses the shutter and waits for the document screen. */
    private fun shoot(): CameraFragment {
        // The shutter is pressed only once the fragment holds an imageCapture.
        waitFor("camera bound") { activity.destination == R.id.destination_CameraFragment && camera?.imageCapture != null }
        // Taken before the click, because camera is looked up afresh each time and may be null
        // once the document screen replaces it.
        val shot = camera!!
        activity.findViewById<View>(R.id.camera_capture_button).performClick()
        // the photo (12 megapixels) is written and imported on background threads: give them real time
        waitFor("document screen", 120) { activity.destination == R.id.destination_DocumentFragment }
        return shot
    }

    @Test
    fun cameraButtonAndShutterMakeANewDocument() {
        // The permission is granted up front, so no permission answer has to be delivered by hand
        // as in the refusal test.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        val shot = shoot()
        waitFor("one page") { pages?.adapter?.itemCount == 1 }
        assertNotNull("the shutter froze the preview frame", shot.lockedInPreviewBitmap)
    }

    @Test
    fun fromTheDocumentTheCameraAddsAPage() {
        // With the subscription a document may hold more than one page and stay writeable.
        purchase("subscription.productivity.monthly")
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val id = openDocument()
        // isShown rather than non-null: the add button must actually be visible on the document
        // screen before it is clicked.
        waitFor("add button") { activity.findViewById<View>(R.id.fab_add_camera)?.isShown == true }
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        shoot()
        waitFor("two pages") { pages?.adapter?.itemCount == 2 }
        // The database is checked as well as the adapter, so the page was stored and not only
        // shown.
        assertEquals(2, pageIds(id).size)
    }

    @Test
    fun aPageSwipedRightIsRecaptured() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val id = openDocument()
        val before = pageIds(id).single()
        // The first row's SwipeLayout; its view holder exists because openDocument waited for one
        // item.
        val row = pages.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<SwipeLayout>(R.id.swipe_layout)
        val time = SystemClock.uptimeMillis()
        // A drag from x = 5 to half the row's width in two moves, all with the same event time,
        // which must open the row's right side and uncover the recapture control.
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to row.width / 4f,
                MotionEvent.ACTION_MOVE to row.width / 2f, MotionEvent.ACTION_UP to row.width / 2f))
            row.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, 50f, 0))
        assertTrue(row.isRightOpen)
        // Recapture replaces the swiped page instead of adding a new one.
        row.findViewById<View>(R.id.recapture_background).performClick()
        shoot()
        // Same count but a new id: the old page was replaced, not kept beside the new one.
        waitFor("page replaced") { pageIds(id).let { it.size == 1 && it.single() != before } }
    }

    @Test
    fun deniedPermissionExplainsAndStaysWhereItWas() {
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        // The refusal is delivered by hand to the current screen, since no permission was granted
        // in this test.
        activity.screen.onRequestPermissionsResult(11, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor("explanation") { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(R.id.destination_MainFragment, activity.destination)
        // The explanation dialog is dismissed so it does not sit on top of the next steps.
        ShadowDialog.getLatestDialog().dismiss()
        openDocument()
        activity.findViewById<View>(R.id.fab_recapture).performClick()
        activity.screen.onRequestPermissionsResult(12, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Gives the toast a second to appear before its text is read.
        settle(1)
        assertEquals(activity.getString(R.string.toast_permission_camera_denied), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.destination_DocumentFragment, activity.destination)
    }

    @Test
    fun noCameraOrBackReturnsWithoutADocument() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Counted before both attempts, to show that neither the missing camera nor back leaves a
        // new document behind.
        val before = background { app.documentModelRepository.database.countDocuments() }
        // This system property makes the camera screen behave as if the device had no camera.
        // finally clears it, so the second half of the test and later tests see cameras again.
        System.setProperty("playscore.camera.absent", "true")
        try {
            activity.findViewById<View>(R.id.fab_add_camera).performClick()
            waitFor("back home") { activity.destination == R.id.destination_MainFragment && ShadowToast.shownToastCount() > 0 }
            assertEquals(activity.getString(R.string.fragment_camera_toast_error_no_cameras_found), ShadowToast.getTextOfLatestToast())
        } finally {
            System.clearProperty("playscore.camera.absent")
        }
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        waitFor("camera bound") { activity.destination == R.id.destination_CameraFragment && camera?.imageCapture != null }
        // Back from a bound camera, without pressing the shutter, must return home and create
        // nothing.
        activity.onBackPressed()
        waitFor("back home") { activity.destination == R.id.destination_MainFragment }
        assertEquals(before, background { app.documentModelRepository.database.countDocuments() })
    }

    @Test
    fun flatPhoneWarningAndHelpPager() {
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // A gravity sensor is added so the camera screen has one to listen to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.findViewById<View>(R.id.fab_add_camera).performClick()
        waitFor("camera bound") { activity.destination == R.id.destination_CameraFragment && camera?.imageCapture != null }
        val warning = activity.findViewById<View>(R.id.horizontal_music_warning)
        // Gravity of (0, 2, 9.8) lies almost wholly along z, with the phone lying flat, so the
        // warning shows; with z = 5 it turns INVISIBLE again.
        for ((z, shown) in listOf(9.8f to View.VISIBLE, 5f to View.INVISIBLE)) {
            shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)).setValues(floatArrayOf(0f, 2f, z)).build())
            assertEquals(shown, warning.visibility)
        }
        val pager = activity.findViewById<ViewPager2>(R.id.help_pager)
        // The pager's starting visibility is not assumed. The help button must toggle it, and a
        // second click brings it back to visible if the first click hid it.
        val helpShown = pager.visibility
        activity.findViewById<View>(R.id.help_button).performClick()
        assertNotEquals(helpShown, pager.visibility)
        if (pager.visibility != View.VISIBLE) activity.findViewById<View>(R.id.help_button).performClick()
        settle(1)
        // The help pager holds five pages.
        assertEquals(5, pager.adapter!!.itemCount)
        // The arrow belongs to the page now shown, the camera fragment's only resumed child, and
        // it moves the pager on by one.
        camera!!.childFragmentManager.fragments.single { it.isResumed }.requireView().findViewById<View>(R.id.arrow).performClick()
        settle(1)
        assertEquals(1, pager.currentItem)
        // Closing hides the pager and rewinds it to the first page.
        activity.findViewById<View>(R.id.close_help).performClick()
        assertEquals(View.INVISIBLE, pager.visibility)
        assertEquals(0, pager.currentItem)
    }
}

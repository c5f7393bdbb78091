/*
 * Covers the staff settings screen of a recognised document. One test picks an instrument and a
 * volume for the first staff and saves them with Done, then checks the stored config and the
 * reopened screen, and finally starts playback and reads the program the synth library received.
 * The other test checks that transposing stays locked until a subscription is bought, and that it
 * then clamps at 24 up and -24 down. Both tests import a two-staff page through the repository and
 * wait for the set_staves button before acting.
 */
package com.renvodor.playscore.view

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gesture.ImageFormat
import com.google.android.material.slider.Slider
import com.renvodor.midiplayer.NativeMidiSynthLib
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.stavesPage
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.purchase
import com.renvodor.playscore.settle
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SetStavesFragmentTest {

    /**
     * Loads off the main thread through background; the !! fails the test when no config exists
     * for id.
     */
    private fun config(id: String) = background { app.documentModelRepository.database.loadConfig(id) }!!

    /** A recognised two-staff document (the free set allows two staves), opened from the home screen. */
    private fun openRecognisedDocument(): Pair<MainActivity, String> {
        skipFirstStart()
        val activity = startApp().get()
        // The last import argument is true here, and settle gets 40 before set_staves must be
        // enabled, a longer wait than the default calls.
        val id = background { app.documentModelRepository.importDocumentFromImage(stavesPage(2).inputStream(), ImageFormat.PNG, emptySet(), true).getOrThrow().documentId }
        activity.openDocument(id)
        assertTrue(settle(40) { activity.findViewById<View>(R.id.set_staves)?.isEnabled == true })
        return activity to id
    }

    /** A tap on [slider] at [fraction] of its track, as a finger sets it. */
    private fun slide(slider: Slider, fraction: Float) {
        // Worked example: for fraction 0.3 the tap lands at the side padding plus 30% of the
        // usable track width, so the slider takes about 0.3.
        val x = slider.trackSidePadding + fraction * (slider.width - 2 * slider.trackSidePadding)
        val time = SystemClock.uptimeMillis()
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
    }

    /**
     * Rows are read from the recycler's laid-out children, so index 0 is the first visible row,
     * the first staff in these tests.
     */
    private fun row(activity: MainActivity, index: Int) = activity.findViewById<RecyclerView>(R.id.staves_recycler_view).getChildAt(index)

    @Test
    fun instrumentAndVolumeOfAStaffAreStoredAndShownAgain() {
        val (activity, id) = openRecognisedDocument()
        activity.tap(R.id.set_staves)
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.staves_recycler_view)?.childCount == 2 }) // one row a staff
        val first = row(activity, 0)
        // setText with filter false fills the field without filtering the dropdown list.
        first.findViewById<AutoCompleteTextView>(R.id.instrument_choice_values).setText("Violin", false) // picked from the list
        slide(first.findViewById(R.id.single_staff_voice_volume_control_slider), 0.3f)
        assertTrue(settle { activity.findViewById<View>(R.id.action_clickDone).isEnabled }) // changed: Done is offered
        activity.tap(R.id.action_clickDone)
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })

        // The stored option is looked up by staffIndex rather than by its position in the list.
        val staff = config(id).staffPlayOptions!!.first { it.staffIndex == 0 }
        assertEquals(41, staff.midiPreset) // General MIDI violin
        assertEquals(0.3f, staff.staffVolume, 0.02f)
        // Saving returns to the document screen, and set_staves must be enabled again before the
        // staff screen can be reopened.
        assertTrue(settle(40) { activity.findViewById<View>(R.id.set_staves)?.isEnabled == true })
        activity.tap(R.id.set_staves)
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.staves_recycler_view)?.childCount == 2 })
        assertEquals("Violin", row(activity, 0).findViewById<AutoCompleteTextView>(R.id.instrument_choice_values).text.toString())

        activity.onBackPressed()
        assertTrue(settle(30) { activity.findViewById<View>(R.id.play)?.let { it.isShown && it.isEnabled } == true })
        activity.tap(R.id.play) // the synth (stand-in) is told the violin program (0-based 40) on the staff's channel
        assertTrue(settle(5) { NativeMidiSynthLib.presets[0] == 40 })
        activity.tap(R.id.pause)
    }

    @Test
    fun transposingNeedsTheSubscriptionAndStaysWithinTwoOctaves() {
        val (activity, _) = openRecognisedDocument()
        activity.tap(R.id.set_staves)
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.staves_recycler_view)?.childCount == 2 })
        // Before the purchase the up button is disabled, and the transpose_store control leads to
        // the subscription dialog instead.
        assertFalse(row(activity, 0).findViewById<View>(R.id.transpose_up_button).isEnabled)
        row(activity, 0).findViewById<View>(R.id.transpose_store).performClick()
        assertTrue(settle { activity.destination == R.id.destination_BuyASubscriptionDialogFragment })
        purchase("subscription.productivity.monthly")
        // Waiting until features is non-empty confirms the purchase reached the feature repository
        // before going back.
        assertTrue(settle { app.featureModelRepository.features.value?.isNotEmpty() == true })
        // The if covers only onBackPressed, so settle(2) runs on both passes; the back press is
        // skipped once the document screen shows, allowing for one or two screens to close.
        repeat(2) { if (activity.destination != R.id.destination_DocumentFragment) activity.onBackPressed(); settle(2) }
        assertTrue(settle(40) { activity.findViewById<View>(R.id.set_staves)?.isEnabled == true })
        activity.tap(R.id.set_staves)
        assertTrue(settle { activity.findViewById<RecyclerView>(R.id.staves_recycler_view)?.childCount == 2 })
        val up = row(activity, 0).findViewById<View>(R.id.transpose_up_button)
        assertTrue(up.isEnabled)
        // Twenty-five taps up show only 24, so at least one tap was absorbed by the upper bound.
        repeat(25) { up.performClick() }
        assertEquals("24", row(activity, 0).findViewById<TextView>(R.id.transpose_current_value).text.toString())
        val down = row(activity, 0).findViewById<View>(R.id.transpose_down_button)
        // Fifty taps down from 24 would reach -26 without a bound; the value stops at -24.
        repeat(50) { down.performClick() }
        assertEquals("-24", row(activity, 0).findViewById<TextView>(R.id.transpose_current_value).text.toString())
    }
}

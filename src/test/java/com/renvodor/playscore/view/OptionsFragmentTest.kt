/*
 * Checks the per-document options screen in two ways. The first test imports a blank one-page
 * image, opens it and its options, then flips each switch and moves the dynamic-range slider. It
 * reads the stored config back from the database and reopens the screen to see the same values.
 * The second test works on the config alone and asks DocumentProcessor which changes make the
 * document need processing again: the playback lambdas must not, and the recognition and staff
 * lambdas must.
 */
package com.renvodor.playscore.view

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.gesture.ImageFormat
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.viewmodel.FilterStaffOptionsLambda
import com.renvodor.playscore.viewmodel.SetPlayOptionsFlagLambda
import com.renvodor.playscore.viewmodel.SetPlayOptionsSpeedLambda
import com.renvodor.playscore.viewmodel.SetReadScoreFirstFlagLambda
import com.renvodor.playscore.viewmodel.SetReadScoreSecondFlagLambda
import com.renvodor.playscore.viewmodel.SetStaffOptionsFlagLambda
import com.renvodor.playscore.viewmodel.SetStaffPlayOptionsLambda
import app.processing.DocumentProcessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class OptionsFragmentTest {
    /**
     * Runs the load through background; the !! fails the test with a NullPointerException if no
     * config is stored for id.
     */
    private fun config(id: String) = background { app.documentModelRepository.database.loadConfig(id) }!!

    /** A one-page document opened from the home screen, then Options from the document menu. */
    private fun optionsOfADocument(): Pair<MainActivity, String> {
        skipFirstStart()
        val activity = startApp().get()
        val image = ByteArrayOutputStream().also {
            // A plain 600 by 800 PNG is enough to create a one-page document; its content is never
            // checked.
            Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).apply { eraseColor(-1) }.compress(Bitmap.CompressFormat.PNG, 90, it)
        }.toByteArray()
        // Importing through the repository skips any picker screen, and getOrThrow makes a failed
        // import fail the test at this point.
        val id = background { app.documentModelRepository.importDocumentFromImage(image.inputStream(), ImageFormat.PNG, emptySet(), false).getOrThrow().documentId }
        activity.openDocument(id)
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })
        openOptions(activity)
        return activity to id
    }

    private fun openOptions(activity: MainActivity) {
        settle(2)
        // The item is triggered by id without opening the overflow popup; the swing switch
        // becoming enabled is then taken as the screen being ready.
        activity.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_clickOptions, 0) // the overflow menu
        assertTrue(settle { activity.findViewById<SwitchMaterial>(R.id.swing)?.isEnabled == true })
    }

    private fun switch(activity: MainActivity, id: Int) = activity.findViewById<SwitchMaterial>(id)

    /**
     * The order matters: the stored values in the first assertion below are listed in this same
     * order.
     */
    private val switches = listOf(R.id.play_repeats, R.id.auto_transposition, R.id.split_staves, R.id.error_correction, R.id.swing)

    @Test
    fun eachOptionIsStoredAndShownAgain() {
        val (activity, id) = optionsOfADocument()
        val before = switches.map { switch(activity, it).isChecked }
        // Every switch is clicked exactly once, so each expected value is the negation of its
        // starting one.
        switches.forEach { switch(activity, it).performClick(); settle(1) }
        val slider = activity.findViewById<Slider>(R.id.dynamic_range)
        val time = SystemClock.uptimeMillis()
        // Taps a quarter of the way along the track: with side padding p and width w, x = p + 0.25
        // × (w − 2p).
        val x = slider.trackSidePadding + 0.25f * (slider.width - 2 * slider.trackSidePadding)
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, slider.height / 2f, 0))
        slider.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, slider.height / 2f, 0))
        settle(2)

        val config = config(id)
        val after = before.map { !it }
        assertEquals(after, listOf(config.playOptions!!.playRepeats, config.autoDetectTransposingInstruments, config.multiVoiceStaves,
            !config.readScoreFlags!!.suppressOptimization, config.readScoreFlags!!.swing)) // error correction on = not suppressed
        assertEquals(0.75f, config.playOptions!!.dynamicsCompression, 0.02f) // the slider shows 1 - compression

        // Leaving and reopening options checks that the values are shown again from the stored
        // config.
        activity.onBackPressed()
        assertTrue(settle { activity.destination == R.id.destination_DocumentFragment })
        openOptions(activity)
        assertEquals(after, switches.map { switch(activity, it).isChecked })
        // Reopened, the slider shows 0.25 again, the same quarter of the track that was tapped,
        // while storage holds 0.75.
        assertEquals(0.25f, activity.findViewById<Slider>(R.id.dynamic_range).value, 0.02f)
    }

    @Test
    fun recognitionSettingsProcessAgainPlaybackSettingsDoNot() {
        val (_, id) = optionsOfADocument()
        // A transpose of 5 on staff 0 gives the automatic-transposition check below a value to
        // replace.
        val config = config(id).copy(staffPlayOptions = listOf(DocumentConfig.StaffPlayOptions(staffIndex = 0, transpose = 5)))
        // True when compareDocumentsForRequiringProcessing returns non-null for the original
        // config and the one the lambda returns, which is read as needing processing again.
        val again = { update: (DocumentConfig) -> DocumentConfig -> DocumentProcessor.compareDocumentsForRequiringProcessing(config, update(config)) != null }
        assertEquals(listOf(false, false, false), listOf(SetPlayOptionsFlagLambda(true), SetPlayOptionsSpeedLambda(0.5f),
            SetStaffPlayOptionsLambda(emptyList())).map(again))
        assertEquals(listOf(true, true, true, true), listOf(SetReadScoreSecondFlagLambda(true), SetReadScoreFirstFlagLambda(true),
            FilterStaffOptionsLambda(true), SetStaffOptionsFlagLambda(true)).map(again))
        // Automatic transposition replaces the staves' own transpositions.
        assertEquals(0, SetStaffOptionsFlagLambda(true)(config).staffPlayOptions!!.single().transpose)
    }
}

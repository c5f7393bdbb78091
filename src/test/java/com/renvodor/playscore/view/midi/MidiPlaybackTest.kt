/*
 * Checks MIDI playback of recognised documents. It covers the document screen's play, pause,
 * rewind and tap-to-seek, the MidiPlayer controls on a recognised file, score-order playback of
 * repeats and endings with loops, tempo mapping, and recovery from an unreadable sound font. Pages
 * are drawn as PNGs with five staff lines and imported with the allstaves feature, and processed()
 * polls until results and a MIDI file exist and no progress is left. A local background() runs
 * suspend code on Dispatchers.Default while settle keeps the main looper turning. barsPlayed turns
 * 5 ms samples of the playback location into the ordered list of bars played.
 */
package com.renvodor.playscore.view.midi

import android.content.ContextWrapper
import android.content.res.AssetManager
import android.graphics.PointF
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.gesture.ImageFormat
import app.model.document.ScoreFeature
import com.renvodor.midiplayer.NativeMidiSynthLib
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.destination
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.screen
import com.renvodor.playscore.settle
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import com.renvodor.playscore.view.DocumentFragment
import app.database.migration.DocumentConfigWithProcessResults
import app.midi2.MidiPlayer
import app.model.document.DocumentModel
import com.renvodor.playscore.model.database.DocumentProcessResults
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import uk.co.braredor.rscore.BarInfo
import javax.sound.midi.ShortMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.io.IOException
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MidiPlaybackTest {
    /** A white page with one five-line staff; the engine stand-in reads a bar for each 320 px of its width. */
    private fun page(width: Int): ByteArray {
        // 260 px tall; the five 3 px lines start 80 px down, 20 px apart, and leave 20 px margins
        // at each side.
        val image = BufferedImage(width, 260, BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = Color.WHITE
        graphics.fillRect(0, 0, image.width, image.height)
        graphics.color = Color.BLACK
        for (line in 0 until 5) graphics.fillRect(20, 80 + 20 * line, width - 40, 3)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Runs [block] off the main thread while the main looper runs. */
    private fun <T> background(block: suspend () -> T): T {
        // Runs on Default rather than the main thread, so main-looper work the block waits for can
        // run inside settle; the final await only returns the result or rethrows.
        val result = CoroutineScope(Dispatchers.Default).async { block() }
        assertTrue(settle(30) { result.isCompleted })
        return runBlocking { result.await() }
    }

    private fun import(width: Int = 1200): String = background {
        app.documentModelRepository.importDocumentFromImage(page(width).inputStream(), ImageFormat.PNG, setOf(ScoreFeature.allstaves), false).getOrThrow().documentId
    }

    /** An imported page once recognised, with its results and MIDI file. */
    private fun processed(width: Int = 1200): DocumentModel {
        val id = import(width)
        var model: DocumentModel? = null
        assertTrue(settle(30) {
            // Each poll reloads the model through background(), which nests its own settle inside
            // this one.
            model = background { app.documentModelRepository.getDocumentSuspend(id) }
                ?.takeIf { it.document.fullResults != null && it.directory.midiFile != null && it.progress == null }
            model != null
        })
        return model!!
    }

    /** The bars [player] plays through until it stops, sampled every 5 ms (a bar seen less than 25 ms is a seek passing by). */
    private fun barsPlayed(player: DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable, until: () -> Boolean = { !player.player.isPlaying }): List<Int> {
        val samples = mutableListOf<Int>()
        // Stops when the until condition holds or after 20 s of real time.
        val end = System.currentTimeMillis() + 20_000
        while (!until() && System.currentTimeMillis() < end) {
            samples += player.currentPlaybackLocation().scoreBarIndex
            Thread.sleep(5)
        }
        val runs = mutableListOf<Pair<Int, Int>>()
        // Run-length encoding: a sample equal to the last run's bar extends that run, any other
        // starts a new run.
        samples.forEach { bar -> if (runs.lastOrNull()?.first == bar) runs[runs.size - 1] = bar to runs.last().second + 1 else runs += bar to 1 }
        // Runs of fewer than 5 samples are dropped and equal neighbours left by the drop are
        // merged; for example, runs (0,5),(2,2),(0,5) give 0,0 and then just [0].
        return runs.filter { it.second >= 5 }.map { it.first }.fold(listOf()) { bars, bar -> if (bars.lastOrNull() == bar) bars else bars + bar }
    }

    @Test
    fun playMovesTheCursorThroughTheBarsPauseHoldsItRewindReturns() {
        skipFirstStart()
        val activity = startApp().get()
        val id = import()

        // Open the imported document from its home card.
        activity.openDocument(id)
        val play = { activity.findViewById<View?>(R.id.play) }
        // Play is enabled only once recognition has finished, hence the longer wait.
        assertTrue("play enabled once processed", settle(30) { play()?.let { it.isShown && it.isEnabled } == true })

        val pages = activity.findViewById<RecyclerView>(R.id.music_recycler_view)
        // Read from the first page holder's overlay on each call, so it reflects the current
        // cursor.
        val cursor = { (pages.getChildViewHolder(pages.getChildAt(0)) as DocumentFragment.PageViewHolder).overlay.cursor }
        // Counted before Play, so the later check shows the synth received new notes.
        val notes = NativeMidiSynthLib.notesPlayed
        activity.tap(R.id.play)
        // The player runs in real time: 120 beats a minute, so bar 2 starts after 2 s.
        assertTrue("cursor reaches bar 2", settle(60) { cursor()?.scoreBarIndex == 1 })
        assertTrue(NativeMidiSynthLib.notesPlayed > notes)
        // The sound font asset was handed to the synth when the app resumed.
        assertEquals(app.assets.open("PlayScore2-SoundFont.sf2").use { it.readBytes().size }, NativeMidiSynthLib.soundFontSize)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.pause).visibility)

        activity.tap(R.id.pause)
        // After pause, the cursor must stay put through a further settle.
        val held = cursor()
        settle(2)
        assertEquals(held, cursor())
        assertEquals(View.VISIBLE, play()!!.visibility)

        activity.tap(R.id.rewind_to_start)
        assertTrue("rewound to bar 1", settle(3) { cursor()?.let { it.scoreBarIndex == 0 && it.positionInBar == 0f } == true })

        // A tap on bar 3 (found where the screen draws it) plays from bar 3.
        val fragment = activity.screen as DocumentFragment
        val page = pages.getChildAt(0)
        // x is five sixths of the way across the page. y is the first row, scanning down, where
        // barIndexAtPoint gives bar index 2, plus 5 px to sit inside that bar.
        val x = page.left + page.width * 5 / 6f
        val y = (page.top until page.bottom).first { fragment.barIndexAtPoint(PointF(x, it.toFloat()), DocumentProcessResults.BarType.FULL) == 2 } + 5f
        val time = SystemClock.uptimeMillis()
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // A 50 ms down and up pair at one point, short enough to count as a tap.
        pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        assertTrue("plays from bar 3", settle(3) { cursor()?.scoreBarIndex == 2 && DocumentAwareMidiPlayer.documentAwareMidiPlayer.player.isPlaying })

        // Leaving the document screen stops the playing.
        activity.onBackPressed()
        assertTrue(settle(3) { !DocumentAwareMidiPlayer.documentAwareMidiPlayer.player.isPlaying })
    }

    @Test
    fun playbackControlNamesDoWhatTheyMeanOnTheRecognisedMidiFile() {
        val file = processed().directory.midiFile!!.file
        // Loaded directly from the recognised MIDI file, with no screen involved.
        val player = MidiPlayer(app)
        assertFalse(player.isLoaded)
        assertTrue(player.loadMidi(file))
        // The reader keeps the stand-in's notes: 3 bars of 4 quarter notes, at 120 beats a minute.
        val noteOns = player.sequencer.sequence!!.tracks[0].let { track -> (0 until track.size()).map { track.get(it).message } }
            .count { it is ShortMessage && it.command == ShortMessage.NOTE_ON && it.data2 > 0 }
        assertEquals(12, noteOns)
        assertTrue(player.isLoaded)
        assertEquals(1440, player.resolution)
        assertEquals(120f, player.tempoFactor)
        assertFalse(player.isPlaying)

        assertTrue(player.play())
        assertTrue(player.isPlaying)
        // play() returns false while already playing.
        assertFalse("already playing", player.play())
        assertTrue(settle { player.tickPosition > 0 })
        player.pause()
        assertFalse(player.isPlaying)
        // At 1440 ticks per quarter, 3 bars of 4 quarters end at 3 * 4 * 1440 = 17280 ticks, where
        // isAtEnd must hold.
        player.seekTo(3 * 4 * 1440L)
        assertTrue(player.isAtEnd)
        // reset unloads the file and returns the position to tick 0.
        player.reset()
        assertFalse(player.isLoaded)
        assertEquals(0L, player.tickPosition)
    }

    @Test
    fun repeatsAndEndingsPlayInScoreOrderALoopStaysInItsBarsAndASeekLandsOnItsBar() {
        // Five bars: a repeat from bar 1 to bar 2, bar 2 being the first ending.
        val recognised = processed(1600)
        val full = recognised.document.fullResultsInternal
        // Bar 0 gets REPEAT_R, bar 1 gets ENDING_1 and REPEAT_L, and bars 2 to 4 get none. The
        // expected order 0,1,0,2,3,4 plays bar 0 twice and skips bar 1 on the second pass.
        val flags = listOf(BarInfo.BarFlags.REPEAT_R.flag, BarInfo.BarFlags.ENDING_1.flag or BarInfo.BarFlags.REPEAT_L.flag, 0, 0, 0)
        val page = full.pages[0]!!.let { page ->
            DocumentProcessResults.PageProcessResults(page.bars.mapIndexed { i, bar -> bar.copy(flags = flags[i]) },
                page.processError, page.processedPageSize, page.processStatusBits, page.staffCount)
        }
        val document = recognised.copy(document = DocumentConfigWithProcessResults(recognised.document.config,
            full.copy(pages = mapOf(0 to page)), null, null))
        val player = DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable(MidiPlayer(app))
        // updateDocumentModel suspends, so it runs through background().
        background { player.updateDocumentModel(document) }
        // 480 beats a minute is 8 beats a second, so a four-beat bar lasts 0.5 s and the whole run
        // stays short.
        player.setTempo(480, true)

        player.player.play()
        assertEquals(listOf(0, 1, 0, 2, 3, 4), barsPlayed(player))

        // Seeks to the start of bar index 2; the location read back must be equal.
        player.setPlaybackLocation(DocumentAwareMidiPlayer.ScoreBarLocation(2, 0f, DocumentProcessResults.BarType.FULL))
        assertEquals(DocumentAwareMidiPlayer.ScoreBarLocation(2, 0f, DocumentProcessResults.BarType.FULL), player.currentPlaybackLocation())

        // Loops over bar indexes 2 and 3.
        player.setLoop(DocumentAwareMidiPlayer.Loop(2, 3, DocumentProcessResults.BarType.FULL))
        player.player.play()
        val start = System.currentTimeMillis()
        // 2.2 s at 480 beats a minute is 4.4 bars: bars 3 and 4, twice over.
        assertEquals(listOf(2, 3, 2, 3), barsPlayed(player) { System.currentTimeMillis() - start > 2_200 }.take(4))
        player.player.pause()
    }

    @Test
    fun tempoSliderIsLogarithmicAndThePlaySpeedOutranksTheDocumentTempo() {
        // Slider 0 maps to 10 and the midpoint to 77 rather than a linear value, and
        // bpmToSliderValue maps 77 back to 50 within 0.5.
        assertEquals(10, DocumentModel.dpiForZoom(0f, 0, 100))
        assertEquals(77, DocumentModel.dpiForZoom(50f, 0, 100))
        assertEquals(50f, DocumentModel.bpmToSliderValue(DocumentModel.dpiForZoom(50f, 0, 100), 0, 100), 0.5f)

        val midiPlayer = MidiPlayer(app)
        assertTrue(midiPlayer.loadMidi(processed().directory.midiFile!!.file))
        val player = DocumentAwareMidiPlayer.DocumentAwareMidiPlayerMutable(midiPlayer)
        // The file plays at 120, so a document tempo of 60 gives playback speed 60 / 120 = 0.5.
        player.setTempo(60, false)
        assertEquals(0.5f, midiPlayer.sequencer.playbackSpeed)
        // Once 240 is set with the second argument true, a later document tempo no longer changes
        // the speed, which stays at 240 / 120 = 2.
        player.setTempo(240, true)
        player.setTempo(60, false)
        assertEquals("the document tempo yields to the play speed", 2f, midiPlayer.sequencer.playbackSpeed)
    }

    @Test
    fun anUnreadableSoundFontShowsTheNoticeOnceThenTheRecoveryToast() {
        skipFirstStart()
        // The first read of the app's assets off the main thread (the sound font's) fails.
        var failed = false
        // Replaces the application's base context through ContextWrapper's mBase field with a
        // wrapper whose getAssets throws once, on the first call from a thread other than main.
        ContextWrapper::class.java.getDeclaredField("mBase").apply { isAccessible = true }.set(app, object : ContextWrapper(app.baseContext) {
            override fun getAssets(): AssetManager {
                if (!failed && Looper.myLooper() != Looper.getMainLooper()) {
                    failed = true
                    throw IOException("unreadable")
                }
                return super.getAssets()
            }
        })
        val activity = startApp().get()
        // The failed sound-font load must show the notice dialog.
        assertTrue("notice", settle { activity.destination == R.id.destination_SoundFontLoadFailedDialogFragment })
        activity.tap(R.id.confirm_button)
        // The load is tried again after 10 s (real time: the delay runs off the main looper); then the toast says playback works again.
        assertTrue("recovered", settle(150) { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.toast_midi_player_recovered) })
        // After the retry, the synth holds a non-empty sound font.
        assertTrue(NativeMidiSynthLib.soundFontSize > 0)
        assertEquals(R.id.destination_MainFragment, activity.destination)
    }
}

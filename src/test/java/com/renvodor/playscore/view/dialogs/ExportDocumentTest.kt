/*
 * Drives the document menu's Export dialog under Robolectric and checks what each export produces:
 * the app's own archive, which must import back as an equal document, and MIDI and MusicXML files,
 * which stay locked until a subscription unlocks them. Each test starts from an emptied database
 * and a cleared FileProvider root cache. The UI tests then go through home(), openDocument and
 * exportDialog in that order, and share() reads the exported file back out of the ACTION_SEND
 * intent. The last two tests call the repository and view model directly: one checks how staff
 * options rewrite the MIDI, the other that an archive keeps masks and recognition results.
 */
package com.renvodor.playscore.view.dialogs

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import app.database.migration.DocumentConfigWithProcessResults.DocumentProcessStatus
import app.export.ExportDocumentDialogFragmentArgs
import app.gesture.ImageFormat
import com.leff.midi.MidiFile
import com.leff.midi.MidiTrack
import com.leff.midi.event.NoteOff
import com.leff.midi.event.NoteOn
import com.leff.midi.event.ProgramChange
import com.renvodor.playscore.openDocument
import com.renvodor.playscore.skipFirstStart
import com.renvodor.playscore.stavesPage
import com.renvodor.playscore.MainActivity
import com.renvodor.playscore.R
import com.renvodor.playscore.app
import com.renvodor.playscore.background
import com.renvodor.playscore.destination
import com.renvodor.playscore.purchase
import com.renvodor.playscore.screen
import com.renvodor.playscore.model.database.AppDatabase
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentConfig.Page.FractionSize
import com.renvodor.playscore.settle
import com.renvodor.playscore.startApp
import com.renvodor.playscore.tap
import com.renvodor.playscore.view.DocumentFragment
import com.renvodor.playscore.viewmodel.ExportDocumentDialogFragmentViewModel
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class ExportDocumentTest {
    /**
     * A getter, so each use reads the current app's repository instead of one captured when the
     * test object was built.
     */
    private val repository get() = app.documentModelRepository

    /** A fresh install: the Room singleton and FileProvider's cache of roots outlive an earlier test of this JVM. */
    @Before
    fun freshInstall() {
        // Runs on a separate thread and is joined, because Room by default refuses database access
        // on the main thread the test runs on; a null instance means there is nothing to clear.
        thread { AppDatabase.instance?.clearAllTables() }.join()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        skipFirstStart()
    }

    /**
     * Waits until home is the destination and the feature set is non-null, so later checks of
     * feature-gated buttons see loaded features.
     */
    private fun home(): MainActivity = startApp().get().also { activity ->
        assertTrue(settle { activity.destination == R.id.destination_MainFragment && app.featureModelRepository.features.value != null })
    }

    /** From the document screen: the document menu's Export. */
    private fun MainActivity.exportDialog() {
        // Fails unless the document screen is on top, since the Export menu item is clicked on it.
        assertTrue(settle { screen is DocumentFragment })
        shadowOf(this).clickMenuItem(R.id.action_clickExport)
        // Waits for the dialog's view, not just the fragment, so callers can look up its buttons.
        assertTrue(settle { (screen as? ExportDocumentDialogFragment)?.view != null })
    }

    /** Taps [button] of the Export dialog and returns the file handed to the ACTION_SEND chooser. */
    private fun MainActivity.share(button: Int, type: String): Uri {
        tap(button)
        var chooser: Intent? = null
        // Keeps the first started activity once one appears; it must be a chooser whose
        // EXTRA_INTENT is an ACTION_SEND with the requested MIME type.
        assertTrue(settle { shadowOf(this).nextStartedActivity?.also { chooser = it } != null })
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to type, send.action to send.type)
        // The stream extra is the content Uri that the tests then open through the content
        // resolver.
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    /**
     * Uses a longer settle: the stored row must report recognised music and the progress map must
     * hold no entry for the document, so processing has ended.
     */
    private fun awaitMusic(id: String) = assertTrue(settle(30) {
        background { repository.database.loadDocument(id) }!!.processStatus == DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC && repository.progressFlow.value[id] == null
    })

    /**
     * Channel and note of each NoteOn in the first track, in event order; comparing two such lists
     * checks transposition per channel.
     */
    private fun notes(midi: MidiFile) = midi.tracks[0].events.filterIsInstance<NoteOn>().map { it.channel to it.noteValue }

    @Test
    fun sharedArchiveOfASampleImportsBackAsTheSameDocument() {
        val activity = home()
        // Waits for the first non-empty id list, so the samples are stored, and takes its first
        // id.
        val id = background { repository.database.observeIds().first { it.isNotEmpty() } }.first()
        activity.openDocument(id)
        activity.exportDialog()
        val archive = activity.share(R.id.save_document, "application/playscore")
        assertTrue(settle { activity.screen is DocumentFragment })

        val original = background { repository.getDocumentSuspend(id) }!!
        // Imports the shared archive through the same content Uri a receiving app would get.
        val back = background { repository.importDocumentFromZip(app.contentResolver.openInputStream(archive)!!, emptySet(), false) }.getOrThrow()
        val config = back.document.config
        // The id and the import and modification dates are expected to change on re-import, so
        // they are copied from the result before the rest of the config is compared.
        assertEquals(original.document.config.copy(id = config.id, importDate = config.importDate, modificationDate = config.modificationDate), config)
        assertEquals(original.directory.pageFiles.keys, back.directory.pageFiles.keys)
    }

    @Test
    fun midiAndMusicXmlNeedTheirFeaturesThenShareTheFilesWithTheStaffOptions() {
        val activity = home()
        val id = background { repository.importDocumentFromImage(stavesPage(2).inputStream(), ImageFormat.PNG, emptySet(), false) }.getOrThrow().documentId
        activity.openDocument(id)
        awaitMusic(id)

        // Free set: the store icon stands beside the disabled button and opens the subscription prompt.
        activity.exportDialog()
        val dialog = (activity.screen as ExportDocumentDialogFragment).requireView()
        // The store icon must be shown before the disabled state is asserted, so the dialog has
        // applied the feature set.
        assertTrue(settle { dialog.findViewById<View>(R.id.save_as_midi_store).visibility == View.VISIBLE })
        assertEquals(false, dialog.findViewById<View>(R.id.save_as_midi).isEnabled)
        activity.tap(R.id.save_as_midi_store)
        assertTrue(settle { activity.destination == R.id.destination_BuyASubscriptionDialogFragment })
        activity.onBackPressed()
        assertTrue(settle { activity.screen is ExportDocumentDialogFragment })

        // Subscribing while the dialog is open unlocks both exports in place.
        purchase("subscription.professional.monthly")
        // Looked up again after the purchase; the checks then expect both buttons enabled and both
        // store icons GONE without reopening the dialog.
        val unlocked = (activity.screen as ExportDocumentDialogFragment).requireView()
        assertTrue(settle { unlocked.findViewById<View>(R.id.save_as_midi).isEnabled && unlocked.findViewById<View>(R.id.save_as_musicxml).isEnabled })
        assertEquals(View.GONE, unlocked.findViewById<View>(R.id.save_as_midi_store).visibility)
        assertEquals(View.GONE, unlocked.findViewById<View>(R.id.save_as_musicxml_store).visibility)
        activity.onBackPressed()

        // Staff 0 gets transpose 2, so the shared MIDI should differ from the document's own MIDI
        // only on channel 0; for example, a NoteOn 60 there is expected as 62, and other channels
        // are unchanged.
        background { repository.updateDocumentConfig(id, emptySet()) { it.copy(staffPlayOptions = listOf(DocumentConfig.StaffPlayOptions(0, transpose = 2))) } }
        activity.exportDialog()
        val midi = MidiFile(app.contentResolver.openInputStream(activity.share(R.id.save_as_midi, "audio/midi"))!!)
        // The document's stored MIDI file serves as the untransposed reference.
        val source = MidiFile(repository.fileManager.openDocument(id).midiFileLocation.inputStream())
        assertEquals(notes(source).map { (channel, note) -> channel to if (channel == 0) note + 2 else note }, notes(midi))

        activity.exportDialog()
        val xml = activity.share(R.id.save_as_musicxml, "application/vnd.recordare.musicxml+xml")
        // Only checks that the shared text contains a score-partwise root element.
        assertTrue(app.contentResolver.openInputStream(xml)!!.reader().readText().contains("<score-partwise"))
    }

    @Test
    fun midiRewriteFollowsEachStaffVoiceVolumePresetAndTempo() {
        // Adds the samples without starting the app; the first sample's MIDI file is then
        // overwritten with a hand-built track.
        background { repository.addSamples() }
        val id = background { repository.database.observeIds().first { it.isNotEmpty() } }.first()
        val track = MidiTrack()
        // Program changes on channels 0 and 4, then one 479-tick note on each of channels 0, 1 and
        // 2 at 480 ticks per quarter; channel 2's note is 125.
        listOf(ProgramChange(0, 0, 5), ProgramChange(0, 4, 9), NoteOn(0, 0, 60, 100), NoteOff(479, 0, 60, 0),
            NoteOn(0, 1, 60, 100), NoteOff(479, 1, 60, 0), NoteOn(0, 2, 125, 100), NoteOff(479, 2, 125, 0)).forEach(track::insertEvent)
        MidiFile(480, listOf(track)).writeToFile(repository.fileManager.openDocument(id).midiFileLocation)
        val model = background { repository.getDocumentSuspend(id) }!!
        // Split staves: staff 0 on channels 0 (upper voice) and 1 (lower, silent), staff 1 on 2 and 3.
        val config = model.document.config.copy(userTempo = 60, multiVoiceStaves = true, playOptions = DocumentConfig.PlayOptions(0.5f),
            staffPlayOptions = listOf(DocumentConfig.StaffPlayOptions(1, transpose = 5),
                DocumentConfig.StaffPlayOptions(0, midiPreset = 41, transpose = -12, staffLowerVoiceVolume = 0f)))
        // The view model is built directly, and exportMidiFile is given the edited config, so the
        // edits are never saved to the database.
        val viewModel = ExportDocumentDialogFragmentViewModel(app, ExportDocumentDialogFragmentArgs(id))
        val uri = background { viewModel.exportMidiFile(app, model.copy(document = model.document.copy(config))) }!!

        // The source is written at resolution 480; with userTempo 60 and play speed 0.5 the export
        // is expected at 720. Preset 41 is expected as program number 40, and channel 4's program
        // 9 as 0.
        val events = MidiFile(app.contentResolver.openInputStream(uri)!!).also { assertEquals(720, it.resolution) }.tracks[0].events
        // Staff 0's preset, the default preset elsewhere; silenced and out-of-range notes are dropped.
        assertEquals(listOf(0 to 40, 4 to 0), events.filterIsInstance<ProgramChange>().map { it.channel to it.programNumber })
        // Channel 0's 60 with transpose -12 becomes 48 and velocity 100 is expected as 113.
        // Channel 1 is staff 0's lower voice at volume 0, so it has no NoteOn. Channel 2 is staff
        // 1 with transpose 5, which gives 125 + 5 = 130, above the MIDI maximum of 127.
        assertEquals(listOf(Triple(0, 48, 113)), events.filterIsInstance<NoteOn>().map { Triple(it.channel, it.noteValue, it.velocity) })
        // NoteOffs remain for channel 0 and the silenced channel 1, both at 48 because staff 0's
        // transpose applies to both voices; channel 2 keeps none.
        assertEquals(listOf(0 to 48, 1 to 48), events.filterIsInstance<NoteOff>().map { it.channel to it.noteValue })
    }

    @Test
    fun archiveKeepsMasksAndRecognitionResults() {
        home()
        // Imports a generated page image without starting the app past home, then waits for
        // recognised music.
        val id = background { repository.importDocumentFromImage(stavesPage(2).inputStream(), ImageFormat.PNG, emptySet(), false) }.getOrThrow().documentId
        awaitMusic(id)
        // Gives every page an outer mask and one inner mask, then waits for music again, so the
        // export sees results after any processing the update set off.
        background { repository.updateDocumentConfig(id, emptySet()) { config -> config.copy(pages = config.pages.map {
            it.copy(mask = FractionSize(0.1f, 0.1f, 0.05f, 0.05f), innerMasks = listOf(FractionSize(0.5f, 0.4f, 0.2f, 0.7f))) }) } }
        awaitMusic(id)
        val model = background { repository.getDocumentSuspend(id) }!!
        val original = model.document
        // Exports straight to a file through the repository, bypassing the dialog, and re-imports
        // from that file's stream.
        val archive = background { repository.exportDocumentToZip(app, model) }
        val back = background { repository.importDocumentFromZip(archive.inputStream(), emptySet(), false) }.getOrThrow().document
        assertEquals(original.config.copy(id = back.config.id, importDate = back.config.importDate, modificationDate = back.config.modificationDate), back.config)
        // The archive keeps one process date, the engine's (the stored row's own date is a moment apart).
        val results = original.fullResultsInternal!!
        // The expected results take the re-imported id and use readScoreInfo's processDate in
        // place of the row's.
        assertEquals(results.copy(documentId = back.config.id, processDate = results.readScoreInfo.processDate), back.fullResultsInternal)
    }
}

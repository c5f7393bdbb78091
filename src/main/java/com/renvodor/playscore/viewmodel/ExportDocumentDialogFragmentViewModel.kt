/*
 * Turns one document into content URIs that other apps can open: a zip of the document, a MusicXML
 * file, or a MIDI file rewritten with the document's playback settings. The document id from the
 * dialog arguments picks the observed document, and documentAndFeatures pairs its latest state
 * with the feature flow for the UI to collect. Each export method writes a file through the
 * document repository or its file manager, then wraps it with FileProvider under the package's
 * fileprovider authority. The MIDI path reads the source on the IO dispatcher and builds a
 * per-channel map of transpose, volume and preset from the staff options. It then edits the single
 * track's events in place, drops events that fall out of range, and writes the result on IO.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import app.gesture.AudioConstants
import app.model.document.DocumentModel
import app.model.document.DocumentRepository
import app.model.document.FeatureRepository
import app.pages.StaffPlayOptionsComparator
import app.export.ExportDocumentDialogFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import com.leff.midi.MidiFile
import com.leff.midi.event.ChannelEvent
import com.leff.midi.event.MidiEvent
import com.leff.midi.event.NoteOff
import com.leff.midi.event.NoteOn
import com.leff.midi.event.ProgramChange
import java.io.FileInputStream
import java.io.IOException

/**
 * Both repositories come from the application object, so this view model keeps only the document
 * id and the flows derived from it.
 */
class ExportDocumentDialogFragmentViewModel(
    app: Application,
    args: ExportDocumentDialogFragmentArgs,
) : AndroidViewModel(app) {

    companion object {
        private val TAG = ExportDocumentDialogFragmentViewModel::class.simpleName
    }

    private val documentId = args.documentId
    private val exporter: DocumentRepository =
        PlayScoreApplication.fromApplication(app).documentModelRepository
    private val repository: FeatureRepository =
        PlayScoreApplication.fromApplication(app).featureModelRepository
    private val documentFlow = exporter.observeDocument(documentId)
    private val featuresFlow = repository.featureFlow

    /**
     * combine emits only after both flows have produced a value, then re-emits the latest pair
     * whenever either one changes.
     */
    val documentAndFeatures =
        documentFlow.combine(featuresFlow) { document, features -> Pair(document, features) }

    // Returns a Uri for the exported document file that can be shared with other apps.
    suspend fun exportDocument(context: Context, documentModel: DocumentModel): Uri {
        // The repository produces the zip; this method only turns the resulting File into a
        // content Uri.
        val fileToShare = exporter.exportDocumentToZip(context, documentModel)
        // The authority must match a FileProvider declared by the app, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        val authority = context.packageName!! + ".fileprovider"

        return FileProvider.getUriForFile(context, authority, fileToShare)
    }

    // Applies the document's tempo, transpose, volume and preset settings to the events of the
    // source MIDI file and writes the result to an export file.
    suspend fun exportMidiFile(context: Context, documentModel: DocumentModel): Uri? {
        // A document without a source MIDI file has nothing to export, so the method returns null
        // instead of throwing.
        val sourceFile = documentModel.directory.midiFile?.file ?: return null

        // midi.tracks has track data
        val midi = try {
            // Parsing runs on the IO dispatcher, and use closes the stream even when parsing
            // fails; an IOException becomes a null result.
            withContext(Dispatchers.IO) { FileInputStream(sourceFile).use { MidiFile(it) } }
        } catch (e: IOException) {
            return null
        }

        val config = documentModel.document.config
        val tempo = config.userTempo
        // Missing play options fall back to a default instance, so dynamicsCompression always has
        // a value.
        val playOptions = config.playOptions
            ?: DocumentConfig.PlayOptions()
        val dynamicsCompression = playOptions.dynamicsCompression
        val staffPlayOptions = config.staffPlayOptions
        // Maps each MIDI channel to transpose, volume and a zero-based program; midiPreset is
        // one-based, so preset 1 becomes program 0. With no staff options the map is empty, and
        // every channel gets default settings in the loop below.
        val channelSettings =
            if (staffPlayOptions == null) {
                mapOf()
            } else if (config.multiVoiceStaves) {
                // Sorting first fixes which entry wins when two options yield the same channel,
                // because toMap keeps the last one.
                staffPlayOptions
                    .sortedWith(StaffPlayOptionsComparator())
                    .flatMap { options: DocumentConfig.StaffPlayOptions ->
                        // Each staff uses a pair of channels: one for the upper voice and one
                        // for the lower voice.
                        val firstChannelIndex = options.staffIndex * 2
                        // Example: staffIndex 3 takes channels 6 and 7; staffIndex 8 would need 16
                        // and 17, past the last channel 15, so it throws.
                        if (firstChannelIndex < 0 || firstChannelIndex + 1 > 15) {
                            throw IllegalStateException("Staff index out of range: $options (multi-voice)")
                        }
                        // Both voices share transpose and preset; only the volume differs between
                        // the upper and lower voice.
                        listOf(
                            firstChannelIndex to AudioConstants.ChannelSettings(
                                options.transpose,
                                options.staffVolume,
                                options.midiPreset - 1
                            ),
                            firstChannelIndex + 1 to AudioConstants.ChannelSettings(
                                options.transpose,
                                options.staffLowerVoiceVolume,
                                options.midiPreset - 1
                            )
                        )
                    }
                    .toMap()
            } else {
                // In single-voice mode the staff index is the channel itself, so indices 0 to 15
                // are accepted; associate likewise keeps the last of duplicate indices.
                staffPlayOptions
                    .sortedWith(StaffPlayOptionsComparator())
                    .associate { options: DocumentConfig.StaffPlayOptions ->
                        // Each staff uses the channel with its own index.
                        val channelIndex = options.staffIndex
                        if (channelIndex < 0 || channelIndex > 15) {
                            throw IllegalStateException("Staff index out of range: $options (multi-voice)")
                        }
                        channelIndex to AudioConstants.ChannelSettings(
                            options.transpose,
                            options.staffVolume,
                            options.midiPreset - 1
                        )
                    }
            }

        // The loop below edits tracks[0] alone, so only format 0 or 1 files with exactly one track
        // get past these checks.
        check(midi.type == 0x00 || midi.type == 0x01) { "Unexpected file type: ${midi.type}" }
        check(midi.trackCount == 0x01) { "Invalid track count: ${midi.trackCount}" }
        check(channelSettings.keys.all { it in (0x00..0x10) }) { "Invalid channel index: ${channelSettings.keys}" }

        // Resolution scales with the user tempo relative to 120: tempo 120 gives 1440, 60 gives
        // 720, 90 gives 1080. A larger value makes the unchanged tick positions span fewer beats,
        // so playback speeds up.
        val resolution = (1440 * (tempo / 120.0)).toInt()
        // A negative user tempo leaves the file's own resolution in place.
        if (resolution >= 0) {
            midi.resolution = resolution
        }

        // Removals are collected and applied after the loop, because the loop iterates over the
        // events themselves.
        val eventsToRemoveForTrack0 = mutableListOf<MidiEvent>()
        for (midiEvent in midi.tracks[0].events) {
            when (midiEvent) {
                is ChannelEvent -> {
                    // The outer map is shadowed here; channels with no staff entry use default
                    // settings.
                    val channelSettings =
                        channelSettings[midiEvent.channel] ?: AudioConstants.ChannelSettings()
                    when (midiEvent) {
                        is NoteOn -> {
                            // Example: note 125 with transpose +5 gives 130, outside 0..127, so
                            // the NoteOn is dropped; the matching NoteOff on the same channel gets
                            // the same transpose and is dropped as well.
                            val transposedValue = midiEvent.noteValue + channelSettings.transpose
                            if (transposedValue !in 0..127) {
                                // transpose can make NoteMessages invalid by pitch alone
                                eventsToRemoveForTrack0.add(midiEvent)
                            } else {
                                midiEvent.noteValue = transposedValue
                                // if the velocity is nonzero it also needs to change
                                val velocity = midiEvent.velocity
                                // A NoteOn with velocity 0 acts as a note-off in MIDI, so it is
                                // only transposed and keeps its velocity.
                                if (velocity != 0) {
                                    val volume = channelSettings.volume
                                    check(velocity > 0) { "Shouldn't attempt to adjust velocity on silent note: $velocity" }
                                    if (volume < 0.0f || volume > 1.0f) {
                                        throw IllegalStateException("channelVelocity outside of range [0,1]: $volume")
                                    }
                                    // The volume factor is a logarithmic curve of volume built
                                    // from two AudioConstants values; a volume outside 0..1 throws
                                    // just above.
                                    val volumeFactor =
                                        ((Math.log((volume + AudioConstants.expNegHalf).toDouble()) + 0.5) /
                                            AudioConstants.logTerm).toFloat()
                                    check(velocity in 0..127) { "velocity outside range 0-127, $velocity" }
                                    // dynamicsCompression pulls the velocity toward 127:
                                    // compression 0.5 and velocity 100 give 63.5 + 50 = 113.5,
                                    // which is then scaled by volumeFactor and truncated to an
                                    // Int.
                                    val finalVelocity =
                                        ((127.0f * dynamicsCompression + (1.0f - dynamicsCompression) * velocity) * volumeFactor).toInt()
                                    // Truncation can reach 0, and a velocity-0 NoteOn would act as
                                    // a note-off, so the whole event is removed instead.
                                    if (finalVelocity == 0) {
                                        // a note that would become silent is removed
                                        eventsToRemoveForTrack0.add(midiEvent)
                                    } else {
                                        midiEvent.velocity = finalVelocity
                                    }
                                }
                            }
                        }
                        is NoteOff -> {
                            val transposedValue = midiEvent.noteValue + channelSettings.transpose
                            if (transposedValue !in 0..127) {
                                // transpose can make NoteOff messages invalid by pitch alone
                                eventsToRemoveForTrack0.add(midiEvent)
                            } else {
                                midiEvent.noteValue = transposedValue
                            }
                        }
                        is ProgramChange -> {
                            // without an override the original preset is kept
                            val newPrg = channelSettings.midiPresetOverride
                                ?: continue
                            // Only channels whose settings carry an override get a new program;
                            // every other ProgramChange keeps its number.
                            midiEvent.programNumber = newPrg
                        }
                    }
                }
                // events that aren't channel events are left unchanged.
                else -> continue
            }
        }
        // Applies all collected removals to the single track in one call.
        midi.tracks[0].events.removeAll(eventsToRemoveForTrack0)

        // The file name comes from the document config, joined with a dash, plus a .mid extension.
        val exportFile =
            exporter.fileManager.getExportFile(
                "${documentModel.document.config.buildFileName("-", true)}.mid"
            )

        try {
            withContext(Dispatchers.IO) {
                // Each track is closed with an end-of-track event as it is written.
                midi.writeToFile(exportFile)
            }
        } catch (e: IOException) {
            // A write failure yields null.
            return null
        }

        // Uses the same authority as exportDocument, with the same FileProvider rules.
        val authority = context.packageName!! + ".fileprovider"
        return FileProvider.getUriForFile(context, authority, exportFile)
    }

    /**
     * The repository does the MusicXML export; a null file from it gives a null Uri, and any other
     * file is wrapped like the other exports.
     */
    suspend fun exportMusicXmlFile(context: Context, documentModel: DocumentModel): Uri? {
        val exportFile =
            exporter.exportMusicXmlFile(documentModel)
                ?: return null

        val authority = context.packageName!! + ".fileprovider"
        return FileProvider.getUriForFile(context, authority, exportFile)
    }
}

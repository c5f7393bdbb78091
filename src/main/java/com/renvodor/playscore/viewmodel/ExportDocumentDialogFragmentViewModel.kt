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
import app.pages.StaffPlayOptionsComparatorAlt
import app.export.ExportDocumentDialogFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.toBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.withContext
import p.a.a.a.a_2
import p.a.a.a.b
import p.a.a.a.c.d
import p.a.a.a.c.f_2
import p.a.a.a.c.g
import p.a.a.a.c.i
import p.a.a.a.c.k.c
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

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
     * This emits once both flows have emitted, then again whenever either one changes.
     */
    val documentAndFeatures =
        documentFlow.combine(featuresFlow) { document, features -> Pair(document, features) }

    // Returns a Uri for the exported document file that can be shared with other apps.
    suspend fun exportDocument(context: Context, documentModel: DocumentModel): Uri {
        val fileToShare = exporter.exportDocumentToZip(context, documentModel)
        // FileProvider.getUriForFile throws IllegalArgumentException unless this authority covers
        // the file's directory.
        val authority = context.packageName!! + ".fileprovider"

        return FileProvider.getUriForFile(context, authority, fileToShare)
    }

    // Applies the document's tempo, transpose, volume and preset settings to the events of the
    // source MIDI file and writes the result to an export file.
    suspend fun exportMidiFile(context: Context, documentModel: DocumentModel): Uri? {
        // Null when the document has no source file to export.
        val sourceFile = documentModel.directory.sourceFile?.file ?: return null

        // midi.e has track data
        val midi = try {
            // The parse runs off the main thread. A read failure yields null rather than an
            // exception.
            withContext(Dispatchers.IO) { a_2(FileInputStream(sourceFile)) }
        } catch (e: IOException) {
            return null
        }

        val config = documentModel.document.config
        val tempo = config.userTempo
        val playOptions = config.playOptions
            ?: DocumentConfig.PlayOptions()
        val dynamicsCompression = playOptions.dynamicsCompression
        val staffPlayOptions = config.staffPlayOptions
        val channelSettings =
            if (staffPlayOptions == null) {
                mapOf()
            } else if (config.multiVoiceStaves) {
                // toMap keeps the last value for a repeated key, so the sort order decides which
                // staff's settings win when two share a channel.
                staffPlayOptions
                    .sortedWith(StaffPlayOptionsComparator())
                    .flatMap { options: DocumentConfig.StaffPlayOptions ->
                        // Each staff uses a pair of channels: one for the upper voice and one
                        // for the lower voice.
                        val firstChannelIndex = options.staffIndex * 2
                        // Staff 7 uses channels 14 and 15. Staff 8 would need 16 and 17 and is
                        // rejected.
                        if (firstChannelIndex < 0 || firstChannelIndex + 1 > 15) {
                            throw IllegalStateException("Staff index out of range: $options (multi-voice)")
                        }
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
                staffPlayOptions
                    .sortedWith(StaffPlayOptionsComparatorAlt())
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

        check(midi.b == 0x00 || midi.b == 0x01) { "Unexpected file type: ${midi.b}" }
        // Only track 0 is edited below, so exactly one track is required.
        check(midi.c == 0x01) { "Invalid track count: ${midi.c}" }
        // Keys come from the staff index checks above.
        check(channelSettings.keys.all { it in (0x00..0x10) }) { "Invalid channel index: ${channelSettings.keys}" }

        // Ticks per quarter note scale with tempo. For example, tempo 120 gives 1440, tempo 60
        // gives 720 and tempo 90 gives 1080. A negative result keeps the file's own value.
        val resolution = (1440 * (tempo / 120.0)).toInt()
        if (resolution >= 0) {
            midi.d = resolution
        }

        // Removals are collected and applied after the loop, because the loop iterates over f_3
        // itself.
        val eventsToRemoveForTrack0 = mutableListOf<d>()
        for (midiEvent in midi.e[0].f_3) {
            when (midiEvent) {
                is p.a.a.a.c.b -> {
                    val channelSettings =
                        channelSettings[midiEvent.u] ?: AudioConstants.ChannelSettings()
                    when (midiEvent) {
                        is g -> {
                            val transposedValue = midiEvent.v + channelSettings.transpose
                            if (transposedValue !in 0..127) {
                                // transpose can make NoteMessages invalid by pitch alone
                                eventsToRemoveForTrack0.add(midiEvent)
                            } else {
                                midiEvent.v = transposedValue
                                // if the velocity is nonzero it also needs to change
                                val velocity = midiEvent.w
                                // Zero velocity is left as is and is never rescaled.
                                if (velocity != 0) {
                                    val volume = channelSettings.volume
                                    check(velocity > 0) { "Shouldn't attempt to adjust velocity on silent note: $velocity" }
                                    if (volume < 0.0f || volume > 1.0f) {
                                        throw IllegalStateException("channelVelocity outside of range [0,1]: $volume")
                                    }
                                    val volumeFactor =
                                        ((Math.log((volume + AudioConstants.VELOCITY_LOG_OFFSET).toDouble()) + 0.5) /
                                            AudioConstants.VELOCITY_LOG_DIVISOR).toFloat()
                                    check(velocity in 0..127) { "velocity outside range 0-127, $velocity" }
                                    // Velocity is pulled toward 127 by dynamicsCompression, then
                                    // scaled by volumeFactor and truncated. With compression 0.5
                                    // and velocity 64 the base is 63.5 + 32 = 95.5. Compression 0
                                    // keeps the original velocity and compression 1 gives 127.
                                    val finalVelocity =
                                        ((127.0f * dynamicsCompression + (1.0f - dynamicsCompression) * velocity) * volumeFactor).toInt()
                                    // Truncation toward zero can turn a quiet note into velocity
                                    // 0.
                                    if (finalVelocity == 0) {
                                        // a note that would become silent is removed
                                        eventsToRemoveForTrack0.add(midiEvent)
                                    } else {
                                        midiEvent.w = finalVelocity
                                    }
                                }
                            }
                        }
                        is f_2 -> {
                            val transposedValue = midiEvent.v + channelSettings.transpose
                            if (transposedValue !in 0..127) {
                                // transpose can make KeyAftertouchMessages invalid by pitch alone
                                eventsToRemoveForTrack0.add(midiEvent)
                            } else {
                                midiEvent.v = transposedValue
                            }
                        }
                        is i -> {
                            // without an override the original preset is kept
                            val newPrg = channelSettings.midiPresetOverride
                                ?: continue
                            midiEvent.v = newPrg
                        }
                    }
                }
                // events that aren't channel events are left unchanged.
                else -> continue
            }
        }
        midi.e[0].f_3.removeAll(eventsToRemoveForTrack0)

        val exportFile =
            exporter.fileManager.getExportFile(
                "${documentModel.document.config.buildFileName("-", true)}.mid"
            )

        try {
            withContext(Dispatchers.IO) {
                val fs = FileOutputStream(exportFile)
                // Header chunk: the id from a_2.a, a 4-byte length of 6, then format, track count
                // and resolution as 2 bytes each.
                fs.write(a_2.a)
                fs.write(toBytes(6, 4))
                fs.write(toBytes(midi.b, 2))
                fs.write(toBytes(midi.c, 2))
                fs.write(toBytes(midi.d, 2))

                for (track in midi.e) {
                    if (!track.d_4) {
                        // Close the track by appending an end-of-track event after its last event.
                        val lastTick = if (track.f_3.size == 0) 0L else track.f_3[track.f_3.size - 1].q
                        // The end-of-track tick is the last event's tick plus track.e, or track.e
                        // for an empty track.
                        val endOfTrack = c(lastTick + track.e, 0L)
                        if (track.d_4) {
                            System.err.println("Error: Cannot add an event to a closed track.")
                        } else {
                            var previousEvent: d? = null
                            var nextEvent: d? = null
                            try {
                                // If f_3 is not a TreeSet, invoke throws and the linear scan below
                                // finds the neighbours instead.
                                val treeSetClass = Class.forName("java.util.TreeSet")
                                val floorMethod = treeSetClass.getMethod("floor", Any::class.java)
                                val ceilingMethod = treeSetClass.getMethod("ceiling", Any::class.java)
                                previousEvent = floorMethod.invoke(track.f_3, endOfTrack) as d?
                                nextEvent = ceilingMethod.invoke(track.f_3, endOfTrack) as d?
                            } catch (e: Exception) {
                                // Fall back to a linear search for the neighbouring events.
                                for (event in track.f_3) {
                                    if (event.q > endOfTrack.q) {
                                        nextEvent = event
                                        break
                                    }
                                    previousEvent = event
                                }
                            }
                            track.f_3.add(endOfTrack)
                            // Marks the size as stale so the block below recomputes track.b before
                            // the chunk length is written.
                            track.c = true
                            if (previousEvent != null) {
                                // Delta time is the gap to the previous event, or the absolute
                                // tick when the track was empty.
                                endOfTrack.g(endOfTrack.q - previousEvent.q)
                            } else {
                                endOfTrack.g(endOfTrack.q)
                            }
                            if (nextEvent != null) {
                                nextEvent.g(nextEvent.q - endOfTrack.q)
                            }
                            track.b = endOfTrack.r.c + 3 + track.b
                            if (endOfTrack.javaClass == c::class.java) {
                                if (nextEvent != null) {
                                    // End-of-track must come last. A following event means the
                                    // track cannot be closed this way.
                                    throw IllegalArgumentException("Attempting to insert EndOfTrack before an existing event. Use closeTrack() when finished with MidiTrack.")
                                }
                                track.d_4 = true
                            }
                        }
                    }

                    // Calculate the size of the MTrk chunk if necessary.
                    if (track.c) {
                        var trackSize = 0
                        var lastEvent: d? = null
                        for (midiEvent in track.f_3) {
                            // When f(lastEvent) is false the event takes one byte less. The writer
                            // receives the same flag, so this size matches the bytes written.
                            trackSize += midiEvent.e() + midiEvent.r.c
                            if (lastEvent != null) {
                                if (!midiEvent.f(
                                        lastEvent
                                    )
                                ) {
                                    trackSize--
                                }
                            }
                            lastEvent = midiEvent
                        }
                        track.b = trackSize
                        track.c = false
                    }

                    fs.write(b.a)

                    // The 4-byte chunk length follows the track chunk id from b.a.
                    fs.write(toBytes(track.b, 4))
                    // Write each event to the MIDI file, taking the previous event in the track
                    // into account.
                    var lastEvent: d? = null
                    for (midiEvent in track.f_3) {
                        midiEvent.h(
                            fs,
                            midiEvent.f(lastEvent as d?)
                        )
                        lastEvent = midiEvent
                    }
                }

                fs.flush()
                fs.close()
            }
        } catch (e: IOException) {
            // A write failure yields null. The stream is closed only on the success path.
            return null
        }

        val authority = context.packageName!! + ".fileprovider"
        return FileProvider.getUriForFile(context, authority, exportFile)
    }

    suspend fun exportMusicXmlFile(context: Context, documentModel: DocumentModel): Uri? {
        // Null when the repository cannot produce the MusicXML file.
        val exportFile =
            exporter.exportMusicXmlFile(documentModel)
                ?: return null

        val authority = context.packageName!! + ".fileprovider"
        return FileProvider.getUriForFile(context, authority, exportFile)
    }
}

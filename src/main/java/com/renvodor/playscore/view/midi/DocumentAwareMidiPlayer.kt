/*
 * A process-wide singleton that plays a document's MIDI file and reports progress to observers as
 * score-bar locations rather than MIDI ticks. Callers send PlayerCommand values into a bounded
 * channel, and one coroutine on the main dispatcher waits for playerDeferred to supply a
 * PlaybackControl, builds DocumentAwareMidiPlayerMutable, completes readySignal and then runs the
 * commands one after another. The mutable player converts between bar locations and ticks using
 * the document's full or single-page bar results, rebuilds repeats, skips and loops in the player,
 * and loads a new MIDI file when the document model changes. A file change that arrives during
 * playback is held back until the next pause, play or rewind. Observers are tied to a lifecycle
 * owner, dropped when it is destroyed and refreshed when it resumes.
 */
package com.renvodor.playscore.view.midi

import app.model.document.DocumentModel
import app.database.migration.BarInfo2
import app.documents.storage.DocumentStorage
import app.midi.PlaybackTask
import app.midi2.PlaybackControl
import com.renvodor.playscore.PlayScoreDispatchers
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.braredor.rscore.BarInfo
import java.io.IOException
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

object DocumentAwareMidiPlayer {
    /**
     * Every location passed to these callbacks carries the BarType it is expressed in, so a
     * receiver must read scoreBarIndex against the full results or the single-page results to
     * match.
     */
    interface PlayerObserver {
        /**
         * hasPlayed is true from play(), false from reset() and from a document switch, and
         * otherwise true when the player is playing or its tick position is non-zero.
         */
        fun notifyPlaybackState(isReady: Boolean, isPlaying: Boolean, hasPlayed: Boolean)
        fun onDocumentChanged(
            old: DocumentModel?,
            new: DocumentModel,
            barInfoType: DocumentProcessResults.BarType
        )

        fun onBarChanged(
            pageIndex: Int,
            scoreBarIndex: Int,
            barInfoType: DocumentProcessResults.BarType
        )

        fun onPlaybackLocationChanged(
            scoreBarIndex: Int,
            startBeat: Float,
            barInfoType: DocumentProcessResults.BarType
        )

        fun onPlaybackRequested()
    }

    /**
     * positionInBar is a fraction of the bar: 0f maps to the bar's startBeat and 1f maps to
     * startBeat + numBeats in locationToMidiTicks.
     */
    data class ScoreBarLocation(
        val scoreBarIndex: Int,
        val positionInBar: Float,
        val barInfoType: DocumentProcessResults.BarType
    )

    /**
     * Both bar indices are inclusive. setLoop converts the start at position 0f and the end at
     * position 1f minus one tick.
     */
    data class Loop(
        val loopStartScoreBarIndex: Int,
        val loopEndScoreBarIndex: Int,
        val barInfoType: DocumentProcessResults.BarType
    )

    /**
     * Commands carrying a CompletableDeferred are completed by the loop with the answer, or
     * completed exceptionally if handling the command throws.
     */
    sealed class PlayerCommand {
        data class AddObserver(val owner: LifecycleOwner, val observer: PlayerObserver) : PlayerCommand()
        data class RemoveObserver(val observer: PlayerObserver) : PlayerCommand()
        data class GetPlaybackLocation(val response: CompletableDeferred<ScoreBarLocation>) : PlayerCommand()
        /**
         * The mutation receives the location current when the command runs, so relative moves are
         * computed against the live tick position rather than a value captured by the sender.
         */
        data class SetPlaybackLocation(val mutation: (ScoreBarLocation) -> ScoreBarLocation) : PlayerCommand()
        data class GetLoop(val response: CompletableDeferred<Loop?>) : PlayerCommand()
        data class SetLoop(val mutation: Loop?) : PlayerCommand()
        data class UpdateDocumentModel(val documentModel: DocumentModel) : PlayerCommand()
        data class SetTempo(val tempoBpm: Int) : PlayerCommand()
        object Reset : PlayerCommand()
        object Play : PlayerCommand()
        object Pause : PlayerCommand()
        object Rewind : PlayerCommand()
    }

    /**
     * Holds the class's simple name, for use as a log tag.
     */
    val TAG = DocumentAwareMidiPlayer::class.simpleName
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope itself.
     */
    val scope = CoroutineScope(SupervisorJob())
    /**
     * Must be completed from outside with the PlaybackControl. Until then no command is processed
     * and documentAwareMidiPlayer stays unassigned.
     */
    val playerDeferred = CompletableDeferred<PlaybackControl>()
    /**
     * Commands queue here until the player arrives. Once 100 are waiting, send() suspends the
     * caller until the loop takes one.
     */
    val commandChannel = Channel<PlayerCommand>(capacity = 100)
    /**
     * Completed right after documentAwareMidiPlayer is assigned, so code that awaits it can touch
     * the lateinit property without an initialization error.
     */
    val readySignal = CompletableDeferred<Unit>()
    /**
     * Assigned exactly once, inside the init coroutine. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var documentAwareMidiPlayer: DocumentAwareMidiPlayerMutable

    init {
        // Runs on Dispatchers.Main, so every command handler and the observer callbacks it
        // triggers run on the main thread.
        scope.launch(Dispatchers.Main) {
            val unwrappedMidiPlayer = playerDeferred.await()
            documentAwareMidiPlayer = DocumentAwareMidiPlayerMutable(unwrappedMidiPlayer)
            readySignal.complete(Unit)
            // Commands are handled strictly in the order they were sent. A handler that suspends,
            // such as a MIDI load on the IO dispatcher, holds back all later commands until it
            // returns.
            for (command in commandChannel) {
                try {
                when (command) {
                    is PlayerCommand.AddObserver -> {
                        // Registering with an owner that is already resumed makes the lifecycle
                        // replay ON_RESUME at once, so this observer can get one catch-up
                        // notification from the wrapper and another from notifyObserver below.
                        val wrapper = documentAwareMidiPlayer.ObserverWrapper(command.owner, command.observer)
                        wrapper.owner.lifecycle.addObserver(wrapper)
                        // The map entry is what later notifications iterate over. The wrapper is
                        // kept as the value so removeObserver can unregister it from the same
                        // lifecycle.
                        documentAwareMidiPlayer.observers[command.observer] = wrapper
                        documentAwareMidiPlayer.notifyObserver(command.observer)
                    }

                    is PlayerCommand.RemoveObserver -> {
                        documentAwareMidiPlayer.removeObserver(command.observer)
                    }

                    is PlayerCommand.GetPlaybackLocation -> {
                        // The location is worked out from the player's tick position at the moment
                        // this command is reached, not when it was sent.
                        command.response.complete(documentAwareMidiPlayer.currentPlaybackLocation())
                    }

                    is PlayerCommand.SetPlaybackLocation -> {
                        val newLoc = command.mutation.invoke(documentAwareMidiPlayer.currentPlaybackLocation())
                        // ScoreBarLocation is a data class, so this is a field-by-field
                        // comparison. A mutation that returns the same bar, fraction and BarType
                        // causes no seek.
                        if (documentAwareMidiPlayer.currentPlaybackLocation() != newLoc) {
                            documentAwareMidiPlayer.setPlaybackLocation(newLoc)
                        }
                    }
                    is PlayerCommand.GetLoop -> {
                        command.response.complete(documentAwareMidiPlayer.loop)
                    }
                    is PlayerCommand.SetLoop -> {
                        documentAwareMidiPlayer.setLoop(command.mutation)
                    }

                    is PlayerCommand.UpdateDocumentModel -> {
                        documentAwareMidiPlayer.updateDocumentModel(command.documentModel)
                    }

                    is PlayerCommand.SetTempo -> documentAwareMidiPlayer.setTempo(
                        commandToSetTempo = command.tempoBpm,
                        isPlaySpeed = true
                    )

                    PlayerCommand.Reset -> documentAwareMidiPlayer.reset()
                    PlayerCommand.Play -> documentAwareMidiPlayer.play()
                    PlayerCommand.Pause -> {
                        // The periodic PlaybackTask is stopped before pausing, so no further ticks
                        // are scheduled while paused.
                        documentAwareMidiPlayer.cancelTicker()
                        documentAwareMidiPlayer.player.pause()
                        documentAwareMidiPlayer.observers.keys.forEach { observer ->
                            observer.notifyPlaybackState(
                                documentAwareMidiPlayer.player.isLoaded,
                                documentAwareMidiPlayer.player.isPlaying,
                                documentAwareMidiPlayer.player.tickPosition != 0L
                            )
                        }
                        // A document whose MIDI file changed during playback can only be applied
                        // now that the player has stopped.
                        documentAwareMidiPlayer.applyPendingDocumentModel()
                    }
                    PlayerCommand.Rewind -> documentAwareMidiPlayer.rewind()
                }
                } catch (e: Exception) {
                    // A failing command must not stop the loop; waiting callers receive the error.
                    when (command) {
                        is PlayerCommand.GetPlaybackLocation -> command.response.completeExceptionally(e)
                        is PlayerCommand.GetLoop -> command.response.completeExceptionally(e)
                        else -> {}
                    }
                }
            }
        }
    }

    /**
     * isLower marks the second channel of a multi-voice staff, which takes its voice volume from
     * staffLowerVoiceVolume.
     */
    private data class ChannelSettings(
        val staffPlayOptions: DocumentConfig.StaffPlayOptions,
        val isLower: Boolean
    )

    /**
     * Calls the mutable player directly on the caller's thread instead of going through
     * commandChannel, so documentAwareMidiPlayer must already be assigned when this runs.
     */
    fun setLoop(loop: Loop?) {
        documentAwareMidiPlayer.setLoop(loop)
    }

    /**
     * Sends a request and suspends until the loop answers. If playerDeferred is never completed,
     * the await never returns.
     */
    suspend fun getLoop(): Loop? {
        return CompletableDeferred<Loop?>().also { commandChannel.send(PlayerCommand.GetLoop(it)) }
            .await()
    }

    /**
     * Same round trip as getLoop. The answer comes from currentPlaybackLocation at the time the
     * loop handles the request.
     */
    suspend fun getPlaybackLocation(): ScoreBarLocation {
        return CompletableDeferred<ScoreBarLocation>().also { commandChannel.send(PlayerCommand.GetPlaybackLocation(it)) }
            .await()
    }

    suspend fun play() {
        commandChannel.send(PlayerCommand.Play)
    }

    suspend fun pause() {
        commandChannel.send(PlayerCommand.Pause)
    }

    /**
     * Holds all playback state with no locking. The command loop is the code in this object that
     * changes it.
     */
    class DocumentAwareMidiPlayerMutable(
        val player: PlaybackControl
    ) {
        /**
         * Observers are notified in this map's iteration order. Removing an entry also unregisters
         * its lifecycle wrapper.
         */
        val observers = mutableMapOf<PlayerObserver, ObserverWrapper>()
        /**
         * Set before the MIDI data is loaded, cleared on an IOException during loading and on
         * reset. Its BarType decides which results bar indices refer to.
         */
        var currentMidiFile: MidiFileSource? = null
        var documentModel: DocumentModel? = null
        var loop: Loop? = null
            private set
        /**
         * Holds a model whose MIDI file changed while the player was playing. Cleared and applied
         * by applyPendingDocumentModel once playback has stopped.
         */
        var pendingDocumentModel: DocumentModel? = null
        /**
         * The user's play speed. While it is non-null it takes precedence over the document's
         * userTempo in setTempo.
         */
        var tempoBpm: Int? = null
        /**
         * Handle to the 30 ms PlaybackTask schedule. It is null whenever no ticker is running,
         * which is how play() knows to start one.
         */
        var tickerFuture: ScheduledFuture<*>? = null

        inner class ObserverWrapper(
            val owner: LifecycleOwner,
            val observer: PlayerObserver,
        ) : LifecycleEventObserver {
            /**
             * The owner's current state is checked rather than the event, so any event delivered
             * once the owner is destroyed unregisters the observer.
             */
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    removeObserver(observer)
                } else if (event == Lifecycle.Event.ON_RESUME) {
                    // Catching up with the (possible) playback state changes which happened while the observer was offline.
                    notifyObserver(observer)
                }
            }
        }

        /**
         * Pairs a MIDI file with the BarType whose bar results index it. Because FullMidi and
         * SinglePageMidi are different data classes, the same file wrapped in each compares
         * unequal.
         */
        abstract class MidiFileSource(open val file: DocumentStorage.FileWithModificationDate) {
            abstract val barInfoType: DocumentProcessResults.BarType

            data class FullMidi(override val file: DocumentStorage.FileWithModificationDate) :
                MidiFileSource(file) {
                override val barInfoType = DocumentProcessResults.BarType.FULL
            }

            data class SinglePageMidi(override val file: DocumentStorage.FileWithModificationDate) :
                MidiFileSource(file) {
                override val barInfoType = DocumentProcessResults.BarType.SINGLE_PAGE
            }
        }

        /**
         * Rebuilds every repeat, skip and repeat loop in the player from the document's bar flags
         * and the current user loop. It must be called again whenever the loop or the document
         * changes.
         */
        fun installRepeats(
            documentModel: DocumentModel?,
            midiFile: MidiFileSource?,
            barLoop: Loop?
        ) {
            val message = buildString {
                append("installPlayerRepeats(")
                append(this@DocumentAwareMidiPlayerMutable.documentModel?.documentId)
                append(", ")
                append(midiFile)
                append(", ")
                append(barLoop)
                append("})")
            }
            // Everything is cleared first, so repeated calls replace the previous setup rather
            // than adding to it.
            player.removeAllRepeatsAndSkips()
            // With no document or no file, the player is simply left with no repeats or skips.
            if (documentModel == null) {
            } else if (midiFile == null) {
            } else {
                check(documentModel.document.getResults(midiFile.barInfoType) != null) { "Document doesn't have results for this midi type: $documentModel, $midiFile" }
                check(
                    barLoop == null || barLoop.barInfoType == midiFile.barInfoType
                ) { "Loop BarInfoType disagrees with given barInfoType" }
                val results = documentModel.document.getResults(midiFile.barInfoType)
                    ?: return
                // The pairing below walks repeatR with a single cursor, so it relies on these
                // index lists being in ascending bar order.
                val endings = results.getBarIndicesWithFlags(BarInfo.BarFlags.ENDING_1.flag)
                val firstOfSection = results.getBarIndicesWithFlags(BarInfo.BarFlags.firstOfSection.flag)
                val repeatR = results.getBarIndicesWithFlags(BarInfo.BarFlags.REPEAT_R.flag)
                val repeatL = results.getBarIndicesWithFlags(BarInfo.BarFlags.REPEAT_L.flag)

                val repeatBlocks = mutableListOf<DocumentProcessResults.Repeat>()
                var rRepeatIndex = 0
                var rBarIndex = 0
                // Pairs each REPEAT_L bar with a start bar. Example: REPEAT_R at [2] and REPEAT_L
                // at [5, 9] with no section starts give block 2..5, then rBarIndex becomes 6. Bar
                // 9 has no REPEAT_R left, so its block runs 6..9. A first REPEAT_L with no earlier
                // REPEAT_R starts at bar 0.
                repeatL.forEach { lBarIndex ->
                    // Take the next REPEAT_R bar as the block start if it precedes this REPEAT_L bar
                    if (rRepeatIndex < repeatR.size && repeatR[rRepeatIndex] < lBarIndex) {
                        rBarIndex = repeatR[rRepeatIndex]
                        rRepeatIndex++
                    }
                    // A section start found by lastValueInRange between the candidate start and
                    // the REPEAT_L bar takes priority as the block start.
                    val fStart = DocumentProcessResults.lastValueInRange(firstOfSection, rBarIndex, lBarIndex)
                    val blockStart = fStart ?: rBarIndex
                    // The first-time ending (ENDING_1) bar inside the block, if any, becomes
                    // firstTimeBarIndex.
                    val alt = DocumentProcessResults.lastValueInRange(endings, blockStart, lBarIndex)
                    val repeatBlock = DocumentProcessResults.Repeat(
                        blockStart,
                        lBarIndex,
                        alt
                    )
                    repeatBlocks.add(repeatBlock)

                    rBarIndex = lBarIndex + 1
                }
                // The block start is taken at position 0 of its first bar and the end at position
                // 1 of its last bar. A block whose bars cannot be converted to ticks is skipped.
                repeatBlocks.forEach { repeatBlock ->
                    val fIndex = locationToMidiTicks(
                        ScoreBarLocation(
                            repeatBlock.beginScoreBarIndex,
                            0f,
                            midiFile.barInfoType
                        ), midiFile, documentModel
                    )
                    val lIndex = locationToMidiTicks(
                        ScoreBarLocation(
                            repeatBlock.endScoreBarIndex,
                            1f,
                            midiFile.barInfoType
                        ), midiFile, documentModel
                    )
                    if (fIndex == null) {
                        return@forEach
                    } else if (lIndex == null) {
                        return@forEach
                    }
                    // Tick at the start of the first-time ending bar, or null when the block has
                    // no such ending.
                    val altLoopRegion = repeatBlock.firstTimeBarIndex?.let { alt ->
                        locationToMidiTicks(
                            ScoreBarLocation(
                                alt,
                                0f,
                                midiFile.barInfoType
                            ), midiFile, documentModel
                        )
                    }
                    // Repeats are only played for FULL files, and only when PlayOptions (or its
                    // defaults when the config has none) has playRepeats set.
                    val playRepeats = if (midiFile.barInfoType != DocumentProcessResults.BarType.FULL) false else (documentModel.document.config.playOptions ?: DocumentConfig.PlayOptions()).playRepeats
                    if (playRepeats) {
                        when {
                            // A user loop that doesn't cover the whole block turns off the repeat.
                            // Example: with block 2..5 and loop 3..8, the start 3 > 2 turns it
                            // off, and because 8 > 5 a first-time ending is skipped by jumping
                            // from its tick to the block end.
                            barLoop != null && (barLoop.loopStartScoreBarIndex > repeatBlock.beginScoreBarIndex || barLoop.loopEndScoreBarIndex < repeatBlock.endScoreBarIndex) -> {
                                // The loop doesn't enclose the whole repeat block, so the block isn't repeated
                                if (altLoopRegion != null && barLoop.loopEndScoreBarIndex > repeatBlock.endScoreBarIndex) {
                                    player.skipTo(altLoopRegion, lIndex)
                                }
                            }
                            // A block with a first-time ending is scheduled with that ending as
                            // the third range argument. A block without one becomes a plain loop
                            // range.
                            altLoopRegion != null -> player.scheduleRange(fIndex, lIndex, altLoopRegion)
                            else -> player.setLoopRange(fIndex, lIndex)
                        }
                    } else if (altLoopRegion != null && (barLoop == null || barLoop.loopEndScoreBarIndex > repeatBlock.endScoreBarIndex)) {
                        player.skipTo(altLoopRegion, lIndex)
                    }

                }
            }
        }

        /**
         * Returns null on a BarType mismatch, missing results, an unknown bar or an unknown
         * resolution. Example: startBeat 4000, numBeats 2000, position 0.5 gives 5000. With
         * resolution 480 that is 5000 × 480 / 1000 = 2400 ticks.
         */
        fun locationToMidiTicks(
            location: ScoreBarLocation,
            midiFile: MidiFileSource,
            documentModel: DocumentModel
        ): Long? {
            if (midiFile.barInfoType != location.barInfoType) {
                return null
            }
            val results =
                when (midiFile.barInfoType) {
                    DocumentProcessResults.BarType.FULL ->
                        documentModel.document.fullResults
                    DocumentProcessResults.BarType.SINGLE_PAGE ->
                        documentModel.document.singlePageResults
                }
                    ?: return null
            val startIndex = results.findPageAndBar(location.scoreBarIndex)
                ?: return null
            // A page index returned by findPageAndBar that is missing from pages throws
            // NullPointerException here.
            val score1S =
                results.pages[startIndex.first]!!.bars[startIndex.second].startBeat
            val endIndex =
                results.findPageAndBar(location.scoreBarIndex)
                    ?: return null
            val barInfo = results.pages[endIndex.first]!!.bars[endIndex.second]
            val score1E =
                barInfo.startBeat + barInfo.numBeats
            // The interpolated value is truncated to an Int before scaling, so fractions finer
            // than one unit are lost.
            val beatWithinScoreBarIndex = ((score1E - score1S) * location.positionInBar + score1S).toInt()
            val resolution = player.resolution ?: return null
            return (beatWithinScoreBarIndex.toDouble() * resolution / 1000.0).toLong()
        }

        /**
         * Inverse of locationToMidiTicks. It falls back to bar 0, position 0 when the file, the
         * document, the results, the resolution or a matching bar is missing.
         */
        fun currentPlaybackLocation(): ScoreBarLocation {
            val midiFile = currentMidiFile
            val documentModel = documentModel
            if (midiFile != null && documentModel != null) {
                val tickPosition = player.tickPosition
                val results = when (midiFile.barInfoType) {
                    DocumentProcessResults.BarType.FULL -> documentModel.document.fullResults
                    DocumentProcessResults.BarType.SINGLE_PAGE -> documentModel.document.singlePageResults
                }
                var location: ScoreBarLocation? = null
                if (results != null) {
                    val resolution = player.resolution
                    if (resolution != null) {
                        // Example: tick 2400 at resolution 480 gives 2400 × 1000 / 480 = 5000, the
                        // same units as bar startBeat.
                        val time = (tickPosition * 1000.0 / resolution).toInt()
                        val barInfos = results.pages.entries.mapNotNull { (pageIndex, pageResults) ->
                            val pageStart = results.countBeatsBefore(pageIndex)
                            // The page spans [pageStart, pageEnd] inclusive. A page with 8000
                            // units after 4000 earlier ones covers 4000..11999.
                            val pageEnd = results.pages[pageIndex]!!.beatCount() + results.countBeatsBefore(pageIndex) - 1
                            if (time in pageStart..pageEnd) {
                                // The lookup uses the time relative to the page. The score bar
                                // index is the count of bars on earlier pages plus the bar's index
                                // on this page.
                                pageResults.findBarForBeat(time - pageStart)?.let { match ->
                                    BarInfo2(
                                        pageIndex,
                                        results.countBarsBefore(pageIndex) + match.pageBarIndex,
                                        match.bar
                                    )
                                }
                            } else {
                                // Past the end of the last page: stick to its last bar
                                val lastPageIndex = results.pages.keys.maxOrNull()
                                // A time beyond the last page's end is pinned to that page's last
                                // score bar instead of giving no location.
                                if (lastPageIndex != null && pageIndex == lastPageIndex && time > pageEnd) {
                                    pageResults.findBarForBeat(pageEnd)?.let { match ->
                                        BarInfo2(
                                            pageIndex,
                                            results.lastScoreBarIndex(pageIndex),
                                            match.bar
                                        )
                                    }
                                } else {
                                    null
                                }
                            }
                        }
                        // If more than one page matched, only the first result is used.
                        val position = barInfos.firstOrNull()?.let { barInfo ->
                            val bar = barInfo.bar
                            val playStartFraction = bar.playStartFraction
                            // Elapsed time is mapped into [playStartFraction, 1]. Example:
                            // playStartFraction 0.25, startBeat 4000, numBeats 2000, time 5000
                            // gives 0.75 × 0.5 + 0.25 = 0.625.
                            val positionInBar =
                                (1.0f - playStartFraction) * ((time - bar.startBeat).toFloat() / bar.numBeats) + playStartFraction
                            DocumentProcessResults.PlayPosition(barInfo.pageIndex, barInfo.scoreBarIndex, positionInBar)
                        }
                        if (position != null) {
                            location = ScoreBarLocation(
                                position.scoreBarIndex,
                                if (time > 0) position.positionInBar else 0f,
                                midiFile.barInfoType
                            )
                        }
                    }
                }
                return location ?: ScoreBarLocation(0, 0f, midiFile.barInfoType)
            }
            return ScoreBarLocation(
                0,
                0f,
                midiFile?.barInfoType ?: DocumentProcessResults.BarType.FULL
            )
        }

        /**
         * Quietly does nothing without a file, without a document or when the BarType differs from
         * the current one. A location that cannot be converted seeks to tick 0.
         */
        fun setPlaybackLocation(value: ScoreBarLocation) {
            val midiFile = currentMidiFile
            val documentModel = documentModel
            if (midiFile == null) {
                return
            } else if (documentModel == null) {
                return
            } else {
                if (value.barInfoType != currentPlaybackLocation().barInfoType) {
                    return
                }
                val tickPosition =
                    locationToMidiTicks(value, midiFile, documentModel)
                player.seekTo(tickPosition ?: 0L)
            }
        }

        /**
         * Returns without changing the player or the stored loop when there is no file or
         * document, or when a bound cannot be converted. Clearing the loop with null always
         * reaches clearLoop.
         */
        fun setLoop(loop: Loop?) {
            if (loop != null) {
                val midiFile = currentMidiFile
                val documentModel = documentModel
                if (midiFile == null || documentModel == null) {
                    return
                }
                val loopStart = locationToMidiTicks(
                    ScoreBarLocation(loop.loopStartScoreBarIndex, 0f, loop.barInfoType),
                    midiFile,
                    documentModel
                )
                // One tick is subtracted so the loop ends just before the first tick of the bar
                // that follows the end bar.
                val loopEnd = locationToMidiTicks(
                    ScoreBarLocation(loop.loopEndScoreBarIndex, 1f, loop.barInfoType),
                    midiFile,
                    documentModel
                )?.minus(1L)
                if (loopStart == null || loopEnd == null) {
                    return
                }
                player.setLoop(loopStart, loopEnd, -1)
            } else {
                player.clearLoop()
            }
            // Repeats depend on the loop (a partly covered block is not repeated), so they are
            // rebuilt with the new loop before it is stored.
            installRepeats(documentModel, currentMidiFile, loop)
            this.loop = loop
        }

        /**
         * isPlaySpeed false passes the document's tempo, which is used only while no user tempo is
         * stored. Example: with tempoBpm 120 and document tempo 90, the player gets 120 /
         * tempoFactor.
         */
        fun setTempo(commandToSetTempo: Int, isPlaySpeed: Boolean) {
            if (isPlaySpeed) {
                tempoBpm = commandToSetTempo
            }
            player.setTempo(
                (tempoBpm ?: commandToSetTempo) / player.tempoFactor
            )
        }

        fun cancelTicker() {
            // cancel(false) lets a PlaybackTask run that has already started finish rather than
            // interrupting it.
            tickerFuture?.cancel(false)
            tickerFuture = null
        }

        // Applies a document model that arrived while playing
        suspend fun applyPendingDocumentModel() {
            val pending = pendingDocumentModel
            if (!player.isPlaying && pending != null) {
                pendingDocumentModel = null
                updateDocumentModel(pending)
            }
        }

        /**
         * Applies a new document model, with early returns in order: the model is identical, only
         * progress differs, only the writeable flag was toggled, or the document id changed
         * (reset, then apply as a first document). It then picks the MIDI file, loads it or defers
         * it while playing, and applies tempo, channel settings, repeats and any location or loop
         * translated from single-page to full.
         */
        suspend fun updateDocumentModel(documentModel: DocumentModel) {
            val oldDocumentModel = this.documentModel
            val oldMidiFile = this.currentMidiFile
            if (documentModel == oldDocumentModel) {
                return
            }
            if (oldDocumentModel != null &&
                oldDocumentModel.document == documentModel.document &&
                oldDocumentModel.directory == documentModel.directory
            ) {
                return
            }
            if (oldDocumentModel != null) {
                val oldConfig = oldDocumentModel.document.config
                // A model that equals the old one with only config.writeable flipped is treated as
                // no change.
                if (documentModel == DocumentModel(
                        oldDocumentModel.document.copy(oldConfig.withWriteable(!oldConfig.writeable)),
                        oldDocumentModel.progress,
                        oldDocumentModel.directory
                    )
                ) {
                    return
                }
            }
            if (oldDocumentModel != null && documentModel.documentId != oldDocumentModel.documentId) {
                reset()
                observers.keys.forEach { observer ->
                    observer.notifyPlaybackState(
                        player.isLoaded,
                        player.isPlaying,
                        false
                    )
                }
                // After reset() this.documentModel is null, so the recursive call skips the
                // comparisons above and loads the new document from scratch.
                updateDocumentModel(documentModel)
                return
            }
            // The full-score MIDI file is preferred, and the single-page file is used only when
            // there is no full one.
            val newMidiFile =
                documentModel.directory.midiFile?.let { MidiFileSource.FullMidi(it) }
                    ?: documentModel.directory.singlePageMidiFile?.let {
                        MidiFileSource.SinglePageMidi(
                            it
                        )
                    }
            // The update is dropped entirely when the results for the chosen BarType are missing,
            // so the old model stays current.
            if (newMidiFile != null && documentModel.document.getResults(newMidiFile.barInfoType) == null) {
                return
            }
            var newPlaybackLocation: ScoreBarLocation? = null
            var newLoop: Loop? = null
            if (newMidiFile != oldMidiFile) {
                if (newMidiFile == null) {
                    reset()
                    return
                }
                // Loading a new file mid-playback is deferred. The model is not stored, and the
                // observers are not told until it is applied.
                if (player.isPlaying) {
                    pendingDocumentModel = documentModel
                    return
                }
                try {
                    val (loadedPlaybackLocation, loadedLoop) = loadMidiFile(newMidiFile, documentModel)
                    newPlaybackLocation = loadedPlaybackLocation
                    newLoop = loadedLoop
                } catch (e: IOException) {
                    currentMidiFile = null
                    return
                }
            }
            setTempo(documentModel.document.config.userTempo, false)
            val staffPlayOptions = documentModel.document.config.staffPlayOptions
            val usesMultiVoiceStaves = documentModel.document.config.multiVoiceStaves
            val channelSettings = mutableMapOf<Int, ChannelSettings>()
            if (staffPlayOptions != null) {
                // Staff k uses channels 2k and 2k + 1, so staffIndex is limited to 0..7 to stay
                // within 16 channels. Example: staff 3 gets channels 6 and 7.
                if (usesMultiVoiceStaves) {
                    // Two channels per staff: upper and lower voice
                    staffPlayOptions.sortedBy { it.staffIndex }.forEach { staffOptions ->
                        if (staffOptions.staffIndex < 0 || staffOptions.staffIndex > 7) {
                            // error() throws IllegalStateException. The command loop catches it,
                            // leaving the settings up to this point applied and the model
                            // unstored.
                            error("Staff index out of range: $staffOptions (multi-voice)")
                        }
                        channelSettings[staffOptions.staffIndex * 2] =
                            ChannelSettings(staffOptions, false)
                        channelSettings[staffOptions.staffIndex * 2 + 1] =
                            ChannelSettings(staffOptions, true)
                    }
                } else {
                    // One channel per staff, so staffIndex can be 0..15.
                    staffPlayOptions.sortedBy { it.staffIndex }.forEach { staffOptions ->
                        if (staffOptions.staffIndex < 0 || staffOptions.staffIndex > 15) {
                            error("Staff index out of range: $staffOptions")
                        }
                        channelSettings[staffOptions.staffIndex] =
                            ChannelSettings(staffOptions, false)
                    }
                }
            }
            val instrumentMap = mutableMapOf<Int, Int>()
            channelSettings.forEach { (channel, settings) ->
                instrumentMap[channel] = settings.staffPlayOptions.midiPreset
            }
            player.setInstrumentMap(instrumentMap)
            channelSettings.forEach { (channel, settings) ->
                player.setTrackVolume(channel, settings.staffPlayOptions.staffVolume)
                player.setTranspose(channel, settings.staffPlayOptions.transpose)
                player.setTrackVoiceVolume(
                    channel,
                    if (settings.isLower) settings.staffPlayOptions.staffLowerVoiceVolume else settings.staffPlayOptions.staffVolume
                )
            }
            val playOptions =
                documentModel.document.config.playOptions ?: DocumentConfig.PlayOptions()
            player.setDynamicsCompression(playOptions.dynamicsCompression)
            // Reaching here while playing means the file did not change, so the repeats set up for
            // the previous model stay in place.
            if (!player.isPlaying) {
                installRepeats(
                    documentModel,
                    newMidiFile ?: oldMidiFile,
                    newLoop ?: loop
                )
            }
            // Stored before the location and loop are restored, because setPlaybackLocation and
            // setLoop read this.documentModel.
            this.documentModel =
                documentModel
            if (newPlaybackLocation != null) {
                setPlaybackLocation(newPlaybackLocation)
            }
            // newLoop is non-null only after a single-page to full switch. Otherwise the existing
            // loop stays as it is.
            if (newLoop != null) {
                setLoop(newLoop)
            }
            // Observers hear of the document change only when a different file was loaded and is
            // still the current one.
            if (newMidiFile != null && newMidiFile != oldMidiFile && currentMidiFile == newMidiFile) {
                observers.keys.forEach { observer ->
                    observer.onDocumentChanged(
                        oldDocumentModel,
                        documentModel,
                        newMidiFile.barInfoType
                    )
                    // The controls follow the newly loaded file (play is enabled once one is loaded).
                    notifyObserver(observer)
                }
            }
        }

        /**
         * Only a switch from a single-page file to a full file carries the location and loop over,
         * translated to full bar indices. Any other switch returns (null, null).
         */
        suspend fun loadMidiFile(
            midiFile: MidiFileSource,
            documentModel: DocumentModel
        ): Pair<ScoreBarLocation?, Loop?> {
            val oldMidiFile = currentMidiFile
            val oldDocumentModel = this.documentModel
            var newPlaybackLocation: ScoreBarLocation? = null
            var newLoop: Loop? = null
            if (oldMidiFile != null && oldMidiFile.barInfoType == DocumentProcessResults.BarType.SINGLE_PAGE && midiFile.barInfoType == DocumentProcessResults.BarType.FULL) {
                val oldSinglePageResults = oldDocumentModel?.document?.singlePageResults
                val newFullResults =
                    documentModel.document.fullResults
                if (oldSinglePageResults != null && newFullResults != null) {
                    // The old location and loop are read before currentMidiFile changes and before
                    // the new data is loaded, while they are still in single-page terms.
                    val oldPlaybackLocation = currentPlaybackLocation()
                    val oldLoop = loop
                    if (oldPlaybackLocation.barInfoType != DocumentProcessResults.BarType.SINGLE_PAGE) {
                        error("Current MIDI file is single page yet current position is in terms of full $oldPlaybackLocation")
                    }
                    newPlaybackLocation = translate(
                        oldPlaybackLocation,
                        oldSinglePageResults,
                        newFullResults
                    )
                    newLoop = oldLoop?.let {
                        if (it.barInfoType != DocumentProcessResults.BarType.SINGLE_PAGE) {
                            error("Current MIDI file is single page yet current loop is in terms of full")
                        }
                        Loop(
                            translate(
                                ScoreBarLocation(it.loopStartScoreBarIndex, 0f, it.barInfoType),
                                oldSinglePageResults,
                                newFullResults
                            ).scoreBarIndex,
                            translate(
                                ScoreBarLocation(it.loopEndScoreBarIndex, 1f, it.barInfoType),
                                oldSinglePageResults,
                                newFullResults
                            ).scoreBarIndex,
                            DocumentProcessResults.BarType.FULL
                        )
                    }
                }
            }
            // currentMidiFile is set before loading. On an IOException the caller clears it again.
            currentMidiFile = midiFile
            // Loading runs on the IO dispatcher. The calling command loop suspends meanwhile and
            // handles no other commands.
            withContext(Dispatchers.IO) {
                player.loadMidi(midiFile.file.file)
            }
            return newPlaybackLocation to newLoop
        }

        /**
         * Shifts a single-page bar index by the number of full-score bars before that page.
         * Example: page 2 with 12 bars on pages 0 and 1 turns single-page bar 3 into full bar 15.
         * The fraction is kept.
         */
        fun translate(
            position: ScoreBarLocation,
            singlePageResults: DocumentProcessResults.Single,
            fullResults: DocumentProcessResults.Full
        ): ScoreBarLocation {
            if (position.barInfoType != DocumentProcessResults.BarType.SINGLE_PAGE) {
                error("translateSinglePageBarPositionToFullBarPosition called with ${position.barInfoType}")
            }
            val firstBarOffset =
                fullResults.countBarsBefore(singlePageResults.results.pageIndex)

            return ScoreBarLocation(
                position.scoreBarIndex + firstBarOffset,
                position.positionInBar,
                DocumentProcessResults.BarType.FULL
            )
        }

        /**
         * Playback is paused around the seek and resumed afterwards. The ticker is left running,
         * and all observers are refreshed at the end.
         */
        suspend fun rewind() {
            observers.keys.forEach { observer -> observer.onPlaybackRequested() }
            val shouldUnpause =
                player.isPlaying
            if (shouldUnpause) {
                player.pause()
            }
            // A pending document can only be applied while stopped, which is why this comes after
            // the pause.
            applyPendingDocumentModel()
            player.seekTo(0L)
            if (shouldUnpause) {
                player.play()
            }
            observers.keys.forEach { observer ->
                notifyObserver(observer)
            }
        }

        /**
         * Does nothing when the observer is not registered.
         */
        fun removeObserver(observer: PlayerObserver) {
            val observerWrapper = observers.remove(observer) ?: return
            observerWrapper.owner.lifecycle.removeObserver(observerWrapper)
        }

        fun notifyObserver(observer: PlayerObserver) {
            // hasPlayed counts a playing player as played even at tick 0.
            observer.notifyPlaybackState(
                player.isLoaded,
                player.isPlaying,
                player.isPlaying || player.tickPosition != 0L
            )
            val location = currentPlaybackLocation()
            observer.onPlaybackLocationChanged(location.scoreBarIndex, location.positionInBar, location.barInfoType)
            val results = when (currentMidiFile?.barInfoType) {
                null -> null
                DocumentProcessResults.BarType.FULL -> documentModel?.document?.fullResults
                DocumentProcessResults.BarType.SINGLE_PAGE -> documentModel?.document?.singlePageResults
            }
            // onBarChanged is sent only when the bar maps to a known page. The location itself is
            // always reported.
            val pageIndex = results?.findPageIndex(location.scoreBarIndex)
            if (pageIndex != null) {
                observer.onBarChanged(pageIndex, location.scoreBarIndex, location.barInfoType)
            }
        }

        /**
         * Sends every observer the current state and location, as when playback stops.
         */
        fun updateCursor() = observers.keys.forEach { observer -> notifyObserver(observer) }

        /**
         * Observers are told playback was requested even if it turns out to be already playing. A
         * pending document is applied first, so a newly chosen file is what starts.
         */
        suspend fun play() {
            observers.keys.forEach { observer ->
                observer.onPlaybackRequested()
            }
            applyPendingDocumentModel()
            if (player.isPlaying) {
                return
            }
            if (tickerFuture == null) {
                // Runs PlaybackTask immediately and then every 30 ms on a shared executor, outside
                // the main-thread command loop.
                tickerFuture =
                    PlayScoreDispatchers.CURSOR_PLAYER_EXECUTOR.scheduleAtFixedRate(
                        PlaybackTask(this), 0, 30,
                        TimeUnit.MILLISECONDS
                    )
            }
            player.play()
            observers.keys.forEach { observer ->
                observer.notifyPlaybackState(
                    player.isLoaded,
                    player.isPlaying,
                    true
                )
            }
        }

        /**
         * The loop and position are cleared while the file is still set, then the player is
         * reset and the state is emptied. The FULL location is ignored when the current file is
         * single page.
         */
        fun reset() {
            // The ticker stops first, so no PlaybackTask runs against the state being cleared.
            cancelTicker()
            setLoop(null)
            setPlaybackLocation(ScoreBarLocation(0, 0f, DocumentProcessResults.BarType.FULL))
            player.reset()
            documentModel = null
            pendingDocumentModel = null
            // Clearing the user tempo lets the next document's userTempo take effect.
            tempoBpm = null
            currentMidiFile = null
            // Observers get an all-false state, so their controls show nothing loaded.
            observers.keys.forEach { observer ->
                observer.notifyPlaybackState(false, false, false)
            }
        }
    }
}

/*
 * Handles single taps on score pages. The tapped bar is found, a loop that does not contain it is
 * cleared, and playback restarts from that bar. The bar type of the current playback location is
 * tried first, falling back to full bars. Play and pause run in the fragment's view lifecycle
 * scope.
 */
package com.renvodor.playscore.view

import android.graphics.PointF
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import app.midi.ConstantLambda
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.launchInScope
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

class DocumentFragmentGestureListener(
    private val fragment: DocumentFragment,
    private val callbacks: DocumentFragment.PageAdapter
) : GestureDetector.SimpleOnGestureListener() {
    private val scope = fragment.viewLifecycleOwner.lifecycleScope

    /**
     * Returning true from onDown is needed for the GestureDetector to go on reporting the tap.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val touch = PointF(e.x, e.y)

        // If no bar is under the touch, the tap is consumed and playback is left alone.
        val barInfoType = DocumentAwareMidiPlayer.documentAwareMidiPlayer
            .currentPlaybackLocation().barInfoType
        // Fall back to full bars when no bar of the current type is under the touch
        val (index, bisectType) = fragment.barIndexAtPoint(touch, barInfoType)?.to(barInfoType) ?:
            fragment.barIndexAtPoint(touch, DocumentProcessResults.BarType.FULL)?.to(DocumentProcessResults.BarType.FULL) ?: return true

        val message = "User tapped on bar $index, $bisectType"
        val loop = DocumentAwareMidiPlayer.documentAwareMidiPlayer.loop

        // The loop is kept only when the tapped bar lies inside it with the same bar type. For
        // example, a FULL loop over bars 3 to 6 survives a tap on bar 4 but is cleared by a tap on
        // bar 7.
        if (loop != null) {
            if (loop.barInfoType != bisectType ||
                !(loop.loopStartScoreBarIndex <= index &&
                        index <= loop.loopEndScoreBarIndex)
                ) {
                DocumentAwareMidiPlayer.setLoop(null)
                callbacks.setLoop(null)
                callbacks.setProspectiveLoop(null)
            }
        }

        // For the same bar type, the location is set directly. Otherwise one coroutine pauses the
        // player, sends the new location through the command channel and resumes play, in that
        // order.
        if (bisectType == barInfoType) {
            DocumentAwareMidiPlayer.documentAwareMidiPlayer.setPlaybackLocation(
                DocumentAwareMidiPlayer.ScoreBarLocation(index, 0.0f, bisectType)
            )
            scope.launchInScope {
                DocumentAwareMidiPlayer.play()
            }
        } else {
            scope.launchInScope {
                DocumentAwareMidiPlayer.pause()
                DocumentAwareMidiPlayer.commandChannel.send(
                    DocumentAwareMidiPlayer.PlayerCommand.SetPlaybackLocation(
                        ConstantLambda(DocumentAwareMidiPlayer.ScoreBarLocation(index, 0.0f, bisectType)) as (DocumentAwareMidiPlayer.ScoreBarLocation) -> DocumentAwareMidiPlayer.ScoreBarLocation
                    )
                )
                DocumentAwareMidiPlayer.play()
            }
        }
        return true
    }
}

/*
 * Turns a long press followed by a drag over the page list into a playback loop of bars. The
 * RecyclerView feeds touch events here, and the gesture detector calls back onDragStarted,
 * onDragOngoing, onDragFinished or onDragCancelled. Those callbacks share pendingBar, the bar type
 * fixed at drag start, and while it is set the list's touches are intercepted. dragActive records
 * that a child view has disallowed interception, and while it is set the detector is not fed.
 */
package com.renvodor.playscore.view

import android.graphics.PointF
import android.view.MotionEvent
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.renvodor.playscore.utils.LongPressAndDragGestureDetector
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.model.launchInScope
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import kotlin.math.max

class DocumentFragmentDragListener(
    private val fragment: DocumentFragment,
    private val callbacks: DocumentFragment.PageAdapter
) : RecyclerView.SimpleOnItemTouchListener(), LongPressAndDragGestureDetector.Listener {
    private val dragDetector = LongPressAndDragGestureDetector(fragment.requireContext(), this)
    private val scope = fragment.viewLifecycleOwner.lifecycleScope
    /**
     * Set in onDragStarted and cleared when the drag finishes or is cancelled. A non-null value
     * means a drag is in progress and touches are claimed from the list.
     */
    private var pendingBar: DocumentProcessResults.BarType? = null
    /**
     * True while a child has disallowed interception. It is reset on the next cancel or up event.
     */
    private var dragActive = false

    // It is disabled if this isn't meant to receive inputs or if a swipe action is happening.
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // If the touch was done and it was canceled or finished
        if (e.actionMasked in arrayOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP)) {
            // Resetting this before the check below lets the closing event of a gesture reach the
            // detector again.
            dragActive = false
        }
        if (dragActive) {
            return false
        }

        // A cancel copy of the event is sent, so the detector drops any long press in progress
        // instead of firing it while a swipe is open.
        if (callbacks.anySwipeOpen()) {
            // Cancel the long press while a swipe is open.
            val cancel = MotionEvent.obtain(e)
            cancel.action = MotionEvent.ACTION_CANCEL
            dragDetector.onTouchEvent(cancel)
            cancel.recycle()
            return false
        }
        dragDetector.onTouchEvent(e)
        // Intercepting only once a drag has started leaves plain taps and scrolls to the list.
        return pendingBar != null
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        dragDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        // A pending long press is cancelled only on the first disallow request, not on repeats
        // while interception is already disallowed.
        if (disallowIntercept && !dragActive) dragDetector.cancelLongPress()
        dragActive = disallowIntercept
    }

    override fun onDragOngoing(start: PointF, end: PointF) {
        val message = "onDragOngoing($start, $end, $pendingBar)"
        // Both ends are mapped with the bar type fixed at drag start. If either point lies over no
        // bar of that type, the preview is left as it was.
        val pendingBar = pendingBar ?: return
        val barStart = fragment.barIndexAtPoint(start, pendingBar) ?: return
        val barEnd = fragment.barIndexAtPoint(end, pendingBar) ?: return
        // Handle backwards dragging by making sure the drag end index is the greater one
        val indexRange =
            DocumentAwareMidiPlayer.Loop(barStart, max(barStart, barEnd), pendingBar)
        // Only the preview changes during the drag. The loop is committed in onDragFinished.
        callbacks.setProspectiveLoop(indexRange)
    }

    override fun onDragFinished(start: PointF, end: PointF) {
        val message = "onDragFinished($start, $end, $pendingBar)"
        val pendingBar = pendingBar ?: return
        // This is cleared before the bar lookups, so a drag that ends off any bar still releases
        // interception, although no loop is then set.
        this.pendingBar = null
        val barStart = fragment.barIndexAtPoint(start, pendingBar) ?: return
        val barEnd = fragment.barIndexAtPoint(end, pendingBar) ?: return
        // Dragging from bar 5 back to bar 2 gives Loop(5, 5), so the loop never ends before its
        // start bar.
        val indexRange =
            DocumentAwareMidiPlayer.Loop(barStart, max(barStart, barEnd), pendingBar)
        // The preview is cleared, the loop is committed to the adapter and the player, and
        // playback is moved to the start of the loop's first bar before play is launched.
        callbacks.setProspectiveLoop(null)
        callbacks.setLoop(indexRange)
        DocumentAwareMidiPlayer.setLoop(indexRange)
        DocumentAwareMidiPlayer.documentAwareMidiPlayer.setPlaybackLocation(
            DocumentAwareMidiPlayer.ScoreBarLocation(indexRange.loopStartScoreBarIndex, 0.0f, indexRange.barInfoType)
        )

        scope.launchInScope {
            DocumentAwareMidiPlayer.play()
        }
    }

    override fun onDragStarted(start: PointF) {
        val message = "onDragStarted($start)"
        // Pausing is launched before any bar lookup, so playback pauses even when no bar is under
        // the touch.
        scope.launchInScope {
            DocumentAwareMidiPlayer.pause()
        }
        val barInfoType = DocumentAwareMidiPlayer.documentAwareMidiPlayer.currentPlaybackLocation().barInfoType
        // Fall back to full bars when no bar of the current type is under the touch
        val (index, bisectType) = fragment.barIndexAtPoint(start, barInfoType)?.to(barInfoType) ?:
            fragment.barIndexAtPoint(start, DocumentProcessResults.BarType.FULL)?.to(DocumentProcessResults.BarType.FULL) ?: return
        // Setting this makes onInterceptTouchEvent claim further touches. If neither lookup finds
        // a bar, it stays null and the drag is ignored.
        pendingBar = bisectType
        // A one-bar loop at the touched bar is shown as the first preview.
        val indexRange = DocumentAwareMidiPlayer.Loop(index, index, bisectType)
        callbacks.setProspectiveLoop(indexRange)
    }

    override fun onDragCancelled(start: PointF) {
        val message = "onDragCancelled($start)"
        // The drag state and the preview are dropped, and any loop committed earlier is kept.
        pendingBar = null
        callbacks.setProspectiveLoop(null)
    }
}

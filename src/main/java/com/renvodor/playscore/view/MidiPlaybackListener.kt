/*
 * Applies the MIDI player's callbacks to the document fragment's page list and playback controls.
 * onBarChanged finds the playing bar in its page's overlay, works out its top, center and bottom,
 * and smooth-scrolls the list to it, collapsing the app bar when needed; a scroll timestamp less
 * than 4 s old suppresses this. onPlaybackLocationChanged moves the adapter's cursor,
 * notifyPlaybackState switches the play, pause and rewind buttons, and onDocumentChanged rewinds
 * and plays when autoplay was requested. All view work is launched on the main dispatcher in the
 * fragment's view lifecycle scope, and state is shared through fragment fields such as
 * lastScrollNanos, isAutoScrolling and autoplayOnNextMidiLoad.
 */
package com.renvodor.playscore.view

import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentProcessResults
import app.model.document.DocumentModel
import app.model.flow.SpacedLayoutManager
import com.renvodor.playscore.utils.extensions.scale
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The manager passed in is only used to jump to a page with no bound holder; the smooth scroll
 * fetches the list's own layout manager.
 */
class MidiPlaybackListener(
    private val fragment: DocumentFragment,
    private val manager: LinearLayoutManager,
    private val pageAdapter: DocumentFragment.PageAdapter
) : DocumentAwareMidiPlayer.PlayerObserver {
    override fun onBarChanged(
        pageIndex: Int,
        barIndex: Int,
        barInfoType: DocumentProcessResults.BarType
    ) {
        // debounce: no automatic scrolling within 4 seconds of the recorded time
        if (fragment.lastScrollNanos?.let { System.nanoTime() - it.toLong() < 4000000000L } == true) {
            // lastScrollNanos holds a System.nanoTime reading: 4000000000 ns is 4 s. A null value never
            // blocks scrolling.
            return
        }
        // The debounce check runs on the caller's thread; view lookups, animation and scrolling
        // are posted to the main thread.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // The holder is null when the page is not laid out, so the list just jumps to put the
            // page's top at its top and no bar-level scroll happens in this call.
            val holder = fragment.view?.findViewById<RecyclerView>(R.id.music_recycler_view)
                ?.findViewHolderForAdapterPosition(pageIndex) as? DocumentFragment.PageViewHolder
            if (holder == null) {
                manager.scrollToPositionWithOffset(pageIndex, 0)
            }
            // top (with margin), center and bottom (with margin) of the bar within its page
            var bounds: Triple<Float, Float, Float>? = null
            if (holder != null) {
                val overlay = holder.overlay
                // Ordinal 0 picks the first layout and 1 the second; any other ordinal throws.
                val bars = when (barInfoType.ordinal) {
                    0 -> overlay.firstLayout
                    1 -> overlay.secondLayout
                    else -> throw NoWhenBranchMatchedException()
                }
                if (bars != null) {
                    val scale = overlay.getScale(barInfoType)
                    if (scale != null) {
                        val bar = bars.getBarQuad(barIndex, scale)
                        // The overlay origin is only looked up once the bar quad was found.
                        val origin = if (bar != null) overlay.getOffset(barInfoType) else null
                        if (bar != null && origin != null) {
                            val offset = bars.maskTopLeft.scale(scale)
                            // Bounds add the mask offset, overlay origin and bar edge, with a 30
                            // dp margin. Example: offset.y 10, origin.y 20, margin 30 px,
                            // topCenter.y 100, center.y 150, bottomCenter.y 200 give top 100,
                            // center 180, bottom 260.
                            val top = offset.y + origin.y + bar.topCenter.y - overlay.unitScaler.dpToPx(30.0f)
                            val barY = offset.y + origin.y
                            val center = bar.center.y + barY
                            val bottom = overlay.unitScaler.dpToPx(30.0f) + (barY + bar.bottomCenter.y)
                            bounds = Triple(top, center, bottom)
                        }
                    }
                }
            }
            // The overlay height only serves as a non-null condition below.
            val overlayHeight = holder?.let { it.overlay.measuredHeight }
            if (bounds != null && overlayHeight != null && holder != null) {
                val (top, center, bottom) = bounds
                val span = bottom - top
                val recyclerHeight =
                    fragment.view!!.findViewById<RecyclerView>(R.id.music_recycler_view).measuredHeight
                val visibleRect = Rect()
                fragment.view!!.findViewById<RecyclerView>(R.id.music_recycler_view)
                    .getGlobalVisibleRect(visibleRect)
                val visibleHeight = visibleRect.bottom - visibleRect.top
                val pageTop = holder.itemView.top
                val halfHeight = recyclerHeight.toFloat() / 2
                // A span over half the list height centers the bar; a bar already inside the
                // middle half of the visible area gives null and no scroll; otherwise the bar top
                // goes to a quarter of the list height. Example: height 1000, visible 800, pageTop
                // 0, top 100, bottom 400: span 300, 100 is below 200, so offset is 100 - 250 =
                // -150.
                val scrollOffset: Int? = if (span > halfHeight) {
                    (center - halfHeight).toInt()
                } else if (visibleHeight.toFloat() / 4 <= pageTop + top &&
                    pageTop + bottom <= visibleHeight.toFloat() * 3 / 4
                ) {
                    null
                } else {
                    (top - recyclerHeight.toFloat() / 4).toInt()
                }
                // isAutoScrolling is set here and not cleared in this class, so a scroll never
                // starts while the flag is still true.
                if (scrollOffset != null && !fragment.isAutoScrolling) {
                    fragment.isAutoScrolling = true
                    // Example: pageTop 400 and offset 100 give -500; with list height 1000 and
                    // visible height 800 the app bar moves up by min(200, 500) = 200 px.
                    val overscroll = -pageTop - scrollOffset
                    if (overscroll < 0) {
                        // move the app bar up by at most the hidden part of the list
                        val collapse = Math.min(recyclerHeight - visibleHeight, -overscroll)
                        if (collapse > 0) {
                            val behavior = (fragment.view!!.findViewById<AppBarLayout>(R.id.appbar)
                                .layoutParams as CoordinatorLayout.LayoutParams).behavior as AppBarLayout.Behavior
                            // A running animator is left alone, so an earlier collapse finishes
                            // instead of restarting.
                            if (!fragment.appBarAnimator.isStarted) {
                                fragment.appBarAnimator.apply {
                                    setIntValues(behavior.topAndBottomOffset, behavior.topAndBottomOffset - collapse)
                                    interpolator = AccelerateDecelerateInterpolator()
                                    duration = 300L
                                    start()
                                }
                            }
                        }
                    }
                    val layoutManager = fragment.view!!.findViewById<RecyclerView>(R.id.music_recycler_view)
                        .layoutManager as LinearLayoutManager
                    val context = fragment.requireContext()
                    // The offset is negated before being passed with 300, and the scroller targets
                    // the bar's page.
                    val scroller = SpacedLayoutManager(300, -scrollOffset, context)
                    scroller.targetPosition = pageIndex
                    layoutManager.startSmoothScroll(scroller)
                }
            }
        }
    }

    override fun onPlaybackLocationChanged(
        scoreBarIndex: Int,
        positionInBar: Float,
        barInfoType: DocumentProcessResults.BarType
    ) {
        // The cursor update bundles bar index, position in bar and bar type, and is posted to the
        // main thread.
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            pageAdapter.setCursor(
                DocumentAwareMidiPlayer.ScoreBarLocation(
                    scoreBarIndex,
                    positionInBar,
                    barInfoType
                )
            )
        }
    }

    /**
     * Clearing the timestamp lets the next onBarChanged scroll at once.
     */
    override fun onPlaybackRequested() { // reset debounce
        fragment.lastScrollNanos = null
    }

    override fun notifyPlaybackState(isReady: Boolean, isPlaying: Boolean, isLoaded: Boolean) {
        // update play button visibility
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // Play and pause are enabled only when ready; isPlaying decides which of the two is
            // shown, so exactly one is visible.
            fragment.view!!.findViewById<ImageView>(R.id.play).isEnabled = isReady
            fragment.view!!.findViewById<ImageView>(R.id.pause).isEnabled = isReady
            if (isPlaying) {
                fragment.view!!.findViewById<ImageView>(R.id.play).visibility = View.GONE
                fragment.view!!.findViewById<ImageView>(R.id.pause).visibility = View.VISIBLE
            } else {
                fragment.view!!.findViewById<ImageView>(R.id.play).visibility = View.VISIBLE
                fragment.view!!.findViewById<ImageView>(R.id.pause).visibility = View.GONE
            }
            fragment.updateHints()
            // Rewind needs the player both ready and loaded.
            fragment.view!!.findViewById<ImageView>(R.id.rewind_to_start).isEnabled =
                isReady && isLoaded
        }
    }

    /**
     * Autoplay runs only for the SINGLE_PAGE bar type or a one-page document.
     */
    override fun onDocumentChanged(
        old: DocumentModel?,
        new: DocumentModel,
        barInfoType: DocumentProcessResults.BarType
    ) {
        // if autoplay was requested, rewind and play once the document has loaded
        if (fragment.autoplayOnNextMidiLoad && (
                    barInfoType == DocumentProcessResults.BarType.SINGLE_PAGE ||
                            new.document.config.pageCount == 1)
        ) {
            // The flag is cleared before launching so a later document change does not autoplay
            // again.
            fragment.autoplayOnNextMidiLoad = false
            fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                // The rewind command is sent through the channel before play is called.
                DocumentAwareMidiPlayer.commandChannel.send(DocumentAwareMidiPlayer.PlayerCommand.Rewind)
                DocumentAwareMidiPlayer.play()
            }
        }
    }
}

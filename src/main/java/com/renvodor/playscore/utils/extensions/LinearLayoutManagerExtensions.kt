package com.renvodor.playscore.utils.extensions

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller

/**
 * Implementation of view.smoothScrollToPositionWithOffset that
 * does not progressively slow down as it approaches its destination
 */
fun LinearLayoutManager.smoothScrollToPositionWithConstantDuration(
    context: Context,
    position: Int,
    duration: Int
) {
    // Returning a fixed time for every distance stops the scroll from easing off near the target;
    // coerceAtLeast(1) keeps the time at least 1 ms.
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun calculateTimeForScrolling(dx: Int): Int = duration.coerceAtLeast(1)
    }
    smoothScroller.targetPosition = position
    startSmoothScroll(smoothScroller)
}

/**
 * Puts the target's start offset pixels past the box start, e.g. boxStart 0, viewStart 300, offset
 * 20 gives dt -280; snapPreference is ignored.
 */
fun LinearLayoutManager.smoothScrollToPositionWithOffsetAndConstantDuration(
    context: Context,
    position: Int,
    offset: Int,
    duration: Int
) {
    val smoothScroller = object : LinearSmoothScroller(context) {
        override fun calculateTimeForScrolling(dx: Int): Int = duration.coerceAtLeast(1)

        // Aligns the target view's start with the box start, shifted by the offset
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int = (boxStart - viewStart) + offset
    }
    smoothScroller.targetPosition = position
    startSmoothScroll(smoothScroller)
}

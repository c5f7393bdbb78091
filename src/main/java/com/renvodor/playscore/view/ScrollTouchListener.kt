package com.renvodor.playscore.view

import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

// Feeds the list's touch events to a gesture detector without ever intercepting them
class ScrollTouchListener(
    fragment: DocumentFragment,
    private val pageAdapter: DocumentFragment.PageAdapter
) : RecyclerView.SimpleOnItemTouchListener() {
    /**
     * The detector gets the fragment and the adapter, so gestures can act on pages while the list
     * scrolls as usual.
     */
    private val gestureDetector = GestureDetectorCompat(fragment.requireContext(), DocumentFragmentGestureListener(fragment, pageAdapter))
    private var disallowIntercept = false

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        // An up or cancel ends the gesture, so a child's disallow request lasts only until then.
        if (e.actionMasked in arrayOf(MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP)) {
            disallowIntercept = false
        }
        if (disallowIntercept) {
            return false
        }
        // while a swipe is open, the detector only gets a cancelled copy of the event
        if (pageAdapter.anySwipeOpen()) {
            // The cancelled copy makes the detector drop any gesture in progress. The copy comes
            // from the event pool, so it is recycled.
            MotionEvent.obtain(e).apply {
                action = MotionEvent.ACTION_CANCEL
                gestureDetector.onTouchEvent(this)
                recycle()
            }
            return false
        }
        gestureDetector.onTouchEvent(e)
        // This always returns false, so the list keeps scrolling and children still get every
        // event.
        return false
    }

    override fun onRequestDisallowInterceptTouchEvent(disallow: Boolean) { disallowIntercept = disallow }
}

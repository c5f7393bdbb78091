// Stand-in for SwipeLayout (com.github.zerobranch:SwipeLayout, not served): a row whose top child is
// dragged sideways to uncover the views beneath it. Swiping left (direction LEFT) or right (RIGHT),
// where currentDirection allows it, past a sixth of the width opens the row a third of its width and
// tells the listener; a shorter swipe, or close(), puts the top child back.
package com.zerobranch.layout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

class SwipeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface SwipeActionsListener {
        fun onOpen(direction: Int, isContinuous: Boolean)
        fun onClose()
    }

    /** Which swipes are allowed: LEFT, RIGHT, both (LEFT or RIGHT) or none (0). */
    var currentDirection = LEFT or RIGHT

    private var listener: SwipeActionsListener? = null
    private var openDirection = 0
    private var downX = 0f
    private var startOffset = 0f
    private var dragging = false
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    val isLeftOpen get() = openDirection == LEFT
    val isRightOpen get() = openDirection == RIGHT
    val isClosed get() = openDirection == 0

    private val dragged: View? get() = if (childCount > 0) getChildAt(childCount - 1) else null

    fun setOnActionsListener(listener: SwipeActionsListener?) {
        this.listener = listener
    }

    fun close(animated: Boolean) = settle(0, animated)

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startOffset = dragged?.translationX ?: 0f
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> if (!dragging && abs(event.x - downX) > touchSlop && allowed(offsetFor(event)) != 0f) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
            }
        }
        return dragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                startOffset = dragged?.translationX ?: 0f
            }
            MotionEvent.ACTION_MOVE -> dragged?.translationX = allowed(offsetFor(event))
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val offset = dragged?.translationX ?: 0f
                dragging = false
                settle(if (abs(offset) < width / 6f) 0 else if (offset < 0) LEFT else RIGHT, true)
            }
        }
        return true
    }

    private fun offsetFor(event: MotionEvent) = startOffset + event.x - downX

    private fun allowed(offset: Float) = when {
        offset < 0 && currentDirection and LEFT != 0 -> maxOf(offset, -width / 3f)
        offset > 0 && currentDirection and RIGHT != 0 -> minOf(offset, width / 3f)
        else -> 0f
    }

    private fun settle(direction: Int, animated: Boolean) {
        val target = when (direction) {
            LEFT -> -width / 3f
            RIGHT -> width / 3f
            else -> 0f
        }
        dragged?.let { if (animated) it.animate().translationX(target).start() else it.translationX = target }
        val wasOpen = openDirection
        openDirection = direction
        if (direction != 0) listener?.onOpen(direction, false)
        else if (wasOpen != 0) listener?.onClose()
    }

    companion object {
        const val LEFT = 1
        const val RIGHT = 2
    }
}

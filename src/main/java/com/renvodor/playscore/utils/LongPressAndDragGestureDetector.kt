package com.renvodor.playscore.utils

import android.content.Context
import android.graphics.PointF
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Uses system defign long press detecion timeout, and handles dragging. Clients should not process the
// events as a traditional long press, but only care about the drag lifecycle
class LongPressAndDragGestureDetector(
    context: Context,
    private val listener: Listener) {

  companion object {
    private val TAG = LongPressAndDragGestureDetector::class.simpleName

    /**
     * Read once, in milliseconds, when the companion object is initialised.
     */
    private val LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout()
    private const val MAX_FINGER_WOBBLE_FOR_LONG_PRESS_DP = 5f
  }

  // Interface for callbacks with lifecycle of finger press, long press, and dragging.
  interface Listener {
    fun onDragStarted(start: PointF)

    // onDragCancelled is essentially onDragFinished but with zero-length vector
    fun onDragCancelled(start: PointF)

    fun onDragOngoing(start: PointF, end: PointF)
    fun onDragFinished(start: PointF, end: PointF)
  }

  private fun sqr(f: Float): Float = f*f
  private fun distSqr(p1: PointF, p2: PointF): Float = sqr(p1.x - p2.x) + sqr(p1.y - p2.y)

  private val dpToPxConverter = DpToPxConverter(context)
  private val maxFingerWobbleForLongPress: Float =
      dpToPxConverter(MAX_FINGER_WOBBLE_FOR_LONG_PRESS_DP)
  private val sqrMaxFingerWobbleForLongPress: Float = sqr(maxFingerWobbleForLongPress)

  // Timer for handling long press detection
  private var longPressTimer: Job? = null
  private var fingerDownLocation: PointF? = null

  // Start location of active long press. Null if no long-press-and-drag is active
  private var gestureStartedWithLongPressAtPoint: PointF? = null

  // Disarms a pending long press, so no drag starts from the current touch
  fun cancelLongPress() {
    longPressTimer?.cancel()
  }

  // Return true if event was handled
  fun onTouchEvent(e: MotionEvent): Boolean {
    when (e.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        Log.v(TAG, "Got ACTION_DOWN event: (${e.x}, ${e.y})")

        // If existing long press timer is armed, cancel it
        longPressTimer?.cancel()

        // Arm a new timer for a long press
        val fingerDownLocation = PointF(e.x, e.y).also { this.fingerDownLocation = it }
        // Runs on the main dispatcher, the thread Android delivers touch events on, so the timer's
        // write of the start point and onDragStarted never race the handlers below.
        longPressTimer = GlobalScope.launch (Dispatchers.Main) {
          try {
            delay(LONG_PRESS_TIMEOUT.toLong())
          } catch (e: CancellationException) {
            Log.d(TAG, "Press wasn't long enough to be a long press")
            // Rethrowing keeps the coroutine cancelled; catching without rethrowing would fall
            // through and start a drag after the finger lifted or wandered off.
            throw e
          }
          Log.d(TAG, "Long press recorded at ${fingerDownLocation}")
          gestureStartedWithLongPressAtPoint = fingerDownLocation
          listener.onDragStarted(fingerDownLocation)
        }
      }

      MotionEvent.ACTION_MOVE -> {
        Log.v(TAG, "Got ACTION_MOVE event: (${e.x}, ${e.y})")

        // If we have moved too far to initiate a long press by now, we never will
        fingerDownLocation?.run {
          // Squared distances skip the square root: a 10 px wobble limit is compared as 100.
          // Moving past it only disarms the timer, so an already started drag keeps going.
          if (distSqr(PointF(e.x, e.y), this) > sqrMaxFingerWobbleForLongPress) {
            longPressTimer?.cancel()
          }
        }

        gestureStartedWithLongPressAtPoint?.let {
          // A long press has been initiated. Dragging is in progress
          listener.onDragOngoing(it, PointF(e.x, e.y))
        } ?: run {
          // User moved his finger in a normal single press
          return false
        }
      }

      MotionEvent.ACTION_UP -> {
        Log.v(TAG, "Got ACTION_UP event: (${e.x}, ${e.y})")
        // A release before LONG_PRESS_TIMEOUT elapses cancels the timer, so no drag ever starts.
        longPressTimer?.cancel()

        gestureStartedWithLongPressAtPoint?.let {
          // A user finished a actively tracked long press and drag.
          // Complete the drag motion
          listener.onDragFinished(it, PointF(e.x, e.y))
          // Clearing the start point ends the drag; later MOVE events return false until a new
          // long press fires.
          gestureStartedWithLongPressAtPoint = null
        } ?: run {
          // User finished a normal single press
          return false
        }
      }

      MotionEvent.ACTION_CANCEL -> {
        Log.v(TAG, "Got ACTION_CANCEL event: (${e.x}, ${e.y})")
        longPressTimer?.cancel()

        gestureStartedWithLongPressAtPoint?.let {
          // A long press and drag gesture was active, but we got ACTION_CANCEL instead of ACTION_UP
          // or ACTION_MOVE, which implies the user unexpectedly cancelled the press and drag
          listener.onDragCancelled(it)
          gestureStartedWithLongPressAtPoint = null
        } ?: run {
          // The gesture must have been a normal single press which ended normally
          return false
        }
      }
      else ->
        return false
    }
    // Reached by every ACTION_DOWN and by events of an active drag; all other events return false
    // so the caller can treat them as ordinary touches.
    return true
  }
}

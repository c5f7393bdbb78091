/*
 * Lets the user temporarily pinch-zoom or twist the image, then springs it back and reports the
 * gesture's final scale or angle to listeners. Each touch goes to a scale detector and a rotation
 * detector. Once one of them starts, the other detector and the base view get cancel events, so
 * only one gesture runs at a time. While a gesture runs, its output is written through the
 * override accessors of OverridableProperty wrappers, whose setters also copy the value onto live
 * overlay views. On finish, resetTransform blends the overrides back to their underlying values,
 * then nulls them and clears the gesture flags.
 */
package com.renvodor.playscore.view.elements

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.gesture.GestureState
import app.gesture.OverridableProperty
import app.gesture.RotationGestureDetector
import app.gesture.ScaleGestureDetector
import com.renvodor.playscore.model.refreshTransform
import java.lang.ref.WeakReference
import kotlin.math.max

/**
 * Logs at verbose level, using the tag's toString as the log tag.
 */
private fun String.logV(tag: Any?) = Log.v(tag?.toString(), this)

class RotateOrScaleImageView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {

  companion object {
    private val tag = RotateOrScaleImageView::class.simpleName
  }

  var scaleGestureEnabled = true
  var rotationGestureEnabled = true
  var scaleOutEnabled = false
  var onScaleFinishedListener: ((scaleFactor: Float, scaleFocus: PointF) -> Unit)? = null
  var onRotationFinishedListener: ((angle: Float?) -> Unit)? = null
  // References are weak, so overlays that have been collected are skipped through get()?.
  var overlayViews: List<WeakReference<View>> = emptyList()

  private var scaleHandler: ScaleGestureDetector? = null
  private var rotateHandler: RotationGestureDetector? = null
  private var isScaling = false
  private var isRotating = false
  private var resetAnimator: ValueAnimator? = null

  // The setter writes this view's scaleX first, then copies that value to every overlay still
  // alive.
  private val scaleXProperty = OverridableProperty(
    { scaleX },
    {
      scaleX = it
      overlayViews.forEach { it.get()?.scaleX = this.scaleX }
    }
  )
  private val scaleYProperty = OverridableProperty(
    { scaleY },
    {
      scaleY = it
      overlayViews.forEach { it.get()?.scaleY = this.scaleY }
    }
  )
  private val rotationProperty = OverridableProperty(
    { rotation },
    {
      rotation = it
      overlayViews.forEach { it.get()?.rotation = this.rotation }
    }
  )

  // The override accessors are set during a gesture and nulled at its end. The underlying values
  // stay public and serve as the targets the reset animates toward.
  private var scaleXOverride by scaleXProperty.overrideAccessor
  var scaleXUnderlying by scaleXProperty.defaultAccessor
  private var scaleYOverride by scaleYProperty.overrideAccessor
  var scaleYUnderlying by scaleYProperty.defaultAccessor
  private var rotationOverride by rotationProperty.overrideAccessor
  var rotationUnderlying by rotationProperty.defaultAccessor


  init {
    initHandlers()
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    // While a scale is in progress, the rotation detector and the base view receive a cancel copy
    // so they stop tracking. If scaling is disabled mid-gesture, the scale detector is cancelled
    // as well and the event is reported as unhandled.
    return if (isScaling) {
      val isHandled: Boolean
      // This is a pooled copy, so each branch recycles it once the detectors that need it have
      // seen it.
      val cancelEvent = MotionEvent.obtain(event)
      cancelEvent.action = MotionEvent.ACTION_CANCEL
      rotateHandler?.onTouchEvent(cancelEvent)
      super.onTouchEvent(cancelEvent)

      if (scaleGestureEnabled) {
        cancelEvent.recycle()
        isHandled = scaleHandler!!.onTouchEvent(event)
      }
      else {
        scaleHandler!!.onTouchEvent(cancelEvent)
        cancelEvent.recycle()
        isHandled = false
      }
      return isHandled
    }
    else if (isRotating) {
      val isHandled: Boolean
      val cancelEvent = MotionEvent.obtain(event)
      cancelEvent.action = MotionEvent.ACTION_CANCEL
      scaleHandler?.onTouchEvent(cancelEvent)
      super.onTouchEvent(cancelEvent)

      if (rotationGestureEnabled) {
        cancelEvent.recycle()
        isHandled = rotateHandler!!.onTouchEvent(event)
      }
      else {
        rotateHandler!!.onTouchEvent(cancelEvent)
        cancelEvent.recycle()
        isHandled = false
      }
      return isHandled
    }
    else {
      // Before either gesture starts, both detectors see every event, so whichever calls onStarted
      // first takes over the following events.
      val isScaleHandled = if (scaleGestureEnabled) (scaleHandler?.onTouchEvent(event) ?: false) else false
      val isRotateHandled = if (rotationGestureEnabled) (rotateHandler?.onTouchEvent(event) ?: false) else false
      val isSuperHandled = super.onTouchEvent(event)
      return isScaleHandled || isRotateHandled || isSuperHandled
    }
  }

  fun initHandlers() {
    // Cancels any pending reset animation and clears the overrides before the identity values are
    // set.
    resetTransform(false)
    scaleXUnderlying = 1f
    scaleYUnderlying = 1f
    rotationUnderlying = 0f

    scaleHandler = ScaleGestureDetector(this, object : GestureState.GestureListener<ScaleGestureDetector.ScaleOutput> {
      override fun onStarted(output: ScaleGestureDetector.ScaleOutput) {
        // Stops the parent from intercepting, so a scrolling container cannot steal the pinch once
        // it begins.
        parent.requestDisallowInterceptTouchEvent(true)
        isScaling = true
      }

      override fun onResumed(output: ScaleGestureDetector.ScaleOutput) {}

      override fun onOngoing(output: ScaleGestureDetector.ScaleOutput) {
        "Scale ongoing: $output".logV(tag)

        // Unless scaleOutEnabled is set, the displayed factor never drops below 1. For example, a
        // pinch to 0.6 shows 1.0, while the finished listener still receives the raw 0.6.
        val scaleFactor = if (scaleOutEnabled) output.scaleFactor else max(output.scaleFactor, 1.0f)

        // The pivot follows the fingers' focus point and is copied to the overlays, so they scale
        // around the same point.
        pivotX = output.focusPoint.x
        pivotY = output.focusPoint.y

        overlayViews.forEach {
          it.get()?.pivotX = this@RotateOrScaleImageView.pivotX
        }
        overlayViews.forEach {
          it.get()?.pivotY = this@RotateOrScaleImageView.pivotY
        }

        scaleXOverride = scaleFactor
        scaleYOverride = scaleFactor
      }

      override fun onFinished(output: ScaleGestureDetector.ScaleOutput) {
        "Scale finished: $output".logV(tag)
        onScaleFinishedListener?.invoke(output.scaleFactor, output.focusPoint)
        resetTransform(true)
      }

      override fun onPaused(output: ScaleGestureDetector.ScaleOutput) {}

      override fun onCancelled() {
        resetTransform()
      }
    })

    rotateHandler = RotationGestureDetector(this, object : RotationGestureDetector.RotationListener {
      override fun onStarted(output: RotationGestureDetector.RotationOutput) {
        parent.requestDisallowInterceptTouchEvent(true)
        isRotating = true
      }

      override fun onResumed(output: RotationGestureDetector.RotationOutput) {}

      // Converts the detector's total angle to degrees for View.rotation, for example π/2 radians
      // becomes 90.
      override fun onOngoing(output: RotationGestureDetector.RotationOutput) {
        "Rotate ongoing: $output".logV(tag)

        refreshTransform()
        overlayViews.forEach {
          it.get()?.refreshTransform()
        }

        // radians to degrees
        rotationOverride = output.totalAngleRadians * 180 / 3.1415927f
      }

      override fun onFinished(output: RotationGestureDetector.RotationOutput) {
        "Rotate finished: $output".logV(tag)
        // The listener receives radians, not the degrees shown during the gesture.
        onRotationFinishedListener?.invoke(output.totalAngleRadians)
        resetTransform(true)
      }

      override fun onPaused(output: RotationGestureDetector.RotationOutput) {}

      override fun onCancelled() {
        resetTransform()
      }
    })
  }

  // When animated, a 100 ms animator moves mix from 1 to 0, and each override captured at the
  // start blends toward its underlying value. For example, a start scale of 2 with an underlying
  // value of 1 at mix 0.25 gives 2·0.25 + 0.75·1 = 1.25. Overrides that were null at the start are
  // left alone. The gesture flags stay set until the animation ends.
  fun resetTransform(animated: Boolean = false) {
    "Reset rotation and scale: $animated".logV(tag)

    if (animated) {
      val animator = ValueAnimator.ofFloat(1f, 0f)
      // These values are captured once before the animator runs, so every frame blends from the
      // same starting point.
      val startScaleXOverride = scaleXOverride
      val startScaleYOverride = scaleYOverride
      val startRotationOverride = rotationOverride
      val startScaleXUnderlying = scaleXUnderlying
      val startScaleYUnderlying = scaleYUnderlying
      val startRotationUnderlying = rotationUnderlying

      animator.addUpdateListener {
        val mix = it.animatedValue as Float

        startScaleXOverride?.let {
          scaleXOverride = startScaleXOverride * mix + (1 - mix) * startScaleXUnderlying
        }
        startScaleYOverride?.let {
          scaleYOverride = startScaleYOverride * mix + (1 - mix) * startScaleYUnderlying
        }
        startRotationOverride?.let {
          rotationOverride = startRotationOverride * mix + (1 - mix) * startRotationUnderlying
        }

      }

      animator.duration = 100
      animator.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}

        // Once the blend is finished, the overrides are nulled and both flags are cleared, so
        // onTouchEvent returns to its branch that feeds both detectors.
        override fun onAnimationEnd(animator: Animator) {
          refreshTransform()
          overlayViews.forEach {
            it.get()?.refreshTransform()
          }
          scaleXOverride = null
          scaleYOverride = null
          rotationOverride = null
          isScaling = false
          isRotating = false
        }

        override fun onAnimationCancel(animator: Animator) {}

        override fun onAnimationRepeat(animator: Animator) {}
      })
      resetAnimator = animator

      animator.start()
    }
    else {
      // Stops any running reset so it cannot write overrides after they are cleared below.
      resetAnimator?.cancel()
      refreshTransform()
      overlayViews.forEach {
        it.get()?.refreshTransform()
      }
      scaleXOverride = null
      scaleYOverride = null
      rotationOverride = null
      isScaling = false
      isRotating = false
    }
  }
}

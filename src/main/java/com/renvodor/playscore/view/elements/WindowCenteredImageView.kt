/*
 * Draws a drawable taken from a styled attribute so it sits centered in the activity window rather
 * than in the view. On each draw it reads the view's window position and computes the top-left
 * corner that centers the drawable's intrinsic size in the decor view. The difference between the
 * two becomes the drawable's bounds in view coordinates. Points cached in ViewLocationHolder are
 * reused, so drawing allocates nothing.
 */
package com.renvodor.playscore.view.elements

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import com.renvodor.playscore.R

class WindowCenteredImageView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val drawable: Drawable?
    private val locationCache = ViewLocationHolder()

    init {
        val typedArray = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.WindowCenteredImageView,
            0,
            0
        )
        drawable = try {
            // Index 0 is the first attribute of the styleable, and the result is null when that
            // attribute is not set.
            typedArray.getDrawable(0)
        } finally {
            // This should be called even if there is an exception.
            typedArray.recycle()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawable?.run {
            // A drawable without an intrinsic size reports -1; it skips repositioning and is drawn
            // with its current bounds.
            if (intrinsicWidth >= 0 && intrinsicHeight >= 0) {

                val origin = locationCache.origin
                val location = locationCache.location
                getLocationInWindow(location)
                origin.set(location[0], location[1])

                // The context must be an Activity, or this cast throws ClassCastException.
                val decorView = (context as Activity).window.decorView
                val height = decorView.height
                val width = decorView.width

                val center = locationCache.center
                center.set(width / 2 - intrinsicWidth / 2, height / 2 - intrinsicHeight / 2)

                val offset = locationCache.offset
                // Example: for a 1080x1920 decor view, a 200x100 drawable and the view at window
                // (0, 300), the center is (440, 910) and the offset is (440, 610). The bounds
                // become (440, 610, 640, 710).
                offset.set(center.x - origin.x, center.y - origin.y)

                val left = offset.x
                val top = offset.y
                setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight)
            }
            draw(canvas)
        }
    }
}

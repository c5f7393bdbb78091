/*
 * Draws a line marking a page's position within a selected page range, placed above or below the
 * page. setState stores the direction and selection type and triggers a redraw. onDraw rebuilds a
 * single path from the measured size: a solid line ending in a vertical tick above a first or
 * single page, or below a last or single page. Other highlighted states get a plain dashed line,
 * and UNSELECTED draws nothing. Every length scales with the measured height.
 */
package com.renvodor.playscore.view.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.getColorFromTheme

class PageSelectIndicator(context: Context, attrs: AttributeSet) : View(context, attrs) {
    companion object {
        val TAG: String = PageSelectIndicator::class.java.simpleName
        /**
         * Dashes 10 pixels long with 20-pixel gaps, starting at phase 0.
         */
        private val DASH_PATH_EFFECT = DashPathEffect(floatArrayOf(10f, 20f), 0f)
    }

    enum class Direction {
        ABOVE,
        BELOW;

        companion object
    }

    /**
     * highlighted only matters in the fallback branch of onDraw, where it chooses the dashed line
     * over drawing nothing; UNSELECTED is the only false value.
     */
    enum class SelectType(val highlighted: Boolean) {
        SINGLE_PAGE_SELECTED(true),
        FIRST_SELECTED(true),
        SELECTED(true),
        LAST_SELECTED(true),
        UNSELECTED(false);

        companion object
    }

    private var direction = Direction.ABOVE

    private var selectType: SelectType = SelectType.UNSELECTED

    /**
     * One Path is reused and reset on every draw instead of being allocated each time.
     */
    private var path = Path()

    private val solidPaint = Paint().apply {
        color = context.getColorFromTheme(R.attr.colorSecondary)
        style = Paint.Style.STROKE
        isAntiAlias = true
    }

    private val dashedPaint = Paint().apply {
        color = context.getColorFromTheme(R.attr.colorSecondary)
        style = Paint.Style.STROKE
        isAntiAlias = true
        pathEffect = DASH_PATH_EFFECT
    }

    fun setState(direction: Direction, selectType: SelectType) {
        this.direction = direction
        this.selectType = selectType
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For a height of 40: stroke 5, radius 8, padding 5; ABOVE gives topY 32 and bottomY 8,
        // BELOW swaps them, and center is 20 either way.
        val strokeWidth = measuredHeight / 8.0f
        val radius = measuredHeight / 5f
        val padding = measuredHeight / 8.0f // Horizontal padding for the beginning of the line
        val topY = if (direction == Direction.ABOVE) measuredHeight - radius else radius
        val bottomY = if (direction == Direction.BELOW) measuredHeight - radius else radius
        val center = (topY + bottomY) / 2

        // The solid tick marks the opening edge (ABOVE with SINGLE_PAGE_SELECTED or
        // FIRST_SELECTED) or the closing edge (BELOW with SINGLE_PAGE_SELECTED or LAST_SELECTED).
        val (curPath, curPaint) = if (direction == Direction.ABOVE && selectType in listOf(
                SelectType.SINGLE_PAGE_SELECTED,
                SelectType.FIRST_SELECTED
            )
        ) {
            Pair(path, solidPaint.apply { this.strokeWidth = strokeWidth })
                .apply {
                    first.reset()
                    // Define the line segments
                    first.moveTo(measuredWidth.toFloat(), center)
                    first.lineTo(padding, center)
                    first.lineTo(padding, bottomY)
                    first.lineTo(padding, topY)
                }
        } else if (direction == Direction.BELOW && selectType in listOf(
                SelectType.SINGLE_PAGE_SELECTED,
                SelectType.LAST_SELECTED
            )
        ) {
            Pair(path, solidPaint.apply { this.strokeWidth = strokeWidth })
                .apply {
                    first.reset()
                    // Mirrors the ABOVE case: runs from the left edge to the padded right, then
                    // adds the same tick.
                    first.moveTo(0f, center)
                    first.lineTo(measuredWidth - padding, center)
                    first.lineTo(measuredWidth - padding, bottomY)
                    first.lineTo(measuredWidth - padding, topY)
                }
        } else {
            // States such as SELECTED, or LAST_SELECTED above the page, reach this branch and get
            // a dashed line across the full width.
            if (selectType.highlighted) {
                Pair(path, dashedPaint.apply { this.strokeWidth = strokeWidth })
                    .apply {
                        first.reset()
                        first.moveTo(0f, center)
                        first.lineTo(measuredWidth.toFloat(), center)
                    }
            } else {
                null to null
            }
        }
        // Both values are null only for unhighlighted states, which leaves the canvas untouched.
        if (curPath != null && curPaint != null) canvas.drawPath(curPath, curPaint)
    }


}

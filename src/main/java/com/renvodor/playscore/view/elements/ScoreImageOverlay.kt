/*
 * Draws a playback cursor and loop-boundary brackets over a score page that is scaled to fit and
 * centred in this view. Each bar type selects its own layout: FULL uses firstLayout and
 * SINGLE_PAGE uses secondLayout. A layout's bars are stored in page coordinates; getScale fits the
 * layout's page into the view, and getOffset centres it. onDraw takes each bar's scaled quad and
 * shifts it by the scaled maskTopLeft plus that centring offset. Assigning cursor, loop or
 * prospectiveLoop triggers a redraw. Nothing is drawn until onSizeChanged has set pageSize and a
 * layout exists for the requested bar type.
 */
package com.renvodor.playscore.view.elements

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.util.SizeF
import android.view.View
import app.gesture.DensityHelper
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.renvodor.playscore.utils.extensions.getColorFromTheme
import com.renvodor.playscore.utils.extensions.scale
import com.renvodor.playscore.view.midi.DocumentAwareMidiPlayer

class ScoreImageOverlay(context: Context, attrs: AttributeSet) : View(context, attrs)
{
    /**
     * getBarQuad finds a bar by its offset from firstBar, so the lookup expects bars to hold
     * consecutive barIndex values in ascending order.
     */
    data class ScoreLayoutInfo(
        val pageIndex: Int,
        val pageSize: SizeF,
        val bars: List<DocumentConfig.Page.ReadScoreBarInfo>,
        val maskTopLeft: PointF,
        val firstBeat: Int)
    {
        val beatCount: Int = bars.sumOf { it.numBeats }
        /**
         * An empty bar list gives 0 for both firstBar and lastBar, which is why getBarQuad also
         * checks isNotEmpty.
         */
        val firstBar: Int = bars.firstOrNull()?.barIndex ?: 0
        val lastBar: Int = bars.lastOrNull()?.barIndex ?: 0

        // Quad spanned by the bar's left and right barlines, scaled; null if the bar is not on this page
        fun getBarQuad(scoreBarIndex: Int, scale: Float) : DocumentConfig.Page.ReadScoreQuad? {
            // With bars numbered 12 to 15, scoreBarIndex 14 maps to bars[2], and 16 falls outside
            // the range and returns null.
            if (bars.isNotEmpty() && scoreBarIndex in firstBar..lastBar) {
                val bar = bars[scoreBarIndex - firstBar]
                val leftBarline = bar.leftBarline
                val rightBarline = bar.rightBarline
                // Each top corner is its barline's base moved up by the barline's height, since y
                // grows downward on a Canvas; for example, base (100, 300) with height 80 gives a
                // top corner of (100, 220).
                val quad = DocumentConfig.Page.ReadScoreQuad(
                    topLeft = PointF(
                        leftBarline.base.x, leftBarline.base.y - leftBarline.height
                    ),
                    topRight = PointF(
                        rightBarline.base.x, rightBarline.base.y - rightBarline.height
                    ),
                    bottomLeft = PointF(leftBarline.base.x, leftBarline.base.y),
                    bottomRight = PointF(rightBarline.base.x, rightBarline.base.y),
                )
                // The same scale factor is applied to all four corners, so the quad keeps its
                // shape and only its size changes.
                return DocumentConfig.Page.ReadScoreQuad(
                    topLeft = quad.topLeft.scale(scale),
                    topRight = quad.topRight.scale(scale),
                    bottomLeft = quad.bottomLeft.scale(scale),
                    bottomRight = quad.bottomRight.scale(scale),
                )
            }
            return null
        }
    }

    /**
     * Converts the dp sizes used for the cursor width and the marker arms into pixels.
     */
    val unitScaler = DensityHelper(context)

    private val barFillPaint = Paint().apply {
        color = context.getColor(R.color.red_light)
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val outlinePaint = Paint().apply {
        color = context.getColorFromTheme(R.attr.colorSecondary)
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 10f
    }
    /**
     * Loop markers are stroked twice: first with this wide translucent white paint, then with the
     * narrower outlinePaint on top, which leaves a light edge around the coloured line.
     */
    private val loopPaint = Paint().apply {
        color = context.getColor(R.color.white)
        alpha = 100
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 15f
    }

    var firstLayout: ScoreLayoutInfo? = null
    var secondLayout: ScoreLayoutInfo? = null

    /**
     * Each of these setters calls invalidate, so assigning a value is enough to get the overlay
     * repainted.
     */
    var cursor: DocumentAwareMidiPlayer.ScoreBarLocation? = null
        set (value) {
            field = value
            invalidate()
        }

    var loop: DocumentAwareMidiPlayer.Loop? = null
        set (value) {
            field = value
            invalidate()
        }

    /**
     * When this is non-null, onDraw draws it in place of loop.
     */
    var prospectiveLoop: DocumentAwareMidiPlayer.Loop? = null
        set (value) {
            field = value
            invalidate()
        }

    /**
     * Holds the view's own size in pixels and stays null until the first onSizeChanged call.
     */
    private var pageSize: SizeF? = null

    /**
     * Clearing both loops goes through their setters, which also invalidate; requestLayout then
     * asks for a new measure pass.
     */
    fun setLayouts(firstLayout:ScoreLayoutInfo?, secondLayout:ScoreLayoutInfo?) {
        val setupMessage = "setup($firstLayout, $secondLayout)"
        this.firstLayout = firstLayout
        this.secondLayout = secondLayout
        this.loop = null
        this.prospectiveLoop = null
        invalidate()
        requestLayout()
    }

    /**
     * Picks the smaller of the two axis ratios so the whole page fits inside the view; for
     * example, a 1080x1920 view and a 2480x3508 page give 0.4355 and 0.5473, so the width ratio
     * 0.4355 is used.
     */
    fun getScale(barType: DocumentProcessResults.BarType): Float? {
        val scoreLayout = when (barType) {
            DocumentProcessResults.BarType.FULL -> firstLayout
            DocumentProcessResults.BarType.SINGLE_PAGE -> secondLayout
        } ?: return null
        val pageSize = pageSize ?: return null
        // Only an exact 0x0 size is rejected here, which avoids returning a zero scale before the
        // view has been laid out.
        if (pageSize != SizeF(0f,0f)) {
            return minOf(
                pageSize.width / scoreLayout.pageSize.width,
                pageSize.height / scoreLayout.pageSize.height
            )
        }
        return null
    }

    /**
     * Centres the scaled page on the free axis; in the 1080x1920 example, x is 0 and y is 960 -
     * 3508*0.4355/2, which is about 196.
     */
    fun getOffset(barType: DocumentProcessResults.BarType): PointF? {
        val scoreLayout = when(barType) {
            DocumentProcessResults.BarType.FULL -> firstLayout
            DocumentProcessResults.BarType.SINGLE_PAGE -> secondLayout
        } ?: return null
        val pageSize = pageSize ?: return null
        val scale = getScale(barType) ?: return null
        return PointF(
            pageSize.width / 2f - scoreLayout.pageSize.width * scale / 2f,
            pageSize.height / 2f - scoreLayout.pageSize.height * scale / 2f,
            )
    }

    @Suppress("SameParameterValue")
    private fun createLoopMarkerPath(scoreBarIndex:Int, isStart:Boolean, barType: DocumentProcessResults.BarType): Path? {
        val scoreLayout = when(barType) {
            DocumentProcessResults.BarType.FULL -> firstLayout
            DocumentProcessResults.BarType.SINGLE_PAGE -> secondLayout
        } ?: return null
        val scale = getScale(barType) ?: return null
        val quad = scoreLayout.getBarQuad(scoreBarIndex, scale) ?: return null
        val offset = getOffset(barType) ?: return null
        val maskLeftTop = scoreLayout.maskTopLeft.scale(scale)
        val scaledPoint = if (isStart) quad.topLeft to quad.bottomLeft
            else quad.topRight to quad.bottomRight
        val scaledMaskTopLeft = PointF(
            maskLeftTop.x + offset.x,
            maskLeftTop.y + offset.y)
        // The centre is the midpoint of the chosen barline, shifted into view coordinates; half
        // its top-to-bottom span gives the vertical half-length.
        val scaledX =
            (scaledPoint.first.x + scaledPoint.second.x) / 2 + scaledMaskTopLeft.x
        val scaledY =
            (scaledPoint.first.y + scaledPoint.second.y) / 2 + scaledMaskTopLeft.y
        val scaledHeight =
            scaledPoint.second.y - scaledPoint.first.y
        val height = scaledHeight / 2f
        // The arms reach maskOffset.x dp horizontally and overshoot the barline ends by
        // maskOffset.y dp vertically.
        val extent = unitScaler.dpToPx(maskOffset.x)
        val edgeLength = unitScaler.dpToPx(maskOffset.y)
        return Path().apply {
            // Start brackets open to the right, into the loop, and end brackets open to the left,
            // so together they enclose the looped bars.
            if (isStart) {
                moveTo( scaledX + extent, scaledY - height - edgeLength )
                lineTo( scaledX, scaledY - height )
                lineTo( scaledX, scaledY + height )
                lineTo( scaledX + extent, scaledY + height + edgeLength )
            }
            else {
                moveTo( scaledX - extent, scaledY - height - edgeLength )
                lineTo( scaledX, scaledY - height )
                lineTo( scaledX, scaledY + height )
                lineTo( scaledX - extent, scaledY + height + edgeLength )
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        var path: Path? = null
        val cursor = this.cursor
        if (cursor != null) {
            // Any missing piece makes the run block yield null, and the cursor is then silently
            // skipped for this frame.
            path = run {
                val scoreLayout = when (cursor.barInfoType) {
                    DocumentProcessResults.BarType.FULL -> firstLayout
                    DocumentProcessResults.BarType.SINGLE_PAGE -> secondLayout
                } ?: return@run null
                val scale = getScale(cursor.barInfoType) ?: return@run null
                val quad = scoreLayout.getBarQuad(cursor.scoreBarIndex, scale) ?: return@run null
                val offset = getOffset(cursor.barInfoType) ?: return@run null
                val maskTopLeft = scoreLayout.maskTopLeft.scale(scale)
                Path().apply {
                    val topLeft = quad.topLeft
                    val topRight = quad.topRight
                    val bottomLeft = quad.bottomLeft
                    val bottomRight = quad.bottomRight

                    // The scaled mask corner plus the centring offset turns the quad's
                    // page-relative points into view pixels.
                    val xOffset = maskTopLeft.x + offset.x
                    val yOffset = maskTopLeft.y + offset.y
                    // Cursor edges are interpolated along the bar's top and bottom edges
                    val cursorPositionInBar = cursor.positionInBar
                    // positionInBar is used as a fraction from the left barline (0) to the right
                    // barline (1); for example, with top corners at x 50 and 250, a position of
                    // 0.25 gives 100 before the offset is added.
                    val cursorTopLeft = PointF(
                        topLeft.x + xOffset + cursorPositionInBar * (topRight.x - topLeft.x),
                        topLeft.y + yOffset + cursorPositionInBar * (topRight.y - topLeft.y)
                    )
                    val cursorBottomLeft = PointF(
                        bottomLeft.x + xOffset + cursorPositionInBar * (bottomRight.x - bottomLeft.x),
                        bottomLeft.y + yOffset + cursorPositionInBar * (bottomRight.y - bottomLeft.y)
                    )
                    // Traces a closed strip 4dp wide, centred on the interpolated line, and
                    // returns to the first point to close it for the fill paint.
                    moveTo(
                        cursorTopLeft.x - unitScaler.dpToPx(2f),
                        cursorTopLeft.y)
                    lineTo(
                        cursorTopLeft.x + unitScaler.dpToPx(2f),
                        cursorTopLeft.y)
                    lineTo(
                        cursorBottomLeft.x + unitScaler.dpToPx(2f),
                        cursorBottomLeft.y)
                    lineTo(
                        cursorBottomLeft.x - unitScaler.dpToPx(2f),
                        cursorBottomLeft.y)
                    lineTo(
                        cursorTopLeft.x - unitScaler.dpToPx(2f),
                        cursorTopLeft.y)
                }
            }
        }
        if (path!=null)
            canvas.drawPath(path, barFillPaint)

        // The cursor is drawn before the loop markers, so the markers appear on top where the two
        // overlap.
        val loop = prospectiveLoop ?: this.loop
        if (loop!=null) {
            val startMarkerPath = createLoopMarkerPath(
                loop.loopStartScoreBarIndex,
                true, loop.barInfoType)
            if (startMarkerPath != null) {
                canvas.drawPath(startMarkerPath, loopPaint)
                canvas.drawPath(startMarkerPath, outlinePaint)
            }
            val endMarkerPath = createLoopMarkerPath(
                loop.loopEndScoreBarIndex,
                false, loop.barInfoType)
            if (endMarkerPath != null) {
                canvas.drawPath(endMarkerPath, loopPaint)
                canvas.drawPath(endMarkerPath, outlinePaint)
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only pageSize is updated here; the new size takes effect in scale and offset on the next
        // draw.
        pageSize = SizeF(measuredWidth.toFloat(), measuredHeight.toFloat())
    }

    companion object {
        val LOG_TAG = ScoreImageOverlay::class.simpleName
        /**
         * The x value is the length of a bracket's arms and the y value is how far the bracket
         * extends past the barline ends, both in dp.
         */
        private val maskOffset = PointF(6f, 6f)
    }
}

/*
 * Keeps a stack of CropOverlayView children, each holding one rectangular mask region inside a
 * shared constraint rectangle, and publishes their regions in child order as a StateFlow. Touch
 * events pass through onTouchEvent to a gesture detector. A press picks the child with a corner
 * within its touch radius, or else the child whose region contains the point. A scroll drags that
 * corner, or the whole region when no corner was picked, through dragCorner, and a single tap near
 * a mask removes that child. setConstraintRect must run once before addRegionView or any other
 * read of constraintRect. Every add, remove and bring-to-front republishes the region list.
 */
package com.renvodor.playscore.view.elements

import android.content.Context
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.GestureDetectorCompat
import androidx.core.view.children

import app.model.flow.PointFKt
import app.ui.crop.CropOverlayView
import app.ui.crop.CropOverlayView.Corner

import com.renvodor.playscore.model.roundToPixel
import com.renvodor.playscore.model.topLeftOf
import com.renvodor.playscore.model.topRightOf

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Squared distance avoids a square root, and callers compare it against touchRadiusSquared.
 */
private fun PointF.distanceSquared(other: PointF) = PointFKt.distanceSquared(this, other)

class MaskOverlayViewGroup(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    companion object {
        val TAG: String = MaskOverlayViewGroup::class.java.simpleName
    }

    // Order follows the child list, back first; bringChildToFront moves a child to the end of that
    // list, so the last entry is the topmost region.
    private val maskRegionsState = MutableStateFlow<List<Rect>>(emptyList())

    private var _constraintRect: Rect? = null

    // Throws until setConstraintRect has been called.
    val constraintRect: Rect
        get() = _constraintRect
            ?: throw IllegalStateException("`constraintRect` was not set before use.")

    private val maskRegionsFlow = maskRegionsState.asStateFlow()

    // Throws ClassCastException if any child is not a CropOverlayView, so only that type may ever
    // be added.
    private val maskOverlayChildren: List<CropOverlayView>
        get() {
            val list = children.toList()
            if (!list.all { it is CropOverlayView }) {
                throw ClassCastException("Not all elements were of the given type.")
            }
            @Suppress("UNCHECKED_CAST")
            return list as List<CropOverlayView>
        }

    private val gestureDetector = GestureDetectorCompat(context, object :
        GestureDetector.SimpleOnGestureListener() {
        // First looks for children whose nearest corner lies strictly within touchRadiusSquared,
        // pairing each with that corner. Only if none qualifies does it look for children whose
        // region contains the point, paired with a null corner. The first match in back-to-front
        // child order wins, and the result is null when neither search finds one.
        private fun findRegionAt(point: PointF): Pair<CropOverlayView, Corner?>? {
            return maskOverlayChildren
                .mapNotNull { regionOverlay ->
                    val regionOverlayToRootOffset = PointF(regionOverlay.constraintRect.topLeftOf())
                    val pointRelative = PointF(point.x, point.y).run {
                        offset(-regionOverlayToRootOffset.x, -regionOverlayToRootOffset.y)
                        this
                    }

                    // The map always has four entries, so minByOrNull never yields null here.
                    mapOf(
                        Corner.TopLeft to pointRelative.distanceSquared(
                            PointF(regionOverlay.maskRegion.topLeftOf())
                        ),
                        Corner.TopRight to pointRelative.distanceSquared(
                            PointF(regionOverlay.maskRegion.topRightOf())
                        ),
                        Corner.BottomLeft to pointRelative.distanceSquared(
                            PointF(Point(regionOverlay.maskRegion.left, regionOverlay.maskRegion.bottom))
                        ),
                        Corner.BottomRight to pointRelative.distanceSquared(
                            PointF(Point(regionOverlay.maskRegion.right, regionOverlay.maskRegion.bottom))
                        )
                    ).minByOrNull { it.value }!!
                        .takeIf { it.value < regionOverlay.touchRadiusSquared }
                        ?.key
                        .let { corner ->
                            corner?.let { regionOverlay to corner }
                        }
                }
                .ifEmpty {
                    // Reached only when no corner was close enough; the null corner it yields
                    // means the whole region is the drag target.
                    maskOverlayChildren
                        .mapNotNull { regionOverlay ->
                            val rect = RectF(regionOverlay.maskRegion)
                            val regionOverlayToRootOffset =
                                PointF(regionOverlay.constraintRect.topLeftOf())
                            val pointRelative = PointF(point.x, point.y).run {
                                offset(-regionOverlayToRootOffset.x, -regionOverlayToRootOffset.y)
                                this
                            }

                            return@mapNotNull if (rect.contains(
                                    pointRelative.x,
                                    pointRelative.y
                                )
                            ) {
                                regionOverlay to null
                            } else {
                                null
                            }
                        }
                }.firstOrNull()
        }

        // If this returns false and super also declines, Android sends no more events of this
        // gesture here, so presses far from every mask are left to other views.
        override fun onDown(e: MotionEvent): Boolean {
            val point = PointF(e.x, e.y)
            val regionOverlayCornerPair: Pair<CropOverlayView, Corner?>? = findRegionAt(point)
            regionOverlayCornerPair?.first?.let { regionOverlay ->
                bringChildToFront(regionOverlay)
            } ?: run {
                // A press that hits no region is still claimed when some child reports the point
                // as near its mask.
                if (!maskOverlayChildren.any { it.isNearMask(point) }) {
                    return false
                }
            }
            return true
        }

        // e1 is the gesture's down event, so a and b are the absolute start and current points
        // rather than the per-step distances.
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {
            val a = PointF(e1.x, e1.y)
            val b = PointF(e2.x, e2.y)

            // The target is chosen at the first scroll of a gesture and kept until onTouchEvent
            // clears it on up or cancel, so the drag stays on one region even if another passes
            // under the finger.
            val (regionOverlay, corner) = dragTarget
                ?: findRegionAt(a)?.also {
                    dragTarget = it
                    val regionOverlay = it.first
                    bringChildToFront(regionOverlay)
                    // Stores the region as it was at drag start on the child, alongside the start
                    // point a that every dragCorner call receives.
                    regionOverlay.maskRegionAtStartOfDrag = regionOverlay.maskRegion
                }
                ?: return false

            bringChildToFront(regionOverlay)
            regionOverlay.dragCorner(corner, a, b)
            return true
        }

        // performClick runs before the child is removed, so its click listeners still see it
        // attached; removeView then republishes the list.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val point = PointF(e.x, e.y)
            val regionOverlay: CropOverlayView? =
                maskOverlayChildren.find { maskOverlay -> maskOverlay.isNearMask(point) }

            if (regionOverlay != null) {
                bringChildToFront(regionOverlay)
                regionOverlay.performClick()
                (regionOverlay.parent as MaskOverlayViewGroup).removeView(regionOverlay)
                return true
            }
            return false
        }
    })

    // Null between gestures; set by onScroll and cleared on ACTION_UP or ACTION_CANCEL.
    private var dragTarget: Pair<CropOverlayView, Corner?>? = null

    // Returns true and adds a new overlay when no child has exactly this region; otherwise it
    // brings the matching child to front and returns false. Both rects are copied before being
    // handed to the child. Throws if constraintRect is unset, including through the default
    // argument.
    fun addRegionView(region: Rect = getDefaultRegion()): Boolean {
        // The values are unused; evaluating them still requires constraintRect to be set.
        "CC3: constraintRect: " + constraintRect
        "CC3: defaultRegion: " + getDefaultRegion()
        return (children.find { maskOverlay -> (maskOverlay as CropOverlayView).maskRegion == region }
            ?.also {
                bringChildToFront(it)
            } == null)
            .also { addNewMaskRegion ->
                if (addNewMaskRegion) {
                    addView(
                        CropOverlayView(
                            context,
                            Rect(constraintRect),
                            Rect(region)
                        )
                    )
                }
            }

    }

    // Routes to the overload with explicit params, so each child fills the group, then republishes
    // the regions.
    override fun addView(child: View) {
        addView(child, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        updateMaskRegions()
    }

    override fun bringChildToFront(child: View) {
        super.bringChildToFront(child)
        updateMaskRegions()
    }

    override fun removeView(view: View) {
        super.removeView(view)
        updateMaskRegions()
    }

    private fun updateMaskRegions() {
        // List equality compares the Rects element by element, so StateFlow drops an update whose
        // regions and order are unchanged.
        maskRegionsState.value = children.map { (it as CropOverlayView).maskRegion }.toList()
    }

    // A second call throws, so the constraint cannot change under existing children, each of which
    // was given its own copy.
    fun setConstraintRect(value: Rect) {
        if (_constraintRect != null) {
            throw IllegalStateException("`constraintRect` may only be set once.")
        }

        _constraintRect = value
    }

    val maskRegions: StateFlow<List<Rect>>
        get() = maskRegionsFlow

    // Clears the drag target and republishes before forwarding, so the flow carries each region's
    // final state once the finger lifts.
    override fun onTouchEvent(e: MotionEvent): Boolean {
        val isGestureFinishOrCancel = listOf(
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP
        ).contains(e.actionMasked)

        if (isGestureFinishOrCancel) {
            dragTarget = null
            updateMaskRegions()
        }
        return gestureDetector.onTouchEvent(e) || super.onTouchEvent(e)
    }

    // Returns the middle fifth of the constraint on each axis, relative to its origin; for
    // example, width 500 and height 1000 give (200, 400, 300, 600).
    private fun getDefaultRegion(): Rect {
        val widthScaled3_5 = constraintRect.width() * 3 / 5f
        val widthScaled2_5 = constraintRect.width() * 2 / 5f
        val heightScaled3_5 = constraintRect.height() * 3 / 5f
        val heightScaled2_5 = constraintRect.height() * 2 / 5f

        return Rect(
            widthScaled2_5.roundToPixel(),
            heightScaled2_5.roundToPixel(),
            widthScaled3_5.roundToPixel(),
            heightScaled3_5.roundToPixel()
        )
    }

}

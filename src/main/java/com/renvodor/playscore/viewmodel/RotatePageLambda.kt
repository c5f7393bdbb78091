/*
 * Turns one page by a step of Rotation. The page at pageIndex has its stored angle snapped to R0,
 * R90, R180 or R270, the given rotation is added, and the result is stored in radians, while every
 * other page is kept as is.
 */
package com.renvodor.playscore.viewmodel

import app.gesture.Rotation
import app.gesture.Rotation.Companion.isNearAngle
import com.renvodor.playscore.model.database.DocumentConfig

/**
 * A pageIndex outside the list leaves all pages unchanged.
 */
class RotatePageLambda(private val pageIndex: Int, private val rotation: Rotation) : (DocumentConfig) -> DocumentConfig {
    override fun invoke(it: DocumentConfig): DocumentConfig = it.copy(
        pages = it.pages.mapIndexed { index, page ->
            if (index != pageIndex) {
                page
            } else {
                // Snap the stored angle to a quarter turn; any other angle counts as R0
                var baseRotation = Rotation.R0
                val rotateAngle = page.rotateAngle ?: 0.0f

                // The double modulo maps negative angles into the range 0 to 2π: −π/2 becomes
                // 3π/2, which snaps to R270.
                val normalRotation = (rotateAngle % 6.2831855f + 6.2831855f) % 6.2831855f
                if (!normalRotation.isNearAngle(0.0) && !normalRotation.isNearAngle(6.283185307179586))
                {
                    if (normalRotation.isNearAngle(1.5707963267948966))
                        baseRotation = Rotation.R90
                    else if (normalRotation.isNearAngle(Math.PI))
                        baseRotation = Rotation.R180
                    else if (normalRotation.isNearAngle(4.71238898038469))
                        baseRotation = Rotation.R270
                }
                page.withRotateAngle((baseRotation + rotation).radians)
            }
        }
    )
}

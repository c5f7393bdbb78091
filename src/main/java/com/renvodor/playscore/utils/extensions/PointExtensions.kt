/*
 * Classifies a point by coordinate signs, with non-negative y mapped to bottom as in screen
 * coordinates.
 */
package com.renvodor.playscore.utils.extensions

import android.graphics.Point

val Point.quadrant: Quadrant
    get() = when {
        // Zero counts with the positive side, so (0, 0) is BOTTOM_RIGHT.
        x >= 0 -> when {
            y >= 0 -> Quadrant.BOTTOM_RIGHT
            else -> Quadrant.TOP_RIGHT
        }
        else -> when {
            y >= 0 -> Quadrant.BOTTOM_LEFT
            else -> Quadrant.TOP_LEFT
        }
    }

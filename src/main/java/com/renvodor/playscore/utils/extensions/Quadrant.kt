/*
 * The four sign regions that Point.quadrant assigns a point to.
 */
package com.renvodor.playscore.utils.extensions

enum class Quadrant {
    BOTTOM_RIGHT,
    BOTTOM_LEFT,
    TOP_LEFT,
    TOP_RIGHT
}

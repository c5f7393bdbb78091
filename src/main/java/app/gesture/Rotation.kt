/*
 * Models quarter-turn orientations with matching radian and degree values, composes two of them by
 * degree arithmetic, and tests whether a radian value falls within an eighth turn of a target
 * angle.
 */
package app.gesture

import kotlin.math.PI

enum class Rotation(val radians: Float, val degrees: Int) {
    R0(0f, 0),
    R90(PI.toFloat() / 2f, 90),
    R180(PI.toFloat(), 180),
    R270((PI / 2f * 3f).toFloat(), 270),
    ;

    operator fun plus(other: Rotation): Rotation {
        // Degrees are summed and wrapped into 0..359, so R270 + R180 gives 450 mod 360 = 90, which
        // maps to R90.
        val degrees = (degrees + other.degrees).mod(360)
        return when (degrees) {
            0 -> R0
            90 -> R90
            180 -> R180
            270 -> R270
            else -> null
        }!!
    }

    companion object {
        fun Float.isNearAngle(angle: Double): Boolean {
            // Strict bounds: for angle PI/2 only values strictly between PI/4 and 3PI/4 match, so
            // a value exactly halfway between two quarter turns matches neither.
            return angle - Math.PI / 4 < this && this < angle + Math.PI / 4
        }
    }
}

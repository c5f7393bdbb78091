/*
 * Return new shifted or scaled points, leaving the receiver unchanged.
 */
package com.renvodor.playscore.utils.extensions

import android.graphics.PointF

fun PointF.translate(dx: Float, dy: Float) = PointF(
    x + dx,
    y + dy
)

fun PointF.scale(factor: Float) = PointF(
    x * factor,
    y * factor
)

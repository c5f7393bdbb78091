package com.renvodor.playscore.view

import app.gesture.Rotation
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal class RotationChangeHandler(private val holder: DocumentFragment.PageViewHolder, private val adapter: DocumentFragment.PageAdapter) : (Float) -> Unit {
    override operator fun invoke(radians: Float) {
        val angle = radians
        // Snaps the display to the nearest quarter turn; for example, 1.7 / 1.5708 ≈ 1.08 rounds
        // to 1, giving 90°.
        val quarterTurns = (angle / (Math.PI.toFloat() * 0.5F)).roundToInt()
        holder.pageImage.setRotationUnderlying(90F * quarterTurns)
        val unrotated = Rotation.R0
        // Wraps into [0, 2π) even for negative input; for example, -π/2 becomes 3π/2.
        val angle2 = (angle % (2F * Math.PI.toFloat()) + 2F * Math.PI.toFloat()) % (2F * Math.PI.toFloat())
        val quarterTurns2 = when {
            Rotation.isNearAngle(angle2, 0.0) || Rotation.isNearAngle(angle2, 2F * Math.PI) -> Rotation.R0
            Rotation.isNearAngle(angle2, 0.5F * Math.PI) -> Rotation.R90
            Rotation.isNearAngle(angle2, Math.PI) -> Rotation.R180
            Rotation.isNearAngle(angle2, 1.5F * Math.PI) -> Rotation.R270
            else -> unrotated
        }
        // Saves only when the angle lands near 90°, 180° or 270°. The raw angle is passed, not the
        // wrapped one.
        if (quarterTurns2 != unrotated) {
            val instanceKey = adapter.document().documentId
            // pageIndex must already be set when a rotation arrives.
            val docPageIndex = holder.pageIndex!!
            adapter.coroutineScope.launch {
                documentPageCoroutine(
                    instanceKey,
                    docPageIndex,
                    angle
                )
            }
        }
    }
}

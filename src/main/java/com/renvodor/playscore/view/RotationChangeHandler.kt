/*
 * Handles a rotation angle in radians, ignoring null. The page image snaps to the nearest multiple
 * of 90 degrees. When the wrapped angle is near 90, 180 or 270 degrees, documentPageCoroutine is
 * launched on the adapter's scope with the raw angle, not the wrapped one.
 */
package com.renvodor.playscore.view

import app.gesture.Rotation
import app.gesture.Rotation.Companion.isNearAngle
import app.ui.tasks.documentPageCoroutine
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

internal class RotationChangeHandler(private val holder: DocumentFragment.PageViewHolder, private val adapter: DocumentFragment.PageAdapter) : (Float?) -> Unit {
    override operator fun invoke(radians: Float?) {
        val angle = radians ?: return
        // Rounds to the nearest quarter turn: 1.7 rad / 1.5708 ≈ 1.08 rounds to 1, giving 90
        // degrees, and -2.5 rad gives -1.59, which rounds to -2, giving -180 degrees.
        val quarterTurns = (angle / (Math.PI.toFloat() * 0.5F)).roundToInt()
        holder.imageView.rotationUnderlying = 90F * quarterTurns
        // Maps any angle, negative ones included, into [0, 2π): -π/2 has a remainder of -π/2,
        // adding 2π gives 3π/2, and the final remainder keeps 3π/2.
        val wrappedAngle = (angle % (2F * Math.PI.toFloat()) + 2F * Math.PI.toFloat()) % (2F * Math.PI.toFloat())
        val rotation = when {
            wrappedAngle.isNearAngle(0.0) || wrappedAngle.isNearAngle(2F * Math.PI) -> Rotation.R0
            wrappedAngle.isNearAngle(0.5F * Math.PI) -> Rotation.R90
            wrappedAngle.isNearAngle(Math.PI) -> Rotation.R180
            wrappedAngle.isNearAngle(1.5F * Math.PI) -> Rotation.R270
            else -> Rotation.R0
        }
        // Angles near zero or a full turn, and angles not near any quarter turn, fall to R0 and
        // launch nothing.
        if (rotation != Rotation.R0) {
            // Both the adapter's document model and the holder's page number must be set here, or
            // the !! throws.
            val documentId = adapter.documentModel!!.documentId
            val docPageIndex = holder.pageNumber!!
            adapter.coroutineScope.launch {
                documentPageCoroutine(
                    adapter,
                    documentId,
                    docPageIndex,
                    angle
                )
            }
        }
    }
}

/*
 * Snaps a gesture angle in radians to the nearest quarter turn and asks the adapter's activity
 * view model to rotate that page. Kotlin's % keeps the sign of the dividend, so the angle is
 * wrapped twice to fall within 0 to 2π. For example, -π/2 becomes 3π/2 and gives R270.
 */
package app.ui.tasks

import app.gesture.Rotation
import app.gesture.Rotation.Companion.isNearAngle
import com.renvodor.playscore.view.DocumentFragment.PageAdapter

suspend inline fun documentPageCoroutine(adapter: PageAdapter, docId: String, pIndx: Int, angle: Float) {

                // Snap the angle to the nearest quarter turn
                var rotation = Rotation.R0
                val normalizedDegrees: Float = (angle % (2*Math.PI.toFloat()) + (2*Math.PI.toFloat())) % (2*Math.PI.toFloat())
                // A value just under 2π is still a full turn, so it maps to R0 as well.
                if (normalizedDegrees.isNearAngle(0.0) || normalizedDegrees.isNearAngle((2*Math.PI))) {
                    rotation = Rotation.R0;
                } else if (normalizedDegrees.isNearAngle((Math.PI/2))) {
                    rotation = Rotation.R90;
                } else if (normalizedDegrees.isNearAngle(Math.PI)) {
                    rotation = Rotation.R180;
                } else if (normalizedDegrees.isNearAngle((3*Math.PI/2))) {
                    rotation = Rotation.R270;
                }

        adapter.activityViewModel.rotatePage(docId, pIndx, rotation)

}

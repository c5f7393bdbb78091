/*
 * Snaps a gesture angle to a quarter turn using the same wrapping as documentPageCoroutine, but
 * calls Rotation.isNearAngle in its static form. It then sends the page's new orientation to the
 * main model as a SetPageOrientation command through reorderPages.
 */
package app.ui.tasks

import app.gesture.Rotation
import app.pages.SetPageOrientation
import com.renvodor.playscore.view.ChoosePagesFragment

suspend inline fun pageRotationCoroutine(angle:Float, fragment: ChoosePagesFragment, pageId: String) {

                // Snap the angle to the nearest quarter turn
                var rotation = Rotation.R0
                // For example, 5π/2 wraps to π/2 and gives R90.
                val normalizedDegrees: Float = (angle % (2*Math.PI.toFloat()) + (2*Math.PI.toFloat())) % (2*Math.PI.toFloat())
                // An angle near no quarter turn keeps the default R0.
                if (Rotation.isNearAngle(normalizedDegrees, 0.0) || Rotation.isNearAngle(normalizedDegrees, (2*Math.PI))) {
                    rotation = Rotation.R0;
                } else if (Rotation.isNearAngle(normalizedDegrees, (Math.PI/2))) {
                    rotation = Rotation.R90;
                } else if (Rotation.isNearAngle(normalizedDegrees, Math.PI)) {
                    rotation = Rotation.R180;
                } else if (Rotation.isNearAngle(normalizedDegrees, (3*Math.PI/2))) {
                    rotation = Rotation.R270;
                }

        val model = ChoosePagesFragment.obtainMainModel(fragment)

        // The orientation change goes through the same reorderPages entry point as page
        // reordering.
        model.reorderPages(SetPageOrientation(pageId, rotation))

}

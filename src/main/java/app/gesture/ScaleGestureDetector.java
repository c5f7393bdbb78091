/*
 * Turns two-finger motion into a cumulative pinch scale for TwoFingerGestureDetector.
 * createStateData records the starting pointer distance, a factor of 1.0, and a focus point at the
 * midpoint of the two view-relative points. Each next call multiplies the factor by the ratio of
 * the new distance to the previous one. The gesture starts once the factor leaves the band
 * [1/1.01, 1.01], and output reports the factor with the unchanged focus point.
 */
package app.gesture;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.PointF;
import android.view.View;

import app.gesture.GestureState.GestureListener;

public final class ScaleGestureDetector extends TwoFingerGestureDetector<ScaleGestureDetector.ScaleOutput> {

    /**
     * Value emitted to the listener. Equality uses Float.compare for the factor and PointF
     * equality for the focus.
     */
    public static final class ScaleOutput {
        public final float scaleFactor;
        public final PointF focusPoint;

        public ScaleOutput(float scaleFactor, PointF focusPoint) {
            this.scaleFactor = scaleFactor;
            this.focusPoint = focusPoint;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ScaleOutput)) {
                return false;
            }
            ScaleOutput other = (ScaleOutput) obj;
            if (Float.compare(scaleFactor, other.scaleFactor) != 0) {
                return false;
            }
            if (!Intrinsics.areEqual(focusPoint, other.focusPoint)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return focusPoint.hashCode() + ((Float.floatToIntBits(scaleFactor) + 0) * 31);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Output(scaleFactor=");
            sb.append(scaleFactor).append(", focusPoint=").append(focusPoint).append(')');
            return sb.toString();
        }
    }

    /**
     * Immutable: each event yields a new state carrying the latest distance, the product so far
     * and the same focus point.
     */
    public static final class ScaleState extends app.gesture.TwoFingerGestureDetector.GestureStateData {
        public final PointF focusPoint;
        public final float lastDistance;
        public final float scaleFactor;

        public ScaleState(float lastDistance, float scaleFactor, PointF focusPoint) {
            this.lastDistance = lastDistance;
            this.scaleFactor = scaleFactor;
            this.focusPoint = focusPoint;
        }

        @Override
        public boolean enter() {
            // 0.990099... is 1/1.01, so growing or shrinking by the same 1% ratio starts the
            // gesture.
            return scaleFactor > 1.01 || scaleFactor < 0.9900990099009901;
        }

        @Override
        public Object getOutput() {
            return new ScaleOutput(scaleFactor, focusPoint);
        }

        @Override
        public app.gesture.TwoFingerGestureDetector.GestureStateData next(
                PointF point1,
                PointF point2,
                PointF point1RelativeToView,
                PointF point2RelativeToView,
                boolean resetBaseline
        ) {
            PointF pointF = new PointF(point1.x, point1.y);
            pointF.offset(-point2.x, -point2.y);
            float length = pointF.length();
            // Updates only the reference distance, so the change across a reset does not alter the
            // factor.
            if (resetBaseline) {
                return new ScaleState(length, scaleFactor, focusPoint);
            }
            // Scale factors multiply, so the product equals current distance over starting
            // distance when there are no resets. For example, 100 to 120 gives 1.2, then 120 to 90
            // gives 1.2 × 0.75 = 0.9. A lastDistance of 0 makes the ratio Infinity or NaN.
            float scale = length / lastDistance;
            float delta = scaleFactor * scale;

            // Recomputes the same point1-to-point2 distance as length above, which becomes the
            // next event's reference.
            PointF pointF2 = new PointF(point1.x, point1.y);
            pointF2.offset(-point2.x, -point2.y);
            // The focus point stays the one set at gesture start. It does not follow the fingers.
            return new ScaleState(pointF2.length(), delta, focusPoint);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof ScaleState)) {
                return false;
            }
            ScaleState other = (ScaleState) obj;
            if (Float.compare(lastDistance, other.lastDistance) != 0) {
                return false;
            }
            if (Float.compare(scaleFactor, other.scaleFactor) != 0) {
                return false;
            }
            if (!Intrinsics.areEqual(focusPoint, other.focusPoint)) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Folds lastDistance, scaleFactor and the focus point's hash with the multiplier 31.
            return focusPoint.hashCode() + ((Float.floatToIntBits(scaleFactor) + ((Float.floatToIntBits(lastDistance) + 0) * 31)) * 31);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("StateData(lastDistance=");
            sb.append(lastDistance).append(", scaleFactor=").append(scaleFactor).append(", focusPoint=").append(focusPoint).append(')');
            return sb.toString();
        }
    }

    public ScaleGestureDetector(View view, GestureListener<ScaleOutput> listener) {
        super(view, listener);
    }

    @Override
    public app.gesture.TwoFingerGestureDetector.GestureStateData createStateData(
            PointF point1,
            PointF point2,
            PointF point1RelativeToView,
            PointF point2RelativeToView
    ) {
        PointF pointF = new PointF(point1.x, point1.y);
        pointF.offset(-point2.x, -point2.y);
        float length = pointF.length();
        // Midpoint of the view-relative points. For example, (10, 40) and (30, 60) give (20, 50).
        float f2 = 2;
        return new ScaleState(
                length,
                1.0f,
                new PointF(
                        (point1RelativeToView.x + point2RelativeToView.x) / f2,
                        (point1RelativeToView.y + point2RelativeToView.y) / f2
                )
        );
    }
}

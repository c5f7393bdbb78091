/*
 * Turns two-finger motion into an accumulated rotation angle for TwoFingerGestureDetector.
 * createStateData takes the baseline angle of the vector from point1 to point2, with a total of 0.
 * Each next call adds the wrapped change in that angle to the total. The gesture starts once the
 * total exceeds 0.01 radians in either direction, and output reports the total.
 */
package app.gesture;

import kotlin.jvm.internal.Intrinsics;
import android.graphics.PointF;
import android.view.View;

import app.gesture.GestureState.GestureListener;

public final class RotationGestureDetector extends TwoFingerGestureDetector<RotationGestureDetector.RotationOutput> {

    public interface RotationListener extends GestureListener<app.gesture.RotationGestureDetector.RotationOutput> {
    }

    public static final class RotationOutput {
        public final float totalAngleRadians;

        public RotationOutput(float totalAngle) {
            totalAngleRadians = totalAngle;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (!(obj instanceof RotationOutput))
                return false;
            RotationOutput output = (RotationOutput) obj;
            if (Float.compare(totalAngleRadians, output.totalAngleRadians) != 0)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            return Float.floatToIntBits(totalAngleRadians);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Output(totalAngleRadians=");
            sb.append(totalAngleRadians);
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Immutable: each event returns a new state with the angle just seen and the running total.
     */
    public static final class RotationState extends app.gesture.TwoFingerGestureDetector.GestureStateData {
        public final float lastAngleRadians;
        public final float totalAngleRadians;

        public RotationState(float lastAngleRadians, float totalAngleRadians) {
            this.lastAngleRadians = lastAngleRadians;
            this.totalAngleRadians = totalAngleRadians;
        }

        @Override
        public boolean enter() {
            // 0.01 radians is about 0.57 degrees of net rotation in either direction.
            return totalAngleRadians > 0.01f || totalAngleRadians < -0.01f;
        }

        @Override
        public Object getOutput() {
            return new RotationOutput(totalAngleRadians);
        }

        @Override
        public app.gesture.TwoFingerGestureDetector.GestureStateData next(
                PointF point1,
                PointF point2,
                PointF point1RelativeToView,
                PointF point2RelativeToView,
                boolean resetBaseline
        ) {
            float pi = 3.1415927f;
            // atan2 returns values in (-pi, pi], so crossing the negative x-axis jumps by about
            // 2pi. The wrap below undoes that jump.
            float curAngle = (float) Math.atan2(
                    (double) (point2.y - point1.y),
                    (double) (point2.x - point1.x)
            );

            // Moves the baseline without adding a delta, so a pointer jump during a reset does not
            // count as rotation.
            if (resetBaseline) {
                return new RotationState(curAngle, totalAngleRadians);
            }
            // Angle change since the last event, wrapped into [-pi, pi)
            float delta = ((((curAngle - lastAngleRadians) + pi) % 6.2831855f) + 6.2831855f) % 6.2831855f - pi;
            // Java % keeps the sign of the dividend, so 2pi is added and % applied again to land
            // in range. For example, last 3.0 and current -3.0 give a raw difference of -6.0.
            // Adding pi gives -2.858, the first % leaves -2.858, adding 2pi gives 3.425, the
            // second % leaves 3.425, and subtracting pi gives 0.283 radians instead of -6.0.
            return new RotationState(curAngle, totalAngleRadians + delta);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof RotationState)) {
                return false;
            }
            RotationState rotationState = (RotationState) obj;
            if (Float.compare(lastAngleRadians, rotationState.lastAngleRadians) != 0) {
                return false;
            }
            if (Float.compare(totalAngleRadians, rotationState.totalAngleRadians) != 0) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Combines both angle fields with the usual 31 multiplier, consistent with the
            // Float.compare-based equals.
            return Float.floatToIntBits(totalAngleRadians) + ((Float.floatToIntBits(lastAngleRadians) + 0) * 31);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("StateData(lastAngleRadians=");
            sb.append(lastAngleRadians).append(", totalAngleRadians=").append(totalAngleRadians).append(')');
            return sb.toString();
        }
    }

    public RotationGestureDetector(View view, RotationListener rotationListener) {
        super(view, rotationListener);
    }

    @Override
    public app.gesture.TwoFingerGestureDetector.GestureStateData createStateData(
            PointF point1,
            PointF point2,
            PointF point1RelativeToView,
            PointF point2RelativeToView
    ) {
        // The total starts at 0, so enter() stays false until rotation accumulates.
        return new RotationState(
                (float) Math.atan2(
                        (double) (point2.y - point1.y),
                        (double) (point2.x - point1.x)
                ),
                0.0f
        );
    }
}

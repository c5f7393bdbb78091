/*
 * Static helpers over PointF that return new values and never modify their arguments.
 */
package app.model.flow;

import android.graphics.PointF;

import kotlin.jvm.internal.Intrinsics;

public final class PointFKt
{
    public static final PointF scale(final PointF $receiver, final float scale)
    {
        Intrinsics.checkNotNullParameter($receiver, "<this>");
        // A new point is returned; scale 0.5 maps (4, 6) to (2, 3).
        return new PointF($receiver.x * scale, $receiver.y * scale);
    }

    public static final float distanceSquared(final PointF $receiver, final PointF other)
    {
        Intrinsics.checkNotNullParameter($receiver, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");

        final float dx = $receiver.x - other.x;
        final float dy = $receiver.y - other.y;

        // No square root; (0, 0) to (3, 4) gives 25, so compare against a squared threshold.
        return dx * dx + dy * dy;
    }
}

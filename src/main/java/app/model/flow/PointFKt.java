package app.model.flow;

import android.graphics.PointF;

import n.r.c.k_2;

public final class PointFKt
{
    /**
     * Returns a new point and leaves the receiver unchanged.
     */
    public static final PointF scale(final PointF $receiver, final float scale)
    {
        k_2.e($receiver, "<this>");
        return new PointF($receiver.x * scale, $receiver.y * scale);
    }

    /**
     * This skips the square root. For example, (0,0) to (3,4) gives 25, not 5.
     */
    public static final float distanceSquared(final PointF $receiver, final PointF other)
    {
        k_2.e($receiver, "<this>");
        k_2.e(other, "other");

        final float dx = $receiver.x - other.x;
        final float dy = $receiver.y - other.y;

        return dx * dx + dy * dy;
    }
}

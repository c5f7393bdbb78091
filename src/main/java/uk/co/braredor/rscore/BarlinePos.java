/*
 * Immutable record of a barline's placement, pairing an android.graphics.Point base with an
 * integer height.
 */
package uk.co.braredor.rscore;

import android.graphics.Point;

public class BarlinePos{
    public final Point base;
    public final int height;

    public BarlinePos(Point base, int height) {
        this.base = base;
        this.height = height;
    }
}

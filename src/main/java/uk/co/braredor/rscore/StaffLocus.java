/*
 * Wraps a list of points describing one staff's locus.
 */
package uk.co.braredor.rscore;

import android.graphics.Point;

import java.util.List;

public class StaffLocus{
    public final List<Point> points;

    public StaffLocus(List<Point> points) {
        this.points = points;
    }
}

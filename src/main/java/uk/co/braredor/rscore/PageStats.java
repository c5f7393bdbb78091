/*
 * Immutable per-page measurements: a staff gauge, staff-line thickness, a focus metric, and a list
 * of StaffLocus point sets for the page's staves.
 */
package uk.co.braredor.rscore;

import java.util.List;

public class PageStats{
    public final int staff_gauge;
    public final double staffline_thickness;

    public final int focus_metric;
    public final List<StaffLocus> stavesLoci;

    public PageStats(int staff_gauge, double staffline_thickness, int focus_metric, List<StaffLocus> stavesLoci) {
        this.staff_gauge = staff_gauge;
        this.staffline_thickness = staffline_thickness;
        this.focus_metric = focus_metric;

        // Stored by reference, not copied.
        this.stavesLoci =stavesLoci;
    }
}

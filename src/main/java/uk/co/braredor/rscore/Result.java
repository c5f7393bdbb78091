/*
 * Immutable outcome of a process call: per-bar information, a staff count, and an overall Status.
 */
package uk.co.braredor.rscore;

import java.util.List;

public class Result{
    public final List<BarInfo> barsInfo;
    public final int staffCount;
    public final Status status;

    public Result(List<BarInfo> barsInfo, int staffCount, Status status) {
        this.barsInfo = barsInfo;
        this.staffCount = staffCount;
        this.status = status;
    }
}

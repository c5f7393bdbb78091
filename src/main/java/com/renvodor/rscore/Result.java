/*
 * Holds a recognition outcome: bars, one StaffInfo per staff, status bits and an error code that
 * process treats as failure when nonzero.
 */
package com.renvodor.rscore;

import java.util.ArrayList;
import java.util.List;

public class Result {

    public final List<BarInfo> barsInfo;
    public final List<StaffInfo> stavesInfo;
    public final Status status;
    public final int error;

    public Result(final List<BarInfo> barsInfo, final List<StaffInfo> stavesInfo, final Status status, final int error) {
        this.barsInfo = barsInfo;
        this.stavesInfo = stavesInfo;
        this.status = status;
        this.error = error;
    }

    /**
     * Builds stavesNum diatonic staves, so 3 gives three StaffInfo(0); zero or a negative count
     * gives an empty list.
     */
    public Result(final List<BarInfo> barsInfo, final int stavesNum,  final Status status, final int error) {
        this.barsInfo = barsInfo;
        final ArrayList<StaffInfo> stavesList = new ArrayList<>();
        for (int i = 0; i < stavesNum; i ++)
            stavesList.add(new StaffInfo(StaffInfo.ClefType_diatonic));
        this.stavesInfo = stavesList;
        this.status = status;
        this.error = error;
    }
}

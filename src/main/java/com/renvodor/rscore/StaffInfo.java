/*
 * Records one staff's clef type as an int code from the ClefType constants.
 */
package com.renvodor.rscore;

public class StaffInfo {

    public final int clefType;

    public StaffInfo(final int clefType) {
        this.clefType = clefType;
    }

    /// for ClefType
    public static int ClefType_diatonic = 0;
    public static int ClefType_neutral = 1;
}

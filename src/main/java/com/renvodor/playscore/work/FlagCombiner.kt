package com.renvodor.playscore.work

/**
 * Adds the given flag bits to the value when the condition holds.
 */
object FlagCombiner : Function3<Int, Boolean, Int, Int> {
    /**
     * Example: max 0b0100, flag true, flagValue 0b0001 gives 0b0101. A false flag returns max
     * unchanged.
     */
    override fun invoke(max: Int, flag: Boolean, flagValue: Int): Int {
        return if (flag) max or flagValue else max
    }
}

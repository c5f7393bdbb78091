/*
 * Reads a tempo slider bound from integer resources: type 0 gives the maximum, type 1 the minimum,
 * and any other type throws IllegalStateException.
 */
package com.renvodor.playscore.view

import com.renvodor.playscore.R

class TempoSliderRangeProvider(private val type: Int, private val fragment: DocumentFragment) :
    () -> Int {
    override fun invoke(): Int {
        return when (type) {
            0 -> fragment.resources.getInteger(R.integer.tempo_slider_max_value)
            1 -> fragment.resources.getInteger(R.integer.tempo_slider_min_value)
            else -> throw IllegalStateException()
        }
    }
}

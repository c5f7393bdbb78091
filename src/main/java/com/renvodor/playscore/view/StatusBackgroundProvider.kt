/*
 * Sets a colour on the fragment's circle drawable according to a fixed type code and returns that
 * drawable.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.GradientDrawable
import com.renvodor.playscore.R
import com.renvodor.playscore.model.themeColor

class StatusBackgroundProvider(private val type: Int, private val fragment: DocumentFragment) :
    () -> GradientDrawable {
    override fun invoke(): GradientDrawable {
        // Type 0 uses the theme error colour, 1 black, 2 the theme good colour and 3 light grey;
        // any other type throws IllegalStateException.
        return when (type) {
            0 -> fragment.circleDrawable.apply { setColor(fragment.requireContext().themeColor(R.attr.colorError)) }
            1 -> fragment.circleDrawable.apply { setColor(fragment.requireContext().getColor(R.color.black)) }
            2 -> fragment.circleDrawable.apply { setColor(fragment.requireContext().themeColor(R.attr.colorGood)) }
            3 -> fragment.circleDrawable.apply { setColor(fragment.requireContext().getColor(R.color.grey_light)) }
            else -> throw IllegalStateException()
        }
    }
}

/*
 * Groups a reusable array and points so position math needs no allocation per draw.
 */
package com.renvodor.playscore.view.elements

import android.graphics.Point

class ViewLocationHolder {

    /**
     * Filled by getLocationInWindow as x at index 0 and y at index 1.
     */
    val location = IntArray(2)
    val origin = Point()
    val center = Point()
    val offset = Point()
}

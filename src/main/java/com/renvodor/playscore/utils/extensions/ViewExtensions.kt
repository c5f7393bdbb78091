/*
 * View helpers that read the on-screen position into a Point, keep image parameters in a view tag,
 * and run requestChange, which folds each request into state stored on the view and then applies
 * it.
 */
package com.renvodor.playscore.utils.extensions

import android.graphics.Point
import android.view.View

import com.renvodor.playscore.R

fun View.getLocationOnScreen(outputPoint: Point) {
    val location = intArrayOf(0, 0)
    getLocationOnScreen(location)
    outputPoint.set(location[0], location[1])
}

fun View.getLocationOnScreen() =
    Point().also(this::getLocationOnScreen)

fun View.getImageParams() =
    getTag(R.id.image_params)

fun View.setImageParams(params: Any?) =
    setTag(R.id.image_params, params)

fun <Request, State> View.requestChange(manager: ViewRequestsManager<Request, State>, request: Request) {
    val key = manager.key
    @Suppress("UNCHECKED_CAST")
    val previousState = (getTag(key) as? State) ?: manager.newState()
    val newState = manager.updateState(previousState, request)
    // The state is stored before it is applied, so the next request builds on it.
    setTag(key, newState)
    manager.applyChange(this, newState)
}

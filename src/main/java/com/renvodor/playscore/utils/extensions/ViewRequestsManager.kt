/*
 * Contract for requestChange: create the initial state, fold in requests, apply the state to a
 * view, and supply the tag key.
 */
package com.renvodor.playscore.utils.extensions

import android.view.View

abstract class ViewRequestsManager<Request, State> {
    abstract fun newState(): State
    abstract fun updateState(previousState: State, request: Request): State
    abstract fun applyChange(view: View, finalState: State)
    abstract val key: Int
}

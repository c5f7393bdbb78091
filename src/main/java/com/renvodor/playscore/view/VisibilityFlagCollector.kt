/*
 * Stores each emitted boolean in hintsEnabled. Unlike the other flag collectors, it does not
 * invalidate the options menu.
 */
package com.renvodor.playscore.view

import kotlinx.coroutines.flow.FlowCollector

class VisibilityFlagCollector(private val fragment: ChoosePagesFragment) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        fragment.hintsEnabled = value
    }
}

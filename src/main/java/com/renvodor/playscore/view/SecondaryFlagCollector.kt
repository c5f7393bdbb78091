/*
 * Copies each emitted boolean into undoEnabled and invalidates the options menu so the activity
 * rebuilds it.
 */
package com.renvodor.playscore.view

import kotlinx.coroutines.flow.FlowCollector

class SecondaryFlagCollector(private val fragment: ChoosePagesFragment) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        fragment.undoEnabled = value
        // requireActivity throws IllegalStateException if the fragment is not attached when a
        // value arrives.
        fragment.requireActivity().invalidateOptionsMenu()
    }
}

/*
 * Returns a fragment's arguments bundle on each call, throwing IllegalStateException when none are
 * set.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsProvider(private val fragment: Fragment) : () -> Bundle {
    override fun invoke(): Bundle {
        return fragment.arguments ?: error("Fragment ${fragment} has null arguments")
    }
}

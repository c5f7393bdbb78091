/*
 * Returns the fragment's activity on each call, throwing IllegalStateException when the fragment
 * is not attached.
 */
package com.renvodor.playscore.view

import android.app.Activity
import androidx.fragment.app.Fragment

class RequireActivityProvider(private val fragment: Fragment) : () -> Activity {
    override fun invoke(): Activity {
        val activity = fragment.requireActivity()
        return activity
    }
}

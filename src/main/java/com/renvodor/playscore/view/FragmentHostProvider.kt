/*
 * Wraps a fragment in a no-argument function that returns it.
 */
package com.renvodor.playscore.view

import androidx.fragment.app.Fragment

class FragmentHostProvider(private val fragment: Fragment) : () -> Fragment {
    override fun invoke(): Fragment = fragment
}

/*
 * Wraps a given Fragment as a function that returns it on every call.
 */
package com.renvodor.playscore.view

import androidx.fragment.app.Fragment

internal class MainFragmentProvider(private val myFragment: Fragment) : () -> Fragment {
    override fun invoke() = myFragment
}

/*
 * Returns the wrapped fragment unchanged each time the function is invoked.
 */
package com.renvodor.playscore.view

import androidx.fragment.app.Fragment

class FragmentProvider(private val fragment: Fragment) : () -> Fragment {

    override fun invoke(): Fragment = fragment
}

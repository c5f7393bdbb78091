/*
 * Supplies the fragment's host activity on each call through requireActivity, which throws when
 * the fragment is not attached.
 */
package com.renvodor.playscore.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

internal class RequireActivityProvider(private val myFragment: Fragment) : () -> FragmentActivity {
    override fun invoke(): FragmentActivity = myFragment.requireActivity()
}

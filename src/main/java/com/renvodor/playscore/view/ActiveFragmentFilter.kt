/*
 * Matches a weak reference that is either already cleared or points at this exact holder, compared
 * by identity rather than equality.
 */
package com.renvodor.playscore.view

import java.lang.ref.WeakReference
import java.util.function.Predicate

internal class ActiveFragmentFilter(private val holder: DocumentFragment.PageViewHolder) : Predicate<WeakReference<DocumentFragment.PageViewHolder>> {
    override fun test(reference: WeakReference<DocumentFragment.PageViewHolder>): Boolean {
        return reference.get() == null || reference.get() === holder
    }
}

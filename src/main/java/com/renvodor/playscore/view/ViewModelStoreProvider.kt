/*
 * Resolves a ViewModelStore on each call from an untyped source, with a type code choosing how to
 * read it.
 */
package com.renvodor.playscore.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(private val type: Int, private val source: Any) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return when (type) {
            // Type 0 expects a Fragment and returns its activity's store.
            0 -> {
                (source as Fragment)
                    .requireActivity()
                    .viewModelStore
            }
            // Type 1 expects a function that produces the owner; a source of the wrong kind throws
            // ClassCastException, and other codes throw IllegalStateException.
            1 -> {
                @Suppress("unchecked_cast")
                (source as (() -> ViewModelStoreOwner))
                    .invoke()
                    .viewModelStore
            }
            else -> throw IllegalStateException()
        }
    }
}

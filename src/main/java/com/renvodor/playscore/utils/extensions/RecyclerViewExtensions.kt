/*
 * Lazily yields the view holder of each child view currently laid out, cast to the caller's type.
 */
package com.renvodor.playscore.utils.extensions

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

@Suppress("UNCHECKED_CAST")
fun <T : RecyclerView.ViewHolder> RecyclerView.viewHolders(): Sequence<T> {
    return children
        .mapNotNull { child -> getChildViewHolder(child) as? T }
}

/*
 * Whenever items are inserted into the observed adapter, scrolls so that the first inserted item
 * sits at the list's start edge with zero offset.
 */
package com.renvodor.playscore.view

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

internal class ScrollToPositionObserver(private val manager: LinearLayoutManager) : RecyclerView.AdapterDataObserver() {
    override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
        this.manager.scrollToPositionWithOffset(positionStart, 0)
    }
}

/*
 * Turns each emitted document state into adapter rows, one Page per entry of pageOrder, keeping
 * the id, orientation and original position, and pushes them to the adapter.
 */
package com.renvodor.playscore.view

import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel
import kotlinx.coroutines.flow.FlowCollector

class PagesStateCollector(private val adapter: ChoosePagesFragment.PageAdapter)
    : FlowCollector<ChoosePagesFragmentViewModel.DocumentWithPageInfo> {

    override suspend fun emit(value: ChoosePagesFragmentViewModel.DocumentWithPageInfo) {
        val documentModel = value.documentModel
        val maximizedPage = value.maximizedPage
        // Pages map one-to-one in order; only the maximized page is selected.
        val items = value.pageOrder.map { page ->
            ChoosePagesFragment.Page(page.pageId, page.pageId == maximizedPage, page.orientation, page.originalPosition)
        }
        // The document model is assigned before submitList, so any binding started by the new list
        // already sees the new document.
        adapter.documentModel = documentModel
        adapter.submitList(items)
    }
}

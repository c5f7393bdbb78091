package com.renvodor.playscore.view

import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel
import kotlinx.coroutines.flow.FlowCollector

class PagesStateCollector(private val adapter: ChoosePagesFragment.PageAdapter)
    : FlowCollector<ChoosePagesFragmentViewModel.PagesState> {

    override suspend fun emit(value: ChoosePagesFragmentViewModel.PagesState) {
        val documentModel = value.documentModel
        val documentId = value.documentId
        // Pages map one-to-one in order; only the page whose id equals documentId is visible.
        val items = value.pages.map { page ->
            ChoosePagesFragment.PageItem(page.pageId, isVisible = page.pageId == documentId, page.rotation, page.displayedNumber)
        }
        // Set before submitList so rows bound from the new list see this model.
        adapter.documentModel = documentModel
        adapter.submitList(items)
    }
}

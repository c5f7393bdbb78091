/*
 * Feeds the main document list: two state flows hold the search filter and sort order, and each
 * change rebuilds both a paged document stream and a stream built from the matching document ids.
 * Both streams use flatMapLatest, so the work for a replaced filter or order is cancelled. Pages
 * are merged with repository progress before they reach the screen.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.model.document.DocumentCountFlow
import app.model.document.DocumentModelsTransform
import app.model.document.DocumentRepository
import app.model.document.FilterQuery
import com.renvodor.playscore.PlayScoreApplication
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

class MainFragmentViewModel(app: Application): AndroidViewModel(app) {

    private val repository = PlayScoreApplication.fromApplication(app).documentModelRepository

    val sortOrder = MutableStateFlow<DocumentRepository.SortOrder>(DocumentRepository.SortOrder.Newest)
    private val filterOption = MutableStateFlow(DocumentRepository.FilterOption(""))

    /**
     * A change to either input emits a new pair, and flatMapLatest stops collecting the old pager
     * before it builds a new one.
     */
    val documents = filterOption.combine(sortOrder, { s1, s2 -> Pair(s1, s2) }).flatMapLatest { pair ->
        val (filter, order) = pair
        flow {
            // Gives cachedIn a scope that lasts only as long as this inner collection.
            coroutineScope {
                // Paged documents for the current filter and order, cached until the filter or order changes
                val pages = Pager(config = defaultPagingConfig,
                    pagingSourceFactory = FilterQuery(filter, order, repository)
                ).flow.cachedIn(this)

                // The transform runs again when new pages or new progress arrive, so progress
                // updates refresh the list without reloading pages.
                emitAll(combine(pages, repository.progressFlow) { p, progress -> DocumentModelsTransform(progress, repository).transform(p) })
            }
        }
    }

    val filteredDocuments = filterOption.flatMapLatest { option ->
        DocumentCountFlow(repository.database.run {
            // An empty filter observes every id; any other filter is wrapped in percent signs, so
            // "bach" becomes "%bach%".
            if (option.filter == "")
                observeIds()
            else
                observeIdsFor("%${option.filter}%")
        }, repository)
    }

    fun setSearchFilter(opt: DocumentRepository.FilterOption) {
        filterOption.value = opt
    }

    fun setSortOrder(opt: DocumentRepository.SortOrder) {
        sortOrder.value = opt
    }

    override fun onCleared() {
        super.onCleared()
    }

    companion object {
        val simpleName: String? = MainFragmentViewModel::class.simpleName
        /**
         * Loads pages of 15 items and keeps at most 100 in memory; with placeholders on, items
         * that are dropped come back as nulls.
         */
        val defaultPagingConfig = PagingConfig(pageSize = 15, enablePlaceholders = true, maxSize = 100)
    }
}

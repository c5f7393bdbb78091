/*
 * Turns each emitted progress map into a paged live list of DocumentModel, pairing each paged
 * document with its progress entry and its directory. Every new map rebuilds the whole paged
 * source with the repository's shared paging config.
 */
package com.renvodor.playscore.model

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.toLiveData

import com.renvodor.playscore.model.database.DocumentConfigWithProcessResults

/**
 * Builds a live PagedList of DocumentModel objects by wrapping the paginated
 * DocumentConfigWithProcessResults source with the given progress map.
 */
internal class DocumentsPagingSwitchMap(
    private val repository: DocumentModelRepository,
    private val documents: DataSource.Factory<Int, DocumentConfigWithProcessResults>,
) : Function<Map<String, DocumentModelRepository.Progress>, LiveData<PagedList<DocumentModel>>> {

    override fun apply(input: Map<String, DocumentModelRepository.Progress>): LiveData<PagedList<DocumentModel>> {
        val progress = input
        // The progress map is fixed for this list, so newer progress only appears after another
        // apply call.
        return documents.map {
            DocumentModel(
                it,
                progress[it.config.id],
                repository.documentFao.getDocumentDirectory(it.config.id),
            )
        }.toLiveData(DocumentModelRepository.config)
    }
}

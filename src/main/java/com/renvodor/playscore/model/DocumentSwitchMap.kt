package com.renvodor.playscore.model

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap

import com.renvodor.playscore.model.database.DocumentConfigWithProcessResults

/**
 * Maps a document to a live DocumentModel that combines the current processing progress
 * with the document's live directory.
 */
internal class DocumentSwitchMap(
    private val repository: DocumentModelRepository,
    private val documentId: String,
) : Function<DocumentConfigWithProcessResults, LiveData<DocumentModel>> {

    override fun apply(input: DocumentConfigWithProcessResults): LiveData<DocumentModel> {
        // Each progress emission starts a fresh directory subscription; progress is looked up by
        // config ID and is null when absent.
        return repository.documentProcessingProgress.switchMap { progress ->
            repository.documentFao.getDocumentDirectoryLive(documentId).map { directory ->
                DocumentModel(input, progress[input.config.id], directory)
            }
        }
    }
}

package com.renvodor.playscore.model

internal class GetProgressAction(
    private val repository: DocumentModelRepository,
) {
    fun run(): Map<String, DocumentModelRepository.Progress> {
        // Throws NullPointerException if the progress LiveData has no value yet.
        return repository.documentProcessingProgress.value!!
    }
}

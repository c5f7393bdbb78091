/*
 * Waits for a features snapshot from the view model, then passes it with the document to the
 * repository for processing.
 */
package app.pages

import app.model.document.DocumentModel
import com.renvodor.playscore.viewmodel.MainActivityViewModel
import kotlinx.coroutines.flow.first

class ProcessDocumentCoroutine(
    private val model: MainActivityViewModel,
    private val document: DocumentModel,
) {
    suspend operator fun invoke() {
        val repository = model.repository
        val feature = model.getFeaturesSnapshotOrSuspend()
        repository.processDocument(document, feature)
    }
}

/*
 * Saves the chosen page order and orientations into the document config and reports whether the
 * update succeeded.
 */
package app.pages

import com.renvodor.playscore.viewmodel.ChoosePagesFragmentViewModel
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class SaveChangesCoroutine(
    private val viewModel: ChoosePagesFragmentViewModel,
) {
    suspend operator fun invoke(): Boolean {
        // Returns false without touching the repository when no page order is set.
        val pages = viewModel.pageOrderState.value ?: return false
        val repository = viewModel.documentRepository
        val documentId = viewModel.documentId
        // Suspends until the preferences emit their first non-null feature value.
        val feature = viewModel.preferences.featureFlow.filterNotNull().first()
        val result = repository.updateDocumentConfig(documentId, feature, PageConfigUpdater(pages))
        // Unused JPEG page files are removed only after a successful update, so a failed save
        // leaves them on disk.
        if (result) {
            repository.deleteUnusedJpegPagesFromFilesystem(documentId)
        }
        return result
    }
}

/*
 * Loads one page of a stored document in the background and holds its outer mask and inner masks
 * as editable state for a crop screen. The loaded document and page go into a deferred.
 * getInitialState and isSaveAvailable both wait on it, and if loading failed, the failure surfaces
 * there as an IllegalStateException. An edited value always wins over the page's stored value.
 * Where neither exists, the mask falls back to an all-zero fraction mask and the inner masks to an
 * empty list. saveChanges writes the edited values into that one page of the document config and
 * leaves every other page as it was.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.model.document.DocumentModel
import app.ui.tasks.CropMaskFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class CropMaskFragmentViewModel(
    app: Application,
    val args: CropMaskFragmentArgs,
) : AndroidViewModel(app) {

    companion object {
        val TAG = CropMaskFragmentViewModel::class.simpleName
        val DEFAULT_MASK = DocumentConfig.Page.FractionSize(0f, 0f, 0f, 0f)
    }

    data class DocumentModelAndPage(
        val documentModel: DocumentModel,
        val page: DocumentConfig.Page,
    )

    data class DocumentWithInitialMaskState(
        val documentModel: DocumentModel,
        val page: DocumentConfig.Page,
        val mask: DocumentConfig.Page.FractionSize,
        val innerMasks: List<DocumentConfig.Page.FractionSize>,
    )

    val documentId = args.documentId
    val pageIndex = args.pageIndex

    private val documentRepository =
        PlayScoreApplication.fromApplication(app).documentModelRepository
    private val pageRepository = PlayScoreApplication.fromApplication(app).featureModelRepository

    // Completed once the document and its page have been loaded.
    private val state = CompletableDeferred<DocumentModelAndPage>()
    /**
     * Null means the user hasn't edited this yet, so readers fall back to what the page already
     * stores.
     */
    val maskState = MutableStateFlow<DocumentConfig.Page.FractionSize?>(null)
    val innerMasksState = MutableStateFlow<List<DocumentConfig.Page.FractionSize>?>(null)

    // True when the edited masks differ from the ones stored on the page.
    val isSaveAvailable: Flow<Boolean> = combine(maskState, innerMasksState) { size, innerMasks ->
        // With no document or page there is nothing to save.
        val page = try {
            // This suspends until the init coroutine completes the deferred; a deferred completed
            // exceptionally rethrows its IllegalStateException here.
            state.await().page
        } catch (e: IllegalStateException) {
            return@combine false
        }
        val pageMask = page.mask ?: DEFAULT_MASK
        val pageInnerMasks = page.innerMasks.orEmpty()
        // Elvis binds tighter than !=, so a stored null mask and an unedited null mask both become
        // DEFAULT_MASK and count as unchanged, giving false.
        pageMask != size ?: DEFAULT_MASK || pageInnerMasks != innerMasks.orEmpty()
    }

    init {
        viewModelScope.launch {
            val documentModel = documentRepository.getDocumentSuspend(documentId)
                ?: run {
                    state.completeExceptionally(
                        IllegalStateException("Document didn't exist: $documentId"))
                    return@launch
                }
            // The page list is read from the loaded document model, not from the repository's
            // config passed to saveChanges.
            val pages = documentModel.document.config.pages

            // Rejects indices outside the page list before indexing; the deferred then completes
            // exceptionally.
            if (pageIndex < 0 || pageIndex > pages.lastIndex) {
                state.completeExceptionally(IllegalStateException("Page didn't exist for document: " +
                        "$documentId, $pageIndex"))
                return@launch
            }

            val page = pages[pageIndex]
            val stateValue = DocumentModelAndPage(documentModel, page)
            state.complete(stateValue)
        }
    }

    suspend fun getInitialState(): DocumentWithInitialMaskState {
        val documentModelAndPage = state.await()
        val page = documentModelAndPage.page
        // An edit made before this call takes priority, so reopening the editor keeps unsaved
        // changes.
        val mask = maskState.value ?: page.mask ?: DEFAULT_MASK
        val innerMasks = innerMasksState.value ?: page.innerMasks.orEmpty()
        return DocumentWithInitialMaskState(
            documentModelAndPage.documentModel, page, mask, innerMasks)
    }

    suspend fun saveChanges(): Boolean {
        // This suspends until the feature flow emits its first non-null value, then passes that
        // value to the repository update.
        val features = pageRepository.featureFlow.filterNotNull().first()
        // The lambda maps the current config to a new one, and the Boolean result comes straight
        // from the repository.
        return documentRepository.updateDocumentConfig(documentId, features) { config ->
            val pages = config.pages.mapIndexed { i: Int, page: DocumentConfig.Page ->
                if (i == pageIndex) {
                    page.copy(
                        mask = maskState.value ?: page.mask,
                        innerMasks = innerMasksState.value ?: page.innerMasks)
                } else {
                    page
                }
            }
            config.copy(pages = pages)
        }
    }

    override fun onCleared() {
    }
}

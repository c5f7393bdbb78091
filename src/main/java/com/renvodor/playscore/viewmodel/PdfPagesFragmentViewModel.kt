/*
 * Backs the PDF pages screen for one document by combining the observed document with the selected
 * page range and the maximized page into one state object. A null selection falls back to the
 * document's resolved page span, and a null maximized page falls back to the first page of the
 * range. selectionChanged compares that state with the default span, and markDone saves changes.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.model.document.DocumentModel
import app.pages.saveChanges
import app.ui.tasks.PdfPagesFragmentArgs
import com.renvodor.playscore.PlayScoreApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map

class PdfPagesFragmentViewModel(val app: Application, args: PdfPagesFragmentArgs): AndroidViewModel(app) {

    val documentId = args.documentId
    val singlePage = args.isPreview

    val repository = PlayScoreApplication.fromApplication(app).documentModelRepository
    val featureRepository = PlayScoreApplication.fromApplication(app).featureModelRepository

    val documentFlow = repository.observeDocument(args.documentId)

    val selectedPagesState = MutableStateFlow<IntRange?>(null)
    val maximizedPageState = MutableStateFlow<Int?>(null)

    data class DocumentWithSelectionInfo(
        val documentModel: DocumentModel,
        val selectedPages: IntRange,
        val maximizedPage: Int
    )

    /**
     * Spans the smallest to the largest resolved page, so gaps are included: resolved pages 2, 5
     * and 9 give 2..9. The config must have a pdf section.
     */
    fun defaultPageRange(documentModel: DocumentModel): IntRange =
        documentModel.document.config.pdf!!.resolvedPages.run {
            IntRange(min(), max())
        }

    val documentWithSelection = combine(documentFlow, selectedPagesState, maximizedPageState,
        { documentModel, selectedPages, maximizedPage ->
            val pdfModel = documentModel.document.config.pdf!!
            val pageRange =
                if (selectedPages == null)
                    defaultPageRange(documentModel)
                else {
                    // Only the upper end is checked: with 10 total pages, 3..10 passes and 3..11
                    // throws IllegalStateException.
                    if (selectedPages.last > pdfModel.totalPages)
                        error("User selected more pages than were available: $selectedPages, ${pdfModel.totalPages}")
                    else selectedPages
                }

            // With no maximized page chosen, the first page of the range is used.
            DocumentWithSelectionInfo(
                documentModel,
                pageRange,
                maximizedPage ?: pageRange.first,
            )
        })

    // True in single page mode or when the selection differs from the document's full page range
    val selectionChanged = documentWithSelection.map { info ->
        singlePage || defaultPageRange(info.documentModel) != info.selectedPages
    }

    /**
     * Delegates to the saveChanges extension from app.pages, so it has to be called from a
     * coroutine.
     */
    suspend fun markDone() = saveChanges()

    override fun onCleared() {
        super.onCleared()
    }

    companion object {
        val simpleName: String? = PdfPagesFragmentViewModel::class.simpleName
    }
}

/*
 * Keeps an editable page order for one document, with undo and redo stacks. The document is loaded
 * once in the background, and documentToRender combines it with the current order and the
 * maximized page into one snapshot for display. Every edit goes through modifyPageOrder. It
 * applies a change to copies of the order and both stacks, and publishes them only when the change
 * succeeds. canUndo, canRedo and isPageOrderModified are derived from those state flows.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.model.document.DocumentModel
import app.ui.tasks.ChoosePagesFragmentArgs
import app.gesture.Result2
import app.gesture.Rotation
import app.gesture.Rotation.Companion.isNearAngle
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.mapState
import kotlin.math.PI
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class ChoosePagesFragmentViewModel(
    app: Application,
    args: ChoosePagesFragmentArgs
) : AndroidViewModel(app) {
    companion object {
        private val TAG = ChoosePagesFragmentViewModel::class.simpleName
    }

    data class DocumentWithPageInfo(
        val documentModel: DocumentModel,
        val pageOrder: List<PageWithOrientation>,
        val maximizedPage: String,
    )

    /**
     * originalPosition is the 1-based index of the page in the document's own page list, so it
     * survives reordering.
     */
    data class PageWithOrientation(@JvmField val pageId: String, @JvmField val orientation: Rotation, @JvmField val originalPosition: Int)

    /**
     * Failure value for an edit that leaves the order as it was, so no history entry is recorded.
     */
    internal object UnchangedMarker

    val documentId = args.documentId
    val documentRepository = PlayScoreApplication.fromApplication(app).documentModelRepository
    val preferences = PlayScoreApplication.fromApplication(app).featureModelRepository

    /**
     * Stays null until the first successful edit, and null is read as the document's own order.
     */
    val pageOrderState = MutableStateFlow<List<PageWithOrientation>?>(null)
    private val historyState = MutableStateFlow<List<List<PageWithOrientation>>>(emptyList())
    private val futureState = MutableStateFlow<List<List<PageWithOrientation>>>(emptyList())
    val maximizedPageState = MutableStateFlow<String?>(null)

    private val documentModelFuture = viewModelScope.async {
        documentRepository.getDocumentSuspend(documentId)
            ?: error("Document $documentId not found")
    }

    val documentToRender = combine(
        flow {
            // Emits the loaded document once, so nothing is rendered before loading finishes.
            emit(documentModelFuture.await())
        },
        pageOrderState, maximizedPageState
    ) { documentModel: DocumentModel, pageOrderOrNull: List<PageWithOrientation>?, maximizedPageOrNull: String? ->
        val pageOrder = pageOrderOrNull ?: documentModel.buildPageList()

        // A maximized page that is null, or no longer in the current order, falls back to the
        // first page's id.
        val maximizedPage: String = maximizedPageOrNull?.takeIf {it in pageOrder.map { page -> page.pageId } }
            ?: pageOrder.firstOrNull()!!.pageId

        // StateFlow ignores assignments of an equal value, so writing the resolved id back only
        // re-runs this combine when it changed, and that second pass resolves to the same id.
        maximizedPageState.value = maximizedPage

        DocumentWithPageInfo(documentModel, pageOrder, maximizedPage)
    }.distinctUntilChanged()

    val canUndo: StateFlow<Boolean> = historyState
        .mapState { it.isNotEmpty() }
    val canRedo: StateFlow<Boolean> = futureState
        .mapState { it.isNotEmpty() }

    val isPageOrderModified = documentToRender.map {
        // True whenever the edited order differs from the document's, so undoing back to the
        // starting order makes it false again.
        it.documentModel.buildPageList() != it.pageOrder
    }
    val hasMultiplePages = documentToRender.map { it.pageOrder.size > 1 }

    override fun onCleared() {
    }
    /**
     * undo the last operation
     */
    suspend fun performUndo(): Boolean {
        // History must be non-empty, because removeLast throws on an empty list; the current order
        // moves onto the redo stack.
        modifyPageOrder { oldPageOrder, history, future ->
            val lastValue = history.removeLastEntry()
            future.addCappedLast(oldPageOrder)
            Result2.Success(lastValue)
        }
        // Reports whether another undo is still possible.
        return canUndo.value
    }

    suspend fun performRedo(): Boolean {
        // Mirror of undo: the redo entry becomes current and the current order goes back onto
        // history.
        modifyPageOrder { oldPageOrder, history, future ->
            val lastValue = future.removeLastEntry()
            history.addCappedLast(oldPageOrder)
            Result2.Success(lastValue)
        }
        return canRedo.value
    }

    /**
     * @param reorder Reorder the pages.
     */
    suspend fun reorderPages(reorder: (List<PageWithOrientation>) -> List<PageWithOrientation>) {
        modifyPageOrder { oldPageOrder, history, future ->
            val newOrder = reorder(oldPageOrder)
            if (newOrder == oldPageOrder) {
                // no changes
                Result2.Failure(UnchangedMarker)
            } else {
                // A real change pushes the old order and empties the redo stack, so redo cannot
                // replay a branch that was overwritten.
                history.addCappedLast(oldPageOrder)
                future.clear()
                Result2.Success(newOrder)
            }
        }
    }

    private suspend fun modifyPageOrder(
        modify: (oldPageOrder: List<PageWithOrientation>, history: MutableList<List<PageWithOrientation>>, future: MutableList<List<PageWithOrientation>>) -> Result2<List<PageWithOrientation>, UnchangedMarker>
    ) {
        val documentModel = documentModelFuture.await()
        // Runs the read-modify-write in viewModelScope's context, after the document is available
        // for the fallback order.
        withContext(viewModelScope.coroutineContext) {

            // Initial page order
            val initialPageOrder = pageOrderState.value
                ?: documentModel.buildPageList()

            // Initial history states
            val newHistory = historyState.value.toMutableList()
            val newFuture = futureState.value.toMutableList()

            // modify mutates only these copies, so a Failure leaves all three state flows
            // untouched.
            when (val result = modify(initialPageOrder, newHistory, newFuture)) {
                is Result2.Success -> {
                    pageOrderState.value = result.value
                    historyState.value = newHistory
                    futureState.value = newFuture
                }
                is Result2.Failure -> {
                    when (result.error) {
                        UnchangedMarker -> {
                        }
                    }
                }
            }
        }
    }


    private fun DocumentModel.buildPageList(): List<PageWithOrientation> {
        return document.config.pages.mapIndexed { i, page ->
            val rotation = page.rotateAngle?.run {
                // Normalize the angle (radians) into [0, 2π)
                ((this % (2 * PI).toFloat() + (2 * PI).toFloat()) % (2 * PI).toFloat()).let {
                    when {
                        it.isNearAngle(0.0) ||
                                it.isNearAngle(2 * PI) -> {
                            // Not rotated
                            null
                        }

                        it.isNearAngle(PI / 2) -> {
                            Rotation.R90
                        }

                        it.isNearAngle(PI) -> {
                            Rotation.R180
                        }

                        it.isNearAngle(PI * 3 / 2) -> {
                            Rotation.R270
                        }

                        else -> null
                    }
                }
            } ?: Rotation.R0

            PageWithOrientation(page.pageId, rotation, i + 1)
        }
    }

    /**
     * Append an element into a circular buffer.
     * @param element element to add to the collection
     */
    private fun <T> MutableList<T>.addCappedLast(element: T) {

        add(element)
        // Keeps at most 1000 entries; the 1001st push drops the oldest one.
        while (size > 1000) {
            removeFirst()
        }
        // Maximum history operations count.
    }

    /**
     * Remove and return the last element.
     */
    private fun <T> MutableList<T>.removeLastEntry(): T {

        return removeLast()
    }

}

/*
 * Marks the fragment's current document as not writeable by storing false through the view model.
 */
package app.ui.tasks

import com.renvodor.playscore.view.DocumentFragment

suspend fun resetWriteableCoroutine(mainFragment: DocumentFragment){
    val TAG = DocumentFragment.TAG

    mainFragment.mainViewModel.updateWriteable(
        documentId = mainFragment.stateOwner.documentId,
        v = false)}

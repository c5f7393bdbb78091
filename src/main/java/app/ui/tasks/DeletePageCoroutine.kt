/*
 * Deletes one page from the fragment's current document through the fragment's view model.
 */
package app.ui.tasks

import com.renvodor.playscore.view.DocumentFragment

suspend fun deletePageCoroutine(
     mainFragment: DocumentFragment, pageId: String){
    val TAG = DocumentFragment.TAG

    mainFragment.mainViewModel.deletePage(mainFragment.stateOwner.documentId, pageId) }

/*
 * Deletes the page named by an image-too-small result from the fragment's current document.
 */
package com.renvodor.playscore.view

suspend fun deleteTooSmallPage(
    fragment: DocumentFragment,
    key: DocumentFragment.ImageTooSmallResultKey,
) {
    fragment.mainViewModel.deletePage(fragment.stateOwner.documentId, key.pageId)
}

/*
 * Returns a copy of a page-file map without the entry for pageId. If that key is missing, the copy
 * matches the input.
 */
package app.model.document

import app.documents.storage.DocumentStorage

internal class RemovePageFromMapFunction(
    private val pageId: String
) : (Map<String, DocumentStorage.FileWithModificationDate>) -> Map<String, DocumentStorage.FileWithModificationDate> {
    override fun invoke(map: Map<String, DocumentStorage.FileWithModificationDate>) = map
        .toMutableMap().apply { remove(pageId) }
}

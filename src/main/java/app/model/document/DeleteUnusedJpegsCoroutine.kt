/*
 * Deletes page files on disk whose page id key no longer appears among the pages of the document's
 * config.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope

internal class DeleteUnusedJpegsCoroutine(
    private val model: DocumentModel
) {
    lateinit var scope: CoroutineScope

    operator fun invoke() {
        for ((pageId, fileWithModificationDate) in model.directory.pageFiles) {
            val exists = model.document.config.pages.any { it.pageId == pageId }
            if (!exists) {
                fileWithModificationDate.file.delete()
            }
        }
    }
}

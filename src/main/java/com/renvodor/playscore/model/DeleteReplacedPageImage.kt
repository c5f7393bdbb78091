package com.renvodor.playscore.model

import com.renvodor.playscore.model.database.DocumentConfig

/**
 * If [replacePageId] is non-null, delete the JPEG page for [replacePageId] from the pages directory
 */
internal suspend fun DocumentModelRepository.deleteReplacedPageImage(
    replacePageId: String?,
    documentId: String
) {
    if (replacePageId != null) {
        // Fails with IllegalStateException if the pages directory has no image for replacePageId;
        // nothing is deleted then.
        val jpegToDelete = checkNotNull(
            documentFao.getDocumentDirectory(documentId)
                .pagesFiles[DocumentConfig.getImageFilenameForId(replacePageId)]
        ) { "No page image file with ID $replacePageId" }
        jpegToDelete.file.delete()
    }
}

package com.renvodor.playscore.model

import com.renvodor.playscore.utils.FileUtils
import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * Copy the JPEG bytes of a page to the private document directory for the document being updated
 */
internal suspend fun DocumentModelRepository.copyJpgToPagesDir(
    documentId: String,
    jpg: InputStream,
): String {
    val docDir = documentFao.getDocumentDirectory(documentId)
    // A random UUID avoids name clashes in the pages directory; the returned name omits the .jpg
    // extension.
    val baseName = "page-${UUID.randomUUID()}"
    val destFile = File(docDir.pagesDir, "$baseName.jpg")
    FileUtils.copyStreamToFile(jpg, destFile)

    return baseName
}

/*
 * Enqueues the work lambda currently held in the reference under the document's id, with null as
 * the page index.
 */
package com.renvodor.playscore.work

import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.DocumentModelRepository
import kotlin.jvm.internal.Ref

suspend fun processDocument(
    documentModelRepository: DocumentModelRepository,
    documentModel: DocumentModel,
    work: Ref.ObjectRef<suspend () -> Unit>
) {
    DocumentProcessor.enqueue(documentModelRepository, documentModel.id, null, work.element)
}

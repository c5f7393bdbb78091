/*
 * Enqueues the work lambda held in the reference under the document's id and the given page index;
 * the reference is read once, at call time.
 */
package com.renvodor.playscore.work

import com.renvodor.playscore.model.DocumentModel
import com.renvodor.playscore.model.DocumentModelRepository
import kotlin.jvm.internal.Ref

suspend fun processSinglePage(
    documentModelRepository: DocumentModelRepository,
    documentModel: DocumentModel,
    pageIndex: Int,
    work: Ref.ObjectRef<suspend () -> Unit>
) {
    DocumentProcessor.enqueue(documentModelRepository, documentModel.id, pageIndex, work.element)
}

package app.model.document

/**
 * Adds a document id to the set of documents being processed. Copies the input, so the caller's
 * set is never mutated.
 */
class AddToSet(private val documentId: String) : (Set<String>) -> Set<String> {
    override fun invoke(documentIds: Set<String>): Set<String> = documentIds + documentId
}

/** Removes a document id from the set of documents being processed; an absent id is ignored. */
class RemoveFromSet(private val documentId: String) : (Set<String>) -> Set<String> {
    override fun invoke(documentIds: Set<String>): Set<String> = documentIds - documentId
}

/** Records the page of a document being processed; an existing entry is overwritten. */
class PutInMap(private val documentId: String, private val pageIndex: Int) : (Map<String, Int>) -> Map<String, Int> {
    override fun invoke(pages: Map<String, Int>): Map<String, Int> = pages + (documentId to pageIndex)
}

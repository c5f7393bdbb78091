/*
 * Returns the current value of the repository's progress flow as a one-time read.
 */
package app.model.document

import kotlinx.coroutines.CoroutineScope

internal class ProgressMapCoroutine(
    private val repository: DocumentModelRepository
) {
    lateinit var scope: CoroutineScope

    operator fun invoke() = repository.progressFlow.value
}

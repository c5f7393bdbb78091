/*
 * Seeds an empty library with samples: when the database counts no documents, each file under the
 * "examples" assets folder is opened and imported as a zip, one at a time.
 */
package app.model.document

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

internal class AddSamplesCoroutine(
    private val repository: DocumentRepository,
) {
    suspend fun run() {
        if (repository.database.countDocuments() != 0) {
            return
        }
        // A null listing from the asset manager ends the run with nothing imported.
        val samplesList =
            withContext(Dispatchers.IO) {
                repository.application.assets.list("examples")
            }
                ?: return
        for (sampleFilename in samplesList) {
            repository
                .application.assets
                .open("examples/$sampleFilename", Context.MODE_PRIVATE)
                .let { repository.importDocumentFromZip(it, emptySet(), false) }
            // Yields between files so a cancelled scope stops mid-list.
            yield()
        }
    }
}

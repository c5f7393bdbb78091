/*
 * Defines the storage contract for document configs and their processing results. Subclasses
 * supply the paged and flow-based queries and the row-level loads, saves and removals. The open
 * methods combine those primitives into multi-step operations. updateConfig reads a config, passes
 * it through a caller's transform and writes the result back. The two delete methods each start
 * with detachDocument and then run removal steps in a fixed order. saveDocument writes the config
 * first, then each optional part that is non-null.
 */
package app.database.migration

import com.renvodor.playscore.model.database.DocumentConfig
import androidx.paging.DataSource
import kotlinx.coroutines.flow.Flow

abstract class DocumentRepository {
    // Loads the config, applies the transform and stores the result; returns the old and new config
    open suspend fun updateConfig(
        documentId: String,
        transform: (DocumentConfig) -> DocumentConfig?
    ): Pair<DocumentConfig, DocumentConfig>? {
        // Returns null without calling the transform when no config exists for documentId.
        val config = loadConfig(documentId) ?: return null
        // A null from the transform cancels the update, so nothing is written; for example, a
        // transform of { null } leaves the row untouched and makes updateConfig return null.
        val updated = transform(config) ?: return null
        // The row count returned by updateConfigRow is discarded, so the old and new pair is
        // returned even when zero rows changed.
        updateConfigRow(updated)
        return config to updated
    }

    abstract fun observeAll(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeAllFor(documentId: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeRecent(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeRecentFor(documentId: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeFavorites(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeFavoritesFor(documentId: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    abstract fun observeDocument(documentId: String): Flow<DocumentConfigWithProcessResults?>

    abstract fun observeIds(): Flow<List<String>>

    abstract fun observeIdsFor(documentId: String): Flow<List<String>>

    abstract suspend fun loadConfig(documentId: String): DocumentConfig?

    abstract suspend fun loadDocument(documentId: String): DocumentConfigWithProcessResults?

    abstract suspend fun countDocuments(): Int

    open suspend fun deleteDocument(documentId: String) {
        // Detaching comes first; the directory and then the cached pages are removed afterwards.
        detachDocument(documentId)
        removeDocumentDirectory(documentId)
        removeCachedPages(documentId)
    }

    // Full and single-page results and quarantine info of the document.
    open suspend fun deleteProcessResults(documentId: String) {
        detachDocument(documentId)
        // Unlike deleteDocument, this flushes pending writes before removing the directory and
        // leaves the cached pages alone.
        flushPendingWrites(documentId)
        removeDocumentDirectory(documentId)
    }

    // Result and quarantine rows left without a document.
    abstract suspend fun clearStaleData()

    abstract suspend fun flushPendingWrites(documentId: String)

    abstract suspend fun removeCachedPages(documentId: String)

    abstract suspend fun removeDocumentDirectory(documentId: String)

    abstract suspend fun detachDocument(documentId: String)

    open suspend fun saveDocument(
        config: DocumentConfig,
        layout: FullDocumentProcessResults?,
        media: SinglePageDocumentProcessResults?,
        quarantineInfo: DocumentQuarantineInfo?
    ) {
        // The config is saved before any optional part, and each null argument is skipped.
        saveConfig(config)
        layout?.let { saveLayout(it) }
        media?.let { saveMedia(it) }
        quarantineInfo?.let { clearPageSet(it) }
    }

    abstract suspend fun saveQuarantineInfo(quarantineInfo: DocumentQuarantineInfo)

    abstract suspend fun saveProcessResults(layout: FullDocumentProcessResults)

    abstract suspend fun insertSinglePageResults(media: SinglePageDocumentProcessResults)

    abstract suspend fun saveConfig(config: DocumentConfig)

    abstract suspend fun saveLayout(layout: FullDocumentProcessResults)

    abstract suspend fun saveMedia(media: SinglePageDocumentProcessResults)

    /**
     * The returned Int is the only outcome signal, and updateConfig ignores it.
     */
    abstract suspend fun updateConfigRow(config: DocumentConfig): Int

    abstract suspend fun clearPageSet(quarantineInfo: DocumentQuarantineInfo)
}

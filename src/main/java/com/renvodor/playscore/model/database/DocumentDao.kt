/*
 * Room access to stored documents and their processing records: paged and filtered listings,
 * single lookups as suspend calls, LiveData or Flow, and writes across the documentConfig,
 * fullDocumentProcess, singlePageDocumentProcess and documentQuarantineInfo tables. The concrete
 * methods build on the generated ones. insertDocumentAndResults writes a document with its
 * optional records in one transaction, updateDocument(id, mutation) reads, changes and writes
 * back, and clearDocumentProcessingResults drops processing and quarantine rows but keeps the
 * document row.
 */
package com.renvodor.playscore.model.database

import androidx.lifecycle.LiveData
import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
abstract class DocumentDao {

    /**
     * Each paged listing returns a DataSource.Factory so paging loads rows in pages; the
     * WITH_FILTER variants bind the filter string into the query held in DocumentConfig.
     */
    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS)
    abstract fun getAllDocumentsByTitle(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS_WITH_FILTER)
    abstract fun getAllDocumentsByTitleWithFilter(filter: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS_BY_COMPOSER)
    abstract fun getAllDocumentsByComposer(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS_BY_COMPOSER_WITH_FILTER)
    abstract fun getAllDocumentsByComposerWithFilter(filter: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS_BY_DATE_MODIFIED)
    abstract fun getAllDocumentsByLastModified(): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS_BY_DATE_MODIFIED_WITH_FILTER)
    abstract fun getAllDocumentsByLastModifiedWithFilter(filter: String): DataSource.Factory<Int, DocumentConfigWithProcessResults>

    /**
     * LiveData reruns the query and emits again whenever the tables it reads change.
     */
    @Query(DocumentConfig.QUERY_GET_DOCUMENTS_IDS)
    abstract fun getDocumentIds(): LiveData<List<String>>

    @Query(DocumentConfig.QUERY_GET_DOCUMENTS_IDS_WITH_FILTER)
    abstract fun getDocumentIdsWithFilter(filter: String): LiveData<List<String>>

    /**
     * Same listing query as the paged one, but returns all rows at once and blocks, so Room
     * rejects it on the main thread unless that is allowed.
     */
    @Query(DocumentConfig.QUERY_GET_ALL_DOCUMENTS)
    abstract fun getAll(): List<DocumentConfig>

    @Query("SELECT COUNT(*) from DocumentConfig")
    abstract suspend fun getDocumentsCount(): Int

    /**
     * SQLite LIKE ignores ASCII case and treats % and _ in id as wildcards, so LIMIT 1 yields at
     * most one row when several match, and null when none does.
     */
    @Query("SELECT * FROM documentConfig WHERE id LIKE :id LIMIT 1")
    abstract suspend fun getDocumentSuspend(id: String): DocumentConfig?

    @Query("SELECT * FROM fullDocumentProcess WHERE documentId LIKE :id LIMIT 1")
    abstract suspend fun getFullDocumentProcessResultsSuspend(id: String): FullDocumentProcessResults?

    @Query("SELECT * FROM singlePageDocumentProcess WHERE documentId LIKE :id LIMIT 1")
    abstract suspend fun getSinglePageDocumentProcessResultsSuspend(id: String): SinglePageDocumentProcessResults?

    @Transaction
    @Query("SELECT * FROM documentConfig WHERE id LIKE :id LIMIT 1")
    abstract suspend fun getDocumentWithProcessResultsSuspend(id: String): DocumentConfigWithProcessResults?

    @Query("SELECT * FROM documentConfig WHERE id LIKE :id LIMIT 1")
    abstract fun getDocumentInternal(id: String): LiveData<DocumentConfigWithProcessResults?>

    // Emits null while the document is missing.
    fun getDocument(id: String): LiveData<DocumentConfigWithProcessResults?> = getDocumentInternal(id)

    /**
     * The Flow emits the whole table again after each change to documentConfig.
     */
    @Query("SELECT * FROM documentConfig")
    abstract fun getAllShows(): Flow<List<DocumentConfig>>

    /**
     * Room expands the array into the IN list; ids with no row are simply absent from the result.
     */
    @Query("SELECT * FROM documentConfig WHERE id IN (:ids)")
    abstract fun loadAllByIds(ids: Array<String>): List<DocumentConfig>

    /**
     * ABORT makes a duplicate primary key throw a constraint exception instead of replacing the
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDocumentSuspend(document: DocumentConfig)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertFullDocumentProcessResults(results: FullDocumentProcessResults)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertSinglePageDocumentProcessResults(results: SinglePageDocumentProcessResults)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract suspend fun insertDocumentQuarantineInfo(info: DocumentQuarantineInfo)

    @Transaction
    open suspend fun insertDocumentAndResults(
        documentConfig: DocumentConfig,
        fullResults: FullDocumentProcessResults?,
        singlePageResults: SinglePageDocumentProcessResults?,
        info: DocumentQuarantineInfo?,
    ) {
        // The document row goes in first; each null argument below is skipped, so a document can
        // be saved with any subset of its records.
        insertDocumentSuspend(documentConfig)
        fullResults?.let { insertFullDocumentProcessResults(it) }
        singlePageResults?.let { insertSinglePageDocumentProcessResults(it) }
        info?.let { insertDocumentQuarantineInfo(it) }
    }

    @Update
    abstract suspend fun updateFullDocumentProcessResults(results: FullDocumentProcessResults)

    @Update
    abstract suspend fun updateSinglePageDocumentProcessResults(results: SinglePageDocumentProcessResults)

    @Update
    abstract suspend fun updateDocumentQuarantineInfo(info: DocumentQuarantineInfo)

    /**
     * Matches on primary key and returns the number of rows changed, 0 when the id is absent.
     */
    @Update
    abstract suspend fun updateDocument(document: DocumentConfig): Int

    /**
     * @param id the document id of the document we want to update.
     *
     * @param mutation a function that takes the document as parameter and returns the
     * document containing the new data.
     * If returns null, the operation will be aborted.
     *
     * @return Pair<DocumentConfig, DocumentConfig> where the first document is the old
     * (original) version of that document and the second is the updated document, or null
     * if the document was not found or the operation has been aborted.
     */
    suspend fun updateDocument(id: String, mutation: (oldDocument: DocumentConfig) -> DocumentConfig?)
            : Pair<DocumentConfig, DocumentConfig>? {
        val oldDocument = getDocumentSuspend(id)
        return if (oldDocument == null) {
            null
        } else {
            val newDocument = mutation(oldDocument)
            if (newDocument == null) {
                null
            } else {
                // Resolves to the @Update overload, which finds the row by the new document's
                // primary key.
                updateDocument(newDocument)
                Pair(oldDocument, newDocument)
            }
        }
    }

    /**
     * Deletes match with LIKE as the lookups do; no matching row is not an error.
     */
    @Query("DELETE FROM documentConfig WHERE id LIKE :id")
    abstract suspend fun deleteDocumentConfig(id: String)

    @Query("DELETE FROM singlePageDocumentProcess WHERE documentId LIKE :id")
    abstract suspend fun deleteSinglePageDocumentProcessingResults(id: String)

    @Query("DELETE FROM fullDocumentProcess WHERE documentId LIKE :id")
    abstract suspend fun deleteFullDocumentProcessingResults(id: String)

    @Query("DELETE FROM documentQuarantineInfo WHERE documentId LIKE :id")
    abstract suspend fun deleteDocumentQuarantineInfo(id: String)

    /**
     * Removes the document's processing and quarantine rows while its documentConfig row stays.
     */
    suspend fun clearDocumentProcessingResults(documentId: String) {
        deleteSinglePageDocumentProcessingResults(documentId)
        deleteFullDocumentProcessingResults(documentId)
        deleteDocumentQuarantineInfo(documentId)
    }
}

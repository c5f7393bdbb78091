package com.renvodor.playscore.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * One row per document, keyed by documentId; the Date, ReadScoreInfo and Map columns need Room
 * type converters.
 */
@Entity(tableName = "fullDocumentProcess")
data class FullDocumentProcessResults(
    @PrimaryKey
    val documentId: String,
    val processDate: Date,
    val readScoreInfo: DocumentConfig.ReadScoreInfo,
    val processResult: Int,
    /**
     * The results of each internal page process, keyed by page index.
     */
    val pages: Map<Int, DocumentProcessResults.PageProcessResults>
)

/*
 * Holds the processing outcome for one page of a document, pairing the document id, date and
 * read-score info with a page index.
 */
package app.database.migration

import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import java.util.Date

/**
 * The page results may be null, so a record can carry a result code and index without any page
 * data.
 */
data class SinglePageDocumentProcessResults(
    @JvmField val documentId: String,
    @JvmField val processDate: Date,
    @JvmField val readScoreInfo: DocumentConfig.ReadScoreInfo,
    @JvmField val processResult: Int,
    @JvmField val pageIndex: Int,
    @JvmField val page: DocumentProcessResults.PageProcessResults?
)

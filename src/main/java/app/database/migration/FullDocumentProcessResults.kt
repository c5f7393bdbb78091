/*
 * Room entity for one document's full processing run, keyed by document id: when it ran, its read
 * score info, an integer result and per-page results. Date and Map columns need type converters
 * registered with Room.
 */
package app.database.migration

import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "fullDocumentProcess")
data class FullDocumentProcessResults(
    @PrimaryKey
    @JvmField val documentId: String,
    @JvmField val processDate: Date,
    @JvmField val readScoreInfo: DocumentConfig.ReadScoreInfo,
    @JvmField val processResult: Int,
    /**
     * The results of each internal page process, keyed by page index.
     */
    @JvmField val pages: Map<Int, DocumentProcessResults.PageProcessResults>
)

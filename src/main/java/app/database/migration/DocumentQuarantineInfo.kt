package app.database.migration

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * documentId is the primary key, so each document has at most one row, and a second insert aborts.
 */
@Entity(tableName = "documentQuarantineInfo")
data class DocumentQuarantineInfo(
    @PrimaryKey
    @JvmField val documentId: String,
    /**
     * The page that was being processed when processing possibly crashed, or null.
     */
    @JvmField val possibleCrashProcessingPage: Int?
)

package com.renvodor.playscore.model.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * documentId is the primary key, so each document has at most one row, and a second insert aborts.
 */
@Entity(tableName = "documentQuarantineInfo")
data class DocumentQuarantineInfo(
    @PrimaryKey
    val documentId: String,
    /**
     * The page that was being processed when processing possibly crashed, or null.
     */
    val possibleCrashProcessingPage: Int?
)

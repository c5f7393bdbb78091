package com.renvodor.playscore.model.database

import java.util.Date

/**
 * Results for one page of a document; page is nullable, so callers must handle a missing entry.
 */
data class SinglePageDocumentProcessResults(
    val documentId:String,
    val processDate:Date,
    val readScoreInfo:DocumentConfig.ReadScoreInfo,
    val processResult:Int,
    val pageIndex:Int,
    val page:DocumentProcessResults.PageProcessResults?
)

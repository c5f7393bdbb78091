/*
 * Pairs a document's config with its optional full and single-page process results and quarantine
 * info, and derives document-level and per-page processing states from them. Both result fields
 * are wrapped once by DocumentProcessResults.from when the object is built, and getResults picks
 * one by bar info type. In both status methods, quarantine info takes precedence; otherwise only
 * the full results count. documentProcessingStatus calls pageStatus for each page of the config,
 * and rotatedSize turns the config's page rotation angle into displayed page dimensions.
 */
package com.renvodor.playscore.model.database

import kotlin.math.abs

data class DocumentConfigWithProcessResults(
    val config: DocumentConfig,
    val fullResultsInternal: FullDocumentProcessResults?,
    val singlePageResultsInternal: SinglePageDocumentProcessResults?,
    val documentQuarantineInfo: DocumentQuarantineInfo?
) {
    /**
     * Computed once per instance; data class equals and copy consider only the constructor
     * properties, not these derived ones.
     */
    val fullResults = DocumentProcessResults.from(fullResultsInternal)
    val singlePageResults = DocumentProcessResults.from(singlePageResultsInternal)

    fun getResults(barInfoType: DocumentProcessResults.BarInfoType) = when (barInfoType) {
        DocumentProcessResults.BarInfoType.FULL -> fullResults
        DocumentProcessResults.BarInfoType.SINGLE_PAGE -> singlePageResults
    }

    val lastProcessingDate get() = getResults(DocumentProcessResults.BarInfoType.FULL)?.processDate

    fun documentProcessingStatus(): ProcessingStatus {
        if (documentQuarantineInfo != null)
            return ProcessingStatus.PROCESS_POSSIBLE_CRASH

        // Without full results the document is unprocessed, even when single-page results exist.
        val results = getResults(DocumentProcessResults.BarInfoType.FULL) ?: return ProcessingStatus.UNPROCESSED

        // A config with zero pages passes this check vacuously, and `any` over no pages is false,
        // so it reports success without music.
        val allProcessed = config.pages.indices.all {
            val status = pageStatus(it)
            status in setOf(PageStatus.PROCESSED_HAS_MUSIC, PageStatus.PROCESSED_NO_MUSIC)
        }
        return if (allProcessed) {
            val anyWithMusic = config.pages.indices.any {
                val status = pageStatus(it)
                status == PageStatus.PROCESSED_HAS_MUSIC
            }
            if (anyWithMusic)
                ProcessingStatus.PROCESS_SUCCEEDED_WITH_MUSIC
            else
                ProcessingStatus.PROCESS_SUCCEEDED_NO_MUSIC
        } else {
            // Reached when some page is not cleanly processed; the overall result code then
            // decides: 0 is unprocessed, 5 is the staff-count license failure, and any other code
            // is a generic failure.
            when(results.processResult) {
                0 -> ProcessingStatus.UNPROCESSED
                5 -> ProcessingStatus.PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE
                else -> ProcessingStatus.PROCESS_FAILED
            }
        }
    }

    fun pageStatus(pageIndex: Int): PageStatus {
        if (documentQuarantineInfo != null) {
            val possibleCrashPage = documentQuarantineInfo.possibleCrashProcessingPage
            // Only the recorded page reports a possible crash; every other page is UNKNOWN, and so
            // is every page when no page is recorded.
            return if (possibleCrashPage == null || possibleCrashPage != pageIndex)
                PageStatus.UNKNOWN
            else
                PageStatus.POSSIBLE_CRASH
        }

        val results = getResults(DocumentProcessResults.BarInfoType.FULL)
        results ?: return PageStatus.UNPROCESSED

        // A page whose lookup yields null counts as unprocessed.
        val pageResults = results.pages[pageIndex] ?: return PageStatus.UNPROCESSED
        // Any non-zero error code gives PROCESSED_WITH_ERROR, whatever hasMusic says.
        return if (pageResults.processError == 0)
            if (pageResults.hasMusic) PageStatus.PROCESSED_HAS_MUSIC else PageStatus.PROCESSED_NO_MUSIC
        else
            PageStatus.PROCESSED_WITH_ERROR
    }

    enum class PageStatus {
        // Unknown : document is quarantined but this page is not the one suspected of crashing
        UNKNOWN,
        UNPROCESSED,
        PROCESSED_WITH_ERROR,
        PROCESSED_HAS_MUSIC,
        PROCESSED_NO_MUSIC,
        POSSIBLE_CRASH
    }

    enum class ProcessingStatus {
        UNPROCESSED,
        PROCESS_FAILED,
        PROCESS_FAILED_TOO_MANY_STAFFS_FOR_LICENSE,
        PROCESS_POSSIBLE_CRASH,
        PROCESS_SUCCEEDED_WITH_MUSIC,
        PROCESS_SUCCEEDED_NO_MUSIC
    }

    fun rotatedSize(pageIndex: Int, pageSize: DocumentConfig.Page.PageSize): DocumentConfig.Page.PageSize {
        // The angle is compared against fractions of PI, so it is in radians. For example, PI/2
        // leaves 1.571 after the modulo, which lies inside (0.393, 2.749), so the sizes swap; PI
        // leaves 0, so they do not; and -PI/2 acts like PI/2 through abs.
        val rotationAngle = config.pageRotationAngle(pageIndex)
        // Swap width and height when the angle, taken modulo a half turn, lies between an eighth and seven eighths of a half turn
        return if (rotationAngle != 0f && (abs(rotationAngle) % Math.PI).let { it > (Math.PI/8.0) && it < (Math.PI*7.0/8.0) }) {
            DocumentConfig.Page.PageSize(pageSize.height, pageSize.width)
        } else {
            pageSize
        }
    }
}

/*
 * Moshi-generated data classes mirror a version-1 document archive's JSON, and `createDocument`
 * turns one parsed instance into the records the database stores. The page geometry, PDF, user and
 * play settings become a `DocumentConfig`. Bars and per-page process results go into a
 * `FullDocumentProcessResults`, which is built only when `readScoreInfo` is present. A crash flag
 * becomes a `DocumentQuarantineInfo`. Any page without `fullPageSize` aborts the whole conversion
 * with `JsonDataException`. All barlines are decoded through one shared `BarlineEncoder`, whose
 * index is set before each decode.
 */
package com.renvodor.playscore.model.json

import android.content.Context
import app.database.migration.DocumentConfigWithProcessResults
import app.database.migration.DocumentQuarantineInfo
import app.database.migration.FullDocumentProcessResults
import app.documents.storage.DocumentDirectory
import app.model.document.json.BarlineEncoder
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentProcessResults
import com.squareup.moshi.JsonClass
import com.squareup.moshi.JsonDataException
import java.util.Date

/**
 * Version 1 of the document archive's doc.json.
 */
@JsonClass(generateAdapter = true)
data class DocumentJson1(
    @JvmField val version: VersionJson = VersionJson(1, 0),
    @JvmField val writeable: Boolean,
    @JvmField val date: Date,
    @JvmField val metadata: MetadataJson,
    @JvmField val pages: List<Page>,
    @JvmField val pdf: PdfInfo?,
    @JvmField val userTitle: String?,
    @JvmField val userTempo: Int,
    @JvmField val readScoreFlags: ReadScoreFlags?,
    @JvmField val readScoreInfo: ReadScoreInfo?,
    @JvmField val processResult: Int?,
    @JvmField val staffPlayOptions: List<StaffPlayOptions>?,
    @JvmField val playOptions: PlayOptions?,
    @JvmField val possibleCrashDuringProcessing: Boolean = false,
    @JvmField val lastPageProcessed: Int? = null,
    @JvmField val autoDetectTransposingInstruments: Boolean,
    @JvmField val multiVoiceStaves: Boolean,
    @JvmField val sourceInfo: SourceInfo?
) : DocumentJson() {

    /**
     * One page of the archive. Its geometry fields go into the config, while `bars`,
     * `processError`, `processStatusBits` and `staffCount` are carried over only when
     * `processedPageSize` is present. A missing `bars` key reads as an empty list.
     */
    @JsonClass(generateAdapter = true)
    data class Page(
        @JvmField val pageId: String,
        @JvmField val sourcePageIndex: Int? = null,
        @JvmField val captureTime: Date? = null,
        @JvmField val mask: FractionSize? = null,
        @JvmField val innerMasks: List<FractionSize>? = null,
        @JvmField val bars: List<DocumentBar> = emptyList(),
        @JvmField val processError: Int? = null,
        @JvmField val fullPageSize: PageSize? = null,
        @JvmField val processedPageSize: PageSize? = null,
        @JvmField val processStatusBits: Int? = null,
        @JvmField val staffCount: Int? = null,
        @JvmField val rotateAngle: Float? = null
    ) {
        /**
         * Copied field by field, in the same bottom, top, left, right order, into
         * `DocumentConfig.Page.FractionSize`.
         */
        @JsonClass(generateAdapter = true)
        data class FractionSize(@JvmField val bottom: Float, @JvmField val top: Float, @JvmField val left: Float, @JvmField val right: Float)

        /**
         * Used both for `fullPageSize`, which import requires, and for `processedPageSize`, whose
         * presence decides whether a page's results are kept.
         */
        @JsonClass(generateAdapter = true)
        data class PageSize(@JvmField val width: Float, @JvmField val height: Float)

        /**
         * `startBeat`, `numBeats`, `page`, `playStartFraction` and `flags` are copied unchanged.
         * The two barlines are decoded with indices `2 * barIndex` and `2 * barIndex + 1`, so bar
         * 3 uses barline indices 6 and 7.
         */
        @JsonClass(generateAdapter = true)
        data class DocumentBar(
            @JvmField val foreCol: DocumentBarline,
            @JvmField val backCol: DocumentBarline,
            @JvmField val startBeat: Int,
            @JvmField val numBeats: Int,
            @JvmField val page: Int,
            @JvmField val playStartFraction: Float,
            @JvmField val flags: Int
        ) {
            /** A barline's geometry as encoded by [BarlineEncoder]; written under the key "_". */
            @JsonClass(generateAdapter = true)
            data class DocumentBarline(@JvmField val value: String)
        }
    }

    /**
     * `selectedPages` is read as a set and stored as an ascending list, so `[5, 2, 9]` in the JSON
     * becomes `[2, 5, 9]`.
     */
    @JsonClass(generateAdapter = true)
    data class PdfInfo(@JvmField val pdfFilename: String, @JvmField val totalPages: Int, @JvmField val selectedPages: Set<Int>?, @JvmField val pageWidth: Int)

    /**
     * A missing or null `swing` becomes false in the stored flags.
     */
    @JsonClass(generateAdapter = true)
    data class ReadScoreFlags(@JvmField val suppressFalseRelationCorrection: Boolean, @JvmField val swing: Boolean?)

    /**
     * When this is absent, the imported document gets no process results at all, even if its pages
     * carry bars. `processDate` is used both as the results' date and inside the stored info.
     */
    @JsonClass(generateAdapter = true)
    data class ReadScoreInfo(val readScoreVersion: Version, val processDate: Date, val processFlags: Int) {
        /**
         * Copied as is into `DocumentConfig.ReadScoreInfo.Version`.
         */
        @JsonClass(generateAdapter = true)
        data class Version(val hi: Int, val lo: Int)
    }

    /**
     * Archives without `staffLowerVoiceVolume` or `soundFont` get the defaults shown. Every field
     * is passed on unchanged and in this order.
     */
    @JsonClass(generateAdapter = true)
    data class StaffPlayOptions(
        val staffIndex: Int,
        val midiPreset: Int,
        val transpose: Int,
        val staffLowerVoiceVolume: Float = 1.0f,
        val staffVolume: Float,
        val soundFont: String = ""
    )

    /**
     * Passed through unchanged into `DocumentConfig.PlayOptions`.
     */
    @JsonClass(generateAdapter = true)
    data class PlayOptions(@JvmField val dynamicsCompression: Float, @JvmField val playRepeats: Boolean)

    @JsonClass(generateAdapter = true)
    data class SourceInfo(val platformName: String, val applicationId: String, val versionName: String)

    /**
     * `createDocument` is a pure mapping. It reads only `zipContents` and `newUuid`, and it
     * touches neither files nor the database.
     */
    companion object {
        /**
         * The stored document an imported archive describes, under the id [newUuid]. Its files are
         * already unpacked into [fileStore].
         */
        @Suppress("UNUSED_PARAMETER")
        fun createDocument(
            context: Context,
            zipContents: DocumentJson1,
            newUuid: String,
            fileStore: DocumentDirectory
        ): DocumentConfigWithProcessResults {
            val json = zipContents
            // The cast expects version-1 archives to carry `MetadataJson1_0`; any other
            // `MetadataJson` subtype throws `ClassCastException` here.
            val metadata = json.metadata as MetadataJson1_0
            // A single decoder instance serves every barline of every page. Each decode is
            // preceded by `setIndex`, so the index in effect is the one of the barline being
            // decoded.
            val barlineDecoder = BarlineEncoder()
            // `date` comes from the archive, while `importDate` is the moment of conversion. The
            // metadata fields are passed positionally, in the order work, movement, composer,
            // lyricist, arranger.
            val config = DocumentConfig(
                id = newUuid,
                writeable = json.writeable,
                date = json.date,
                importDate = Date(),
                metadata = DocumentConfig.Metadata(
                    metadata.work_number, metadata.work_title, metadata.movement_number,
                    metadata.movement_title, metadata.composer, metadata.lyricist, metadata.arranger
                ),
                pages = json.pages.map { page ->
                    val size = page.fullPageSize ?: throw JsonDataException("No fullPageSize for page ${page.pageId}")
                    // Only the page's own geometry goes into the config. Masks stay null when
                    // absent, and bars are kept for the process results below.
                    DocumentConfig.Page(
                        page.pageId, page.sourcePageIndex, page.captureTime,
                        DocumentConfig.Page.PageSize(size.width, size.height),
                        page.mask?.let { DocumentConfig.Page.FractionSize(it.bottom, it.top, it.left, it.right) },
                        page.innerMasks?.map { DocumentConfig.Page.FractionSize(it.bottom, it.top, it.left, it.right) },
                        page.rotateAngle
                    )
                },
                pdf = json.pdf?.let { DocumentConfig.PdfInfo(it.pdfFilename, it.totalPages, it.selectedPages?.sorted(), it.pageWidth) },
                userTitle = json.userTitle,
                userTempo = json.userTempo,
                readScoreFlags = json.readScoreFlags?.let { DocumentConfig.ReadScoreFlags(it.suppressFalseRelationCorrection, it.swing ?: false) },
                staffPlayOptions = json.staffPlayOptions?.map {
                    // Staff options stay null when the archive has none, rather than becoming an
                    // empty list.
                    DocumentConfig.StaffPlayOptions(it.staffIndex, it.midiPreset, it.transpose, it.staffLowerVoiceVolume, it.staffVolume, it.soundFont)
                },
                playOptions = json.playOptions?.let { DocumentConfig.PlayOptions(it.dynamicsCompression, it.playRepeats) },
                autoDetectTransposingInstruments = json.autoDetectTransposingInstruments,
                multiVoiceStaves = json.multiVoiceStaves
            )
            // Barlines are numbered from 0 on every page, two per bar, as the export encodes them.
            fun decodeBarline(index: Int, barline: Page.DocumentBar.DocumentBarline) =
                barlineDecoder.also { it.setIndex(index) }.decode(barline.value).let {
                    // The third value is `bottom - top`: a decoded barline with bottom 120 and top
                    // 40 becomes (x, 120, 80).
                    DocumentConfig.Page.DocumentBar.DocumentBarline(it.x, it.bottom, it.bottom - it.top)
                }
            // Result pages are keyed by their position in `json.pages`, counting pages that were
            // skipped. With pages [A without processedPageSize, B with it], the map is {1 → B}.
            // The `!!` cannot fail because of the filter, and missing counters default to 0.
            val fullResults = json.readScoreInfo?.let { info ->
                FullDocumentProcessResults(
                    newUuid,
                    info.processDate,
                    DocumentConfig.ReadScoreInfo(
                        DocumentConfig.ReadScoreInfo.Version(info.readScoreVersion.hi, info.readScoreVersion.lo),
                        info.processDate,
                        info.processFlags
                    ),
                    json.processResult ?: 0,
                    json.pages.withIndex().filter { it.value.processedPageSize != null }.associate { (index, page) ->
                        index to DocumentProcessResults.PageProcessResults(
                            page.bars.mapIndexed { barIndex, bar ->
                                DocumentConfig.Page.DocumentBar(
                                    decodeBarline(2 * barIndex, bar.foreCol), decodeBarline(2 * barIndex + 1, bar.backCol),
                                    bar.startBeat, bar.numBeats, bar.page, bar.playStartFraction, bar.flags
                                )
                            },
                            page.processError ?: 0,
                            page.processedPageSize!!.let { DocumentConfig.Page.PageSize(it.width, it.height) },
                            page.processStatusBits ?: 0,
                            page.staffCount ?: 0
                        )
                    }
                )
            }
            // `lastPageProcessed` may be null, and it is then stored as null.
            val quarantine = if (json.possibleCrashDuringProcessing) DocumentQuarantineInfo(newUuid, json.lastPageProcessed) else null
            // The result always carries the config; results and quarantine are null unless the
            // conditions above produced them.
            return DocumentConfigWithProcessResults(config, fullResults, null, quarantine)
        }
    }
}

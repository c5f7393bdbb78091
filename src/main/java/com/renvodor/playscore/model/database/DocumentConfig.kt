/*
 * Holds an imported score document as immutable data: its dates, title metadata, captured or
 * PDF-derived pages with crop and rotation data, and playback settings per staff and overall.
 * Derived values such as page counts, selected PDF pages and barline bounds are computed lazily
 * from the constructor fields, which never change, so each is computed at most once per instance.
 * Edits go through copy helpers that return new instances, and copyIfWriteable refuses to produce
 * one when the instance is read-only. DocumentConverters turns the nested lists and option objects
 * to and from JSON strings through the shared Moshi instance, so they can be held as plain
 * strings.
 */
package com.renvodor.playscore.model.database

import android.graphics.PointF
import app.codec.MoshiProvider
import com.renvodor.playscore.model.normalizeText
import com.renvodor.playscore.model.parameterizedType
import com.squareup.moshi.JsonClass
import java.util.Date
import kotlin.math.max
import kotlin.math.min

/**
 * Equality, hashing and toString are overridden by hand below, but they cover the same sixteen
 * constructor properties a data class would use; the lazy properties take no part in them.
 */
data class DocumentConfig(
    @JvmField val id: String = "temporary_id",
    @JvmField val writeable: Boolean = true,
    @JvmField val date: Date,
    @JvmField val modificationDate: Date = Date(),
    @JvmField val importDate: Date,
    @JvmField val metadata: Metadata,
    @JvmField val pages: List<Page>,
    @JvmField val pdf: PdfInfo? = null,
    @JvmField val userTitle: String? = null,
    @JvmField val userTempo: Int = 80,
    @JvmField val readScoreFlags: ReadScoreFlags? = null,
    @JvmField val staffPlayOptions: List<StaffPlayOptions>? = null,
    @JvmField val playOptions: PlayOptions? = null,
    @JvmField val autoDetectTransposingInstruments: Boolean = false,
    @JvmField val multiVoiceStaves: Boolean = false,
    @JvmField val previewOnly: Boolean = false
) {
    val pageCount by lazy { pages.size }
    /**
     * Is -1 when pages is empty.
     */
    val lastPageIndex by lazy { pages.size - 1 }
    /**
     * With a PDF this counts all PDF pages, which can exceed pageCount when only some pages were
     * selected; without a PDF it falls back to pages.size.
     */
    val totalPageCount by lazy { pdf?.totalPages ?: pages.size }

    val pageIds by lazy {
        pages.map { it.pageId }
    }
    val pdfPageWidth by lazy { pdf?.pageWidth }

    /**
     * A missing flags object is read as the ReadScoreFlags defaults, so both suppressOptimization
     * and swing are false when readScoreFlags is null.
     */
    val suppressOptimization by lazy { (readScoreFlags ?: ReadScoreFlags()).suppressOptimization }
    val swing by lazy { (readScoreFlags ?: ReadScoreFlags()).swing }

    val pdfPresent by lazy { pdf != null }
    val pdfAbsent by lazy { !pdfPresent }

    /**
     * True when there is no PDF. With a PDF it is false only when resolvedPages is empty, for
     * example an explicit empty selectedPages list, or a totalPages of 0 with no selection.
     */
    val hasSelectedPages by lazy { pdf?.resolvedPages?.isNotEmpty() ?: true }
    val selectedPages by lazy { pdf?.resolvedPages }

    // Lazily evaluates to null.
    val placeholder by lazy { null }

    /**
     * Returns null for a read-only config instead of a copy. The copy keeps id, writeable, date,
     * importDate and previewOnly, and sets modificationDate to the current time, so the result
     * normally differs from the original under equals even when no argument changes.
     */
    fun copyIfWriteable(
        metadata: Metadata = this.metadata,
        pages: List<Page> = this.pages,
        pdf: PdfInfo? = this.pdf,
        userTitle: String? = this.userTitle,
        userTempo: Int = this.userTempo,
        readScoreFlags: ReadScoreFlags? = this.readScoreFlags,
        staffPlayOptions: List<StaffPlayOptions>? = this.staffPlayOptions,
        playOptions: PlayOptions? = this.playOptions,
        autoDetectTransposingInstruments: Boolean = this.autoDetectTransposingInstruments,
        multiVoiceStaves: Boolean = this.multiVoiceStaves
    ) : DocumentConfig? {
        return if (!this.writeable) null else copy(
            metadata = metadata,
            pages = pages,
            pdf = pdf,
            userTitle = userTitle,
            userTempo = userTempo,
            readScoreFlags = readScoreFlags,
            staffPlayOptions = staffPlayOptions,
            playOptions = playOptions,
            autoDetectTransposingInstruments = autoDetectTransposingInstruments,
            multiVoiceStaves = multiVoiceStaves,
            modificationDate = Date()
        )
    }

    data class Metadata(
        @JvmField val workNumber: String? = null,
        @JvmField val workTitle: String,
        @JvmField val movementNumber: String? = null,
        @JvmField val movementTitle: String? = null,
        @JvmField val composer: String? = null,
        @JvmField val lyricist: String? = null,
        @JvmField val arranger: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class PdfInfo(@JvmField val pdfFilename: String, @JvmField val totalPages: Int, @JvmField val selectedPages: List<Int>? = null, @JvmField val pageWidth: Int = 2650) {
        /**
         * Falls back to every 1-based page number from 1 to totalPages, e.g. totalPages 4 gives
         * [1, 2, 3, 4]; a totalPages of 0 or less gives an empty list.
         */
        val resolvedPages by lazy { this.selectedPages ?: (1..this.totalPages).toList() }
    }

    @JsonClass(generateAdapter = true)
    data class ReadScoreInfo(
        @JvmField val readScoreVersion: Version,
        @JvmField val processDate: Date,
        @JvmField val processFlags: Int
    ) {
        @JsonClass(generateAdapter = true)
        data class Version(@JvmField val hi: Int, @JvmField val lo: Int)
    }

    @JsonClass(generateAdapter = true)
    data class ReadScoreFlags(
        @JvmField val suppressOptimization: Boolean = false,
        @JvmField val swing: Boolean = false
    ) {}

    /**
     * With the generated adapter, fields absent from the JSON take these defaults, so JSON lacking
     * soundFont decodes with an empty string.
     */
    @JsonClass(generateAdapter = true)
    data class StaffPlayOptions(
            @JvmField val staffIndex: Int,
            @JvmField val midiPreset: Int = 1,
            @JvmField val transpose: Int = 0,
            @JvmField val staffLowerVoiceVolume: Float = 1.0f,
            @JvmField val staffVolume: Float = 1.0f,
            @JvmField val soundFont: String = "",
    )

    @JsonClass(generateAdapter = true)
    data class PlayOptions(
            @JvmField val dynamicsCompression: Float = 0.0f,
            @JvmField val playRepeats: Boolean = true,
    )

    @JsonClass(generateAdapter = true)
    data class Page(
        @JvmField val pageId: String,
        @JvmField val sourcePageIndex: Int? = null,
        @JvmField val captureTime: Date? = null,
        @JvmField val fullPageSize: PageSize,
        @JvmField val mask: FractionSize? = null,
        @JvmField val innerMasks: List<FractionSize>? = null,
        @JvmField val rotateAngle: Float? = null
    ) {
        @JsonClass(generateAdapter = true)
        data class FractionSize(
            @JvmField val bottom: Float,
            @JvmField val top: Float,
            @JvmField val left: Float,
            @JvmField val right: Float
        )

        data class Rect(
            @JvmField val x: Float,
            @JvmField val y: Float,
            @JvmField val width: Float,
            @JvmField val height: Float
        )

        @JsonClass(generateAdapter = true)
        data class PageSize(
            @JvmField val width: Float,
            @JvmField val height: Float
        )

        @JsonClass(generateAdapter = true)
        data class DocumentBar(
            @JvmField val leftBarline: DocumentBarline,
            @JvmField val rightBarline: DocumentBarline,
            @JvmField val startBeat: Int,
            @JvmField val numBeats: Int,
            @JvmField val page: Int,
            @JvmField val playStartFraction: Float,
            @JvmField val flags: Int
        ) {
            @JsonClass(generateAdapter = true)
            data class DocumentBarline(@JvmField val x: Float, @JvmField val bottom: Float, @JvmField val height: Float)

            val bounds by lazy {
                /**
                 * Each barline spans upward from its bottom by its height, so its top is bottom
                 * minus height; the box takes the higher of the two tops (the smaller y) and the
                 * lower of the two bottoms. Example: a left barline with bottom 100 and height 40
                 * has top 60, and a right one with bottom 110 and height 60 has top 50, giving top
                 * 50, bottom 110, height 60. Width is right x minus left x and goes negative if
                 * the right barline lies left of the left one.
                 */
                val top = min(leftBarline.bottom - leftBarline.height, rightBarline.bottom - rightBarline.height)
                val bottom = max(leftBarline.bottom, rightBarline.bottom)
                Rect(leftBarline.x, top, rightBarline.x - leftBarline.x, bottom - top)
            }
        }

        data class ReadScoreBarInfo(
            @JvmField val barIndex: Int,
            @JvmField val leftBarline: ReadScoreBarline,
            @JvmField val rightBarline: ReadScoreBarline,
            @JvmField val startBeat: Int,
            @JvmField val numBeats: Int,
            @JvmField val page: Int,
            @JvmField val cantusOffset: Int,
            @JvmField val flags: Int
        ) {
            data class ReadScoreBarline(@JvmField val base: PointF, @JvmField val height: Float)
        }

        data class ReadScoreQuad(
            @JvmField val topLeft: PointF,
            @JvmField val topRight: PointF,
            @JvmField val bottomLeft: PointF,
            @JvmField val bottomRight: PointF
        ) {
            /**
             * These points are computed once at construction from the corner values at that
             * moment; because PointF is mutable, later changes to the corners are not reflected.
             * topCenter uses the smaller y of the top corners and bottomCenter the larger y of the
             * bottom corners, while center is the plain mean of all four corners.
             */
            val topCenter = PointF((topLeft.x + topRight.x) / 2, min(topLeft.y, topRight.y))
            val center = PointF(
                (topLeft.x + bottomLeft.x + topRight.x + bottomRight.x) / 4,
                (topLeft.y + topRight.y + bottomLeft.y + bottomRight.y) / 4
            )
            val bottomCenter =
                PointF((bottomLeft.x + bottomRight.x) / 2, max(bottomLeft.y, bottomRight.y))
        }

        // A changed angle also drops the masks.
        fun withRotateAngle(rotateAngle: Float): Page {
            // Returns this only when an angle is already set and equal to the new one. When the
            // current angle is null, any call, even with 0f, produces a copy with the masks
            // cleared. The float comparison is exact, so 90f and 90.0001f count as a change.
            return if (this.rotateAngle != null && this.rotateAngle == rotateAngle) this
            else copy(mask = null, innerMasks = null, rotateAngle = rotateAngle)
        }
    }

    /**
     * Prefers the page's own sourcePageIndex; otherwise it reads the 1-based number at the same
     * position in resolvedPages, e.g. no selection, totalPages 5 and index 2 give 3. In that
     * fallback a PDF must be present or the !! throws NullPointerException, and index must lie
     * within resolvedPages.
     */
    fun getSourcePageIndex(index: Int): Int {
        return pages[index].sourcePageIndex ?: pdf!!.resolvedPages[index]
    }

    /**
     * Only clears previewOnly; unlike copyIfWriteable it ignores writeable and keeps
     * modificationDate.
     */
    fun reset(): DocumentConfig {
        return copy(previewOnly = false)
    }

    /**
     * Leaves modificationDate unchanged.
     */
    fun withWriteable(writeable: Boolean): DocumentConfig {
        return copy(writeable = writeable)
    }

    /**
     * A non-null userTitle wins and is used alone, even if it normalizes to blank. Otherwise the
     * work title, or "???" when it is blank, is followed by the composer when that is non-blank.
     * With sanitize, FORBIDDEN_CHARS are stripped from each part but not from the delimiter, and
     * "?" is not among them, so "???" survives.
     */
    fun buildFileName(delimiter: String, sanitize: Boolean): String {
        val fileNameParts = when {
            userTitle != null ->
                listOf(normalizeText(userTitle).trim())
            else -> {
                val workTitle = normalizeText(metadata.workTitle).trim().takeIf { it.isNotBlank() } ?: "???"
                val composer = metadata.composer?.let { normalizeText(it) }?.trim()?.takeIf { it.isNotBlank() }
                if (composer != null) listOf(workTitle, composer) else listOf(workTitle)
            }
        }
        // Example: parts "Moonlight Sonata" and "L. v. Beethoven" with delimiter "-" and sanitize
        // true give "MoonlightSonata-LvBeethoven".
        val separated = fileNameParts.joinToString(separator = delimiter) { fileNamePart ->
            if (sanitize) fileNamePart.filterNot { it in FORBIDDEN_CHARS } else fileNamePart
        }
        return separated
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        // The javaClass check above guarantees this cast succeeds.
        other as DocumentConfig

        if (id != other.id) return false
        if (writeable != other.writeable) return false
        if (date != other.date) return false
        // Because modificationDate is compared, two configs with identical content but different
        // edit times are unequal.
        if (modificationDate != other.modificationDate) return false
        if (importDate != other.importDate) return false
        if (metadata != other.metadata) return false
        if (pages != other.pages) return false
        if (pdf != other.pdf) return false
        if (userTitle != other.userTitle) return false
        if (userTempo != other.userTempo) return false
        if (readScoreFlags != other.readScoreFlags) return false
        if (staffPlayOptions != other.staffPlayOptions) return false
        if (playOptions != other.playOptions) return false
        if (autoDetectTransposingInstruments != other.autoDetectTransposingInstruments) return false
        if (multiVoiceStaves != other.multiVoiceStaves) return false
        if (previewOnly != other.previewOnly) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same fields as equals, in the same order, with the usual multiplier of 31,
        // so equal configs hash equally; null nested values contribute 0.
        var result = id.hashCode()
        result = 31 * result + writeable.hashCode()
        result = 31 * result + date.hashCode()
        result = 31 * result + modificationDate.hashCode()
        result = 31 * result + importDate.hashCode()
        result = 31 * result + metadata.hashCode()
        result = 31 * result + pages.hashCode()
        result = 31 * result + (pdf?.hashCode() ?: 0)
        result = 31 * result + (userTitle?.hashCode() ?: 0)
        result = 31 * result + userTempo
        result = 31 * result + (readScoreFlags?.hashCode() ?: 0)
        result = 31 * result + (staffPlayOptions?.hashCode() ?: 0)
        result = 31 * result + (playOptions?.hashCode() ?: 0)
        result = 31 * result + autoDetectTransposingInstruments.hashCode()
        result = 31 * result + multiVoiceStaves.hashCode()
        result = 31 * result + previewOnly.hashCode()
        return result
    }

    override fun toString(): String {
        // Lists each constructor property; lazy values are left out.
        return "DocumentConfig(id='$id', writeable=$writeable, date=$date, modificationDate=$modificationDate, " +
                "importDate=$importDate, metadata=$metadata, pages=$pages, pdf=$pdf, userTitle=$userTitle, " +
                "userTempo=$userTempo, readScoreFlags=$readScoreFlags, staffPlayOptions=$staffPlayOptions, " +
                "playOptions=$playOptions, autoDetectTransposingInstruments=$autoDetectTransposingInstruments, " +
                "multiVoiceStaves=$multiVoiceStaves, previewOnly=$previewOnly)"
    }

    companion object {
        private val TAG = DocumentConfig::class.simpleName
        fun formatPdfPageName(pageIndex: Int): String {
            // Converts a 0-based page index to a 1-based name, e.g. 0 gives "pdf_page_1".
            return String.format("pdf_page_%d", pageIndex+1)
        }
        private val FORBIDDEN_CHARS = charArrayOf(
            '.',' ','/','\\','|',':',';','\'','"','~'
        )

    }

    /**
     * Each pair maps null to null in both directions without touching Moshi. The nonNull adapters
     * reject a JSON null, so decoding the string "null" throws instead of returning null.
     */
    class DocumentConverters {
        fun encodePages(pages : List<Page>?) : String? {
            return pages?.let {
                // List<Page> needs a parameterized type because of type erasure; the element type
                // decides which generated adapter reads and writes each entry.
                MoshiProvider.moshi.adapter<List<Page>>(parameterizedType(List::class.java, Page::class.java)).nonNull().toJson(it)
            }
        }

        fun decodePages(pages : String?) : List<Page>? {
            return pages?.let {
                MoshiProvider.moshi.adapter<List<Page>>(parameterizedType(List::class.java, Page::class.java)).nonNull().fromJson(it)
            }
        }

        fun encodeStaffPlayOptions(staffPlayOptions: List<StaffPlayOptions>?): String? {
            return staffPlayOptions?.let {
                MoshiProvider.moshi.adapter<List<StaffPlayOptions>>(parameterizedType(List::class.java, StaffPlayOptions::class.java)).nonNull().toJson(it)
            }
        }

        fun decodeStaffPlayOptions(staffPlayOptions: String?): List<StaffPlayOptions>? {
            return staffPlayOptions?.let {
                MoshiProvider.moshi.adapter<List<StaffPlayOptions>>(parameterizedType(List::class.java, StaffPlayOptions::class.java)).nonNull().fromJson(it)
            }
        }

        fun encodePdfInfo(pdfInfo: PdfInfo?) : String? {
            return pdfInfo?.let { MoshiProvider.moshi.adapter(PdfInfo::class.java).nonNull().toJson(it) }
        }

        fun decodePdfInfo(pdfInfo: String?) : PdfInfo? {
            return pdfInfo?.let { MoshiProvider.moshi.adapter(PdfInfo::class.java).nonNull().fromJson(it) }
        }

        fun encodePlayOptions(playOptions: PlayOptions?) : String? {
            return playOptions?.let { MoshiProvider.moshi.adapter(PlayOptions::class.java).nonNull().toJson(it) }
        }

        fun decodePlayOptions(playOptions: String?) : PlayOptions? {
            return playOptions?.let { MoshiProvider.moshi.adapter(PlayOptions::class.java).nonNull().fromJson(it) }
        }

        fun encodeReadScoreFlags(readScoreFlags: ReadScoreFlags?) : String? {
            return readScoreFlags?.let { MoshiProvider.moshi.adapter(ReadScoreFlags::class.java).nonNull().toJson(it) }
        }

        fun decodeReadScoreFlags(readScoreFlags: String?) : ReadScoreFlags? {
            return readScoreFlags?.let { MoshiProvider.moshi.adapter(ReadScoreFlags::class.java).nonNull().fromJson(it) }
        }
    }
}

package app.model.document

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import androidx.palette.graphics.Palette
import app.database.migration.DocumentConfigWithProcessResults
import app.documents.storage.DocumentDirectory
import app.gesture.ImageUtils
import app.gesture.PageRenderer
import app.gesture.PageRenderer.RenderPageInput
import app.gesture.PageRenderer.RenderPageInput.MaskInfo
import app.gesture.Result2
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.model.database.DocumentConfig
import kotlin.coroutines.coroutineContext
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

/**
 * Represents a document in the application: its configuration with process results,
 * the current progress and the directory holding its files.
 */
data class DocumentModel(
    val document: DocumentConfigWithProcessResults,
    val progress: DocumentRepository.Progress?, // null代表没有进度任务
    val directory: DocumentDirectory
) {
    // the document id, A unique id for every document.
    val documentId = document.config.id

    /** One page: by its id, its index in the document, or its 1-based page number in the PDF. */
    sealed class PageSpecifier {
        data class Id(val pageId: String) : PageSpecifier()
        data class Index(val pageIndex: Int) : PageSpecifier()
        data class PdfPageNumber(val pageNumber: Int) : PageSpecifier()
    }

    /**
     * What PageRenderer needs to draw a page: its file, size limit, masks and rotation. [cropped]
     * applies the page's crop mask, [masked] its inner masks; [forProcessing] crops and fills them
     * as the recognition engine sees the page instead of showing them over the whole page.
     */
    fun createRenderable(
        page: PageSpecifier,
        renderTargetInfo: RenderPageInput.RenderTargetInfo,
        cropped: Boolean = true,
        masked: Boolean = true,
        forProcessing: Boolean = false
    ): Result2<RenderPageInput, Exception> {
        val config = document.config
        val pageIndex = when (page) {
            is PageSpecifier.Id -> config.pages.indexOfFirst { it.pageId == page.pageId }
            is PageSpecifier.Index -> page.pageIndex
            is PageSpecifier.PdfPageNumber -> -1
        }
        val pageConfig = config.pages.getOrNull(pageIndex)
        if (pageConfig == null && page !is PageSpecifier.PdfPageNumber) {
            return Result2.Failure(NoSuchElementException("No page $page in document $documentId"))
        }
        val fileInfo = if (config.pdf != null) {
            val pdfFile = directory.pdfFile ?: return Result2.Failure(NoSuchElementException("No PDF file for $documentId"))
            val pageNumber = if (page is PageSpecifier.PdfPageNumber) page.pageNumber else config.getSourcePageIndex(pageIndex)
            RenderPageInput.FileInfo.PdfFileInfo(pdfFile, pageNumber)
        } else {
            val imageFile = directory.pageFiles[pageConfig!!.pageId]
                ?: return Result2.Failure(NoSuchElementException("No image file for page ${pageConfig.pageId}"))
            RenderPageInput.FileInfo.ImageFileInfo(imageFile)
        }
        // A PDF page without a requested size is rendered at the configured PDF page width.
        val target = if (config.pdf != null && renderTargetInfo.dimensions == null) {
            RenderPageInput.RenderTargetInfo(ImageUtils.MaxSize.MaxWidth(config.pdf.pageWidth))
        } else renderTargetInfo
        val maskInfo = if (pageConfig == null || (!cropped && !masked)) null else MaskInfo(
            if (forProcessing) MaskInfo.MaskStyle.Processing else MaskInfo.MaskStyle.Preview,
            pageConfig.mask?.takeIf { cropped }?.let { MaskInfo.Mask(it.bottom, it.top, it.left, it.right) }
                ?: MaskInfo.Mask(0f, 0f, 0f, 0f),
            if (masked) pageConfig.innerMasks.orEmpty().map { MaskInfo.Mask(it.bottom, it.top, it.left, it.right) } else emptyList()
        )
        // The stored angle is snapped to the nearest quarter turn.
        val quarterTurns = Math.round((pageConfig?.rotateAngle ?: 0f) / (Math.PI / 2)).toInt().mod(4)
        return Result2.Success(RenderPageInput(fileInfo, target, maskInfo, RenderPageInput.Rotation.values()[quarterTurns]))
    }

    /**
     * Renders the page from a pdf or image file to a bitmap
     */
    suspend fun renderPage(
        context: Context,
        pageIndex: Int,
        requiredDimens: ImageUtils.MaxSize? = null,
    ): Bitmap? {
        Log.d(TAG, "Rendering page $pageIndex to bitmap")
        // Any failure, a missing page included, gives null.
        val input = createRenderable(PageSpecifier.Index(pageIndex), RenderPageInput.RenderTargetInfo(requiredDimens), false, false)
        return ((input as? Result2.Success)?.value?.let { PageRenderer(context).renderPage(it) } as? Result2.Success)?.value
    }

    /**
     * Retrieves the dimensions of all pages in the document model.
     *
     * @param context The application context, used to access resources and file system.
     * @return A list of pairs representing the width and height of each page in the document model.
     */
    suspend fun getPageSizes(context: Context): List<Pair<Int, Int>> {
        return if (document.config.pdfPresent) {
            withContext(Dispatchers.IO) {
                val pdfiumCore = PlayScoreApplication.from(context).pdfiumCore
                ImageUtils.openPdfSource(pdfiumCore, directory.pdfFile!!.file).getOrThrow().use {
                    document.config.pdf!!.resolvedPages.map { pageIndex ->
                        val size = it.pdfiumCore.getPageSize(it.pdfDocument, pageIndex - 1)
                        Pair(size.width, size.height)
                    }
                }
            }
        } else {
            document.config.pages.map { page ->
                val file = directory.pageFiles[page.pageId]?.file
                    ?: error("No image file found with id ${page.pageId}")
                // Checked before each image is decoded so that a cancelled caller stops between
                // files. This branch runs on the caller's dispatcher, unlike the PDF branch.
                coroutineContext.ensureActive()
                val size = ImageUtils.getImageInfo(file).getOrThrow().dimensions
                Pair(size.width.toInt(), size.height.toInt())
            }
        }
    }

    /**
     * Crops and masks the bitmap for the specified page.
     *
     * @param pageIndex The index of the page to be processed.
     * @param bitmap The original bitmap to be masked and cropped.
     * @return The cropped and masked bitmap for the specified page. Returns the original bitmap if no masks are defined.
     */
    fun cropAndMaskBitmapForPage(pageIndex: Int, bitmap: Bitmap): Bitmap {
        val bitmapWidth: Int = bitmap.width
        val bitmapHeight = bitmap.height

        // Inner masks are filled with the dominant color, then the outer mask crops the page
        var outputBitmap = bitmap
        document.config.pages[pageIndex].innerMasks?.let {
            if (it.isNotEmpty()) {
                val palette = Palette.from(bitmap).generate()
                val maskColor = palette.getDominantColor(Color.WHITE)
                val paint = Paint()
                paint.setColor(maskColor)

                // Mutability is needed to draw
                val mutableBitmap = if (bitmap.isMutable) {
                    bitmap
                } else {
                    bitmap.copy(bitmap.getConfig(), true)
                }
                outputBitmap = mutableBitmap

                val canvas = Canvas(mutableBitmap)
                it.forEach { mask ->
                    val left = 0 + mask.left * bitmapWidth
                    val right = bitmapWidth - mask.right * bitmapWidth
                    val top = 0 + mask.top * bitmapHeight
                    val bottom = bitmapHeight - mask.bottom * bitmapHeight
                    canvas.drawRect(left, top, right, bottom, paint)
                }
            }
        }

        // outside mask 页面边缘的切割
        document.config.pages[pageIndex].mask?.let { mask ->
            val left = 0 + mask.left * bitmapWidth
            val right = bitmapWidth - mask.right * bitmapWidth
            val top = 0 + mask.top * bitmapHeight
            val bottom = bitmapHeight - mask.bottom * bitmapHeight
            // Crops to the area inside the outer mask. The float bounds are truncated, so width
            // 1000 with left 0.1 and right 0.2 gives x 100 and width 700.
            outputBitmap = Bitmap.createBitmap(
                outputBitmap,
                left.toInt(),
                top.toInt(),
                (right - left).toInt(),
                (bottom - top).toInt()
            )
        }

        // 返回修改后的图像
        return outputBitmap
    }

    /**
     * Shows where the inner and outer masks are by drawing them semi-transparent white
     * over the bitmap instead of applying them.
     */
    fun showMasksOverBitmapForPage(pageIndex: Int, bitmap: Bitmap): Bitmap {
        val bitmapWidth: Int = bitmap.width
        val bitmapHeight = bitmap.height
        // Created only when at least one mask is present.
        val paint by lazy {
            Paint().apply {
                color = Color.WHITE
                alpha = (0.9F * 255).toInt() // Convert 0.9f opacity to alpha (0-255)
            }
        }

        var outputBitmap = bitmap
        document.config.pages[pageIndex].innerMasks?.let {
            if (it.isNotEmpty()) {
                // Mutability is needed to draw
                if (!bitmap.isMutable) {
                    outputBitmap = bitmap.copy(bitmap.getConfig(), true)
                }

                val canvas = Canvas(outputBitmap)
                it.forEach { mask ->
                    val left = 0 + mask.left * bitmapWidth
                    val right = bitmapWidth - mask.right * bitmapWidth
                    val top = 0 + mask.top * bitmapHeight
                    val bottom = bitmapHeight - mask.bottom * bitmapHeight
                    canvas.drawRect(left, top, right, bottom, paint)
                }
            }
        }

        document.config.pages[pageIndex].mask?.let { mask ->
            // Mutability is needed to draw
            if (!outputBitmap.isMutable) {
                // The copy uses the input bitmap's config, even when outputBitmap was already
                // replaced by an earlier copy.
                outputBitmap = outputBitmap.copy(bitmap.getConfig(), true)
            }

            val canvas = Canvas(outputBitmap)
            val left = 0 + mask.left * bitmapWidth
            val right = bitmapWidth - mask.right * bitmapWidth
            val top = 0 + mask.top * bitmapHeight
            val bottom = bitmapHeight - mask.bottom * bitmapHeight

            // Define the area to mask (left, top, right, bottom)
            val path = Path().apply {
                // The outer rectangle and the inner rectangle are wound in opposite directions.
                // Under WINDING their counts cancel inside the kept area, so only the frame
                // outside it is painted. Reversing one of them would paint the whole page.
                fillType = Path.FillType.WINDING
                moveTo(0f, 0f)
                lineTo(0f, bitmapHeight.toFloat())
                lineTo(bitmapWidth.toFloat(), bitmapHeight.toFloat())
                lineTo(bitmapWidth.toFloat(), 0f)
                close()
                //inner
                moveTo(left, top)
                lineTo(right, top)
                lineTo(right, bottom)
                lineTo(left, bottom)
                close()
            }
            canvas.drawPath(path, paint)
        }

        // 返回修改后的图像
        return outputBitmap
    }

    companion object {
        private val TAG = DocumentModel::class.simpleName
        private const val BPM_MIN = 10
        private const val BPM_MAX = 600

        // Slider value in the range [sliderMin, sliderMax] to bpm value, on a logarithmic scale
        fun dpiForZoom(sliderValue: Float, sliderMin: Int, sliderMax: Int): Int {
            // Maps the slider range onto 10 to 600 bpm logarithmically and truncates the result.
            // With a slider range of 0 to 100, a value of 50 gives 10^(1 + 0.5 × 1.778), which is
            // about 77.
            return 10.0.pow(
                log10(BPM_MIN.toDouble()) + (sliderValue - sliderMin.toDouble()) / (sliderMax - sliderMin.toDouble()) *
                        (log10(BPM_MAX.toDouble()) - log10(BPM_MIN.toDouble()))
            ).toInt()
        }

        // Bpm value to slider in the range [sliderMin, sliderMax], on a logarithmic scale
        fun bpmToSliderValue(bpm: Int, sliderMin: Int, sliderMax: Int): Float {
            // The inverse of dpiForZoom, without clamping. Bpm outside 10 to 600 falls
            // outside the slider range, and a bpm of 0 gives negative infinity.
            return (sliderMin + (log10(bpm.toDouble()) - log10(BPM_MIN.toDouble())) /
                    (log10(BPM_MAX.toDouble()) - log10(BPM_MIN.toDouble())) *
                    (sliderMax - sliderMin)).toFloat()
        }

        fun pdfPageWidthToSliderValue(pageWidth: Int, sliderMin: Int, sliderMax: Int): Float {
            // Linear mapping of page widths 2000 to 3300 onto the slider range. With a range of 0
            // to 100, a width of 2650 gives 50.
            return (sliderMin + (pageWidth.toDouble() - 2000) / 1300.0 * (sliderMax - sliderMin)).toFloat()
        }

        fun sliderValueToPdfPageWidth(sliderValue: Float, sliderMin: Int, sliderMax: Int): Int {
            // The inverse of pdfPageWidthToSliderValue, truncated to whole pixels.
            return (2000 + (sliderValue - sliderMin.toDouble()) / (sliderMax - sliderMin.toDouble()) * 1300.0).toInt()
        }
    }
}

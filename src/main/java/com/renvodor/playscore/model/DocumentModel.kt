package com.renvodor.playscore.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.Log
import androidx.palette.graphics.Palette
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentConfigWithProcessResults
import com.renvodor.playscore.model.filesystem.DocumentDirectory
import com.renvodor.playscore.utils.ImageUtils
import java.io.IOException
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
    val progress: DocumentModelRepository.Progress?, // null代表没有进度任务
    val directory: DocumentDirectory
) {
    // the document id, A unique id for every document.
    val id = document.config.id

    /**
     * Renders the page from a pdf or image file to a bitmap
     */
    suspend fun renderPage(
        context: Context,
        pageIndex: Int,
        requiredDimens: ImageUtils.RequiredDimens? = null,
    ): Bitmap? {
        val page = document.config.pages.getOrNull(pageIndex) ?: return null
        return if (document.config.isPdf) {
            Log.d(TAG, "Rendering pdf page $pageIndex to bitmap")
            // A page index past the end of the selected PDF pages gives null rather than throwing.
            val selectedPageIndex = document.config.pdf!!.selectedPageIndices.getOrNull(pageIndex)
                    ?: return null
            // The configured PDF page width is an upper bound. A larger requested size is reduced
            // to it, and with no request the page is rendered at that width.
            val maxDimens = requiredDimens?.let {
                ImageUtils.min(it, ImageUtils.RequiredDimens(document.config.pdfPageWidth!!))
            } ?: ImageUtils.RequiredDimens(document.config.pdfPageWidth!!)

            // The stored selected page indices are 1-based, while the renderer takes a 0-based
            // index, so one is subtracted.
            ImageUtils.renderPdfPage(
                context,
                directory.pdfFile!!.file,
                selectedPageIndex - 1,
                true,
                maxDimens
            )
        } else {
            Log.d(TAG, "Rendering image page $pageIndex to bitmap")
            val file = directory.pagesFiles[DocumentConfig.getImageFilenameForId(page.pageId)]!!
                .file

            // A decode failure gives null instead of propagating the exception. A missing file
            // entry still throws.
            try {
                ImageUtils.decodeOrientatedImage(file, requiredDimens)
            } catch (e: IOException) {
                Log.e(TAG, "Failed to read image file, maybe it was stale", e)
                null
            }
        }
    }

    /**
     * Retrieves the dimensions of all pages in the document model.
     *
     * @param context The application context, used to access resources and file system.
     * @return A list of pairs representing the width and height of each page in the document model.
     */
    suspend fun getPageSizes(context: Context): List<Pair<Int, Int>> {
        return if (document.config.isPdf) {
            withContext(Dispatchers.IO) {
                ImageUtils.Pdf.create(context, directory.pdfFile!!.file).use {
                    document.config.pdf!!.selectedPageIndices.map { pageIndex ->
                        val size = it.pdfiumCore.getPageSize(it.pdfDocument, pageIndex - 1)
                        Pair(size.width, size.height)
                    }
                }
            }
        } else {
            document.config.pages.map { page ->
                val pageIdFileName = DocumentConfig.getImageFilenameForId(page.pageId)
                val file = directory.pagesFiles[pageIdFileName]?.file
                    ?: error("No image file found with id ${page.pageId}")
                // Checked before each image is decoded so that a cancelled caller stops between
                // files. This branch runs on the caller's dispatcher, unlike the PDF branch.
                coroutineContext.ensureActive()
                val size = ImageUtils.decodeOrientatedImageDimensions(file)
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
        fun sliderValueToBpm(sliderValue: Float, sliderMin: Int, sliderMax: Int): Int {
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
            // The inverse of sliderValueToBpm, without clamping. Bpm outside 10 to 600 falls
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

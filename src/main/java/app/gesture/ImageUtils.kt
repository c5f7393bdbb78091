/*
 * Loads images and PDF pages into Bitmaps off the main thread, returning Result2 values with typed
 * failures instead of throwing. For an image, the header is read first, a power-of-two sample size
 * is chosen against a MaxSize limit, the pixels are decoded, and then the EXIF orientation is read
 * and applied through a Matrix when it is not identity. For a PDF, openPdfSource pairs a pdfium
 * document with the file descriptor it reads, and renderPdfPage scales one page to the limit and
 * closes both through use. The sealed LoadError, FileError and RenderError interfaces let a single
 * failure class, such as FileNotFoundFailure, belong to several result types.
 */
package app.gesture

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import androidx.exifinterface.media.ExifInterface
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfPasswordException
import com.shockwave.pdfium.PdfiumCore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * A collection of functions to load and render images
 */
object ImageUtils {
    private val TAG = ImageUtils::class.simpleName

    /**
     * Failures that openPdfSource and renderPdfPage can return; PasswordError, IoError and
     * FileNotFoundFailure implement it.
     */
    sealed interface LoadError

    class PasswordError(e: PdfPasswordException) : Result2.WrappedException(e), LoadError, FileError
    class IoError(e: IOException) : Result2.WrappedException(e), LoadError, FileError

    /**
     * Owns the pdfium document and the descriptor it reads from, so one close releases both; it
     * must be closed exactly once, and only this module can construct it.
     */
    class PdfSource internal constructor(
        val pdfiumCore: PdfiumCore,
        val pdfDocument: PdfDocument,
        val fileDescriptor: ParcelFileDescriptor
    ) : Closeable {
        override fun close() {
            // The document is closed before the descriptor that backs it.
            pdfiumCore.closeDocument(pdfDocument)
            fileDescriptor.close()
        }
    }

    /**
     * Opens a PDF input source
     */
    suspend fun openPdfSource(
        pdfiumCore: PdfiumCore,
        file: File,
        password: String? = null
    ): Result2<PdfSource, LoadError> {
        return withContext(Dispatchers.IO) {
            try {
                val fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                // If pdfium cannot open the document, the descriptor is closed here so it is not
                // leaked, and the exception is rethrown to the outer catches.
                val pdfDocument = try {
                    pdfiumCore.newDocument(fileDescriptor, password)
                } catch (e: Throwable) {
                    fileDescriptor.close()
                    throw e
                }
                Result2.Success(PdfSource(pdfiumCore, pdfDocument, fileDescriptor))
            } catch (e: FileNotFoundException) {
                // FileNotFoundException is an IOException, so this catch must come before the
                // IOException one; otherwise a missing file would be reported as IoError.
                Result2.Failure(FileNotFoundFailure(e))
            } catch (e: PdfPasswordException) {
                Result2.Failure(PasswordError(e))
            } catch (e: IOException) {
                Result2.Failure(IoError(e))
            }
        }
    }

    /**
     * PasswordError, IoError and FileNotFoundFailure implement it.
     */
    sealed interface FileError

    sealed interface RenderError

    class OutOfMemoryFailure(e: OutOfMemoryError) : Result2.WrappedException(e), RenderError
    class FileNotFoundFailure(e: FileNotFoundException) :
        Result2.WrappedException(e), LoadError, FileError, RenderError

    class DecodeFailure(e: IOException) : Result2.WrappedException(e), RenderError
    /**
     * The decoder returned null without throwing, for example when the data is not a supported
     * image.
     */
    object NoImageError : RenderError


    /**
     * Decode an image from a file
     *
     * @param filePath the absolute filepath of the file to read
     * @param subSamplingLimit A dimensions limit. An image
     *  will be downsized by subsampling by multiples of 2
     *  while it stays larger than the limit.
     *
     * @return The image that was decoded, or an error if the load failed
     */
    suspend fun decodeFileWithSubSampling(
        filePath: String,
        subSamplingLimit: MaxSize
    ): Result2<Bitmap, RenderError> {
        val decodeOptions = BitmapFactory.Options()
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        decodeOptions.inJustDecodeBounds = true

        withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(filePath, decodeOptions)
        }

        // For an undecodable file both are -1, so no limit is exceeded, inSampleSize stays 1 and
        // the second decode returns null, giving NoImageError.
        val width = decodeOptions.outWidth
        val height = decodeOptions.outHeight

        // A null limit leaves that axis unconstrained; every MaxSize variant sets at least one
        // limit.
        val limitX: Int?
        val limitY: Int?
        when (subSamplingLimit) {
            is MaxSize.MaxHeight -> {
                limitX = null
                limitY = subSamplingLimit.height
            }
            is MaxSize.MaxHeightAndWidth -> {
                limitX = subSamplingLimit.width
                limitY = subSamplingLimit.height
            }
            is MaxSize.MaxWidth -> {
                limitX = subSamplingLimit.width
                limitY = null
            }
        }

        // The sample size is doubled only while the next halving would still exceed the limit, so
        // the result never drops below it. Example: width 4000 with MaxWidth(1000): 4000/2 = 2000
        // > 1000 gives 2, but 4000/4 = 1000 is not greater, so decoding uses 2 and yields width
        // 2000.
        var inSampleSize = 1
        if (isLargerThanLimit(limitX, width, limitY, height, inSampleSize)) {
            while (isLargerThanLimit(limitX, width, limitY, height, inSampleSize * 2)) {
                inSampleSize *= 2
            }
        }

        decodeOptions.inSampleSize = inSampleSize
        // This second pass decodes the real pixels at the chosen sample size.
        decodeOptions.inJustDecodeBounds = false
        val image = try {
            withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(filePath, decodeOptions)
            }
        } catch (e: OutOfMemoryError) {
            // An out-of-memory decode is recorded in Crashlytics and returned as a failure rather
            // than crashing.
            Firebase.crashlytics.recordException(e)
            return Result2.Failure(OutOfMemoryFailure(e))
        }

        return if (image != null) {
            Result2.Success(image)
        } else
            Result2.Failure(NoImageError)
    }

    /**
     * True if width /sampleSize is greater than the limits x/y
     */
    private fun isLargerThanLimit(
        limitX: Int?,
        width: Int,
        limitY: Int?,
        height: Int,
        inSampleSize: Int
    ): Boolean {
        // Integer division. Every non-null limit must be exceeded, so with both limits set,
        // subsampling stops as soon as either axis would reach its limit.
        return ((limitX == null || width / inSampleSize > limitX)
                && (limitY == null || height / inSampleSize > limitY))
    }

    data class ImageInfo(
        val dimensions: Dimens,
        val mimeType: String
    )

    /**
     * Floats, because getImageInfo takes them from a RectF mapped through the orientation matrix.
     */
    data class Dimens(val width: Float, val height: Float)

    /**
     * Read the dimensions, with the EXIF orientation applied, and the mime type of an image
     * @param file the image file
     * @return the image dimensions and mime type, or an IOException if getting the file info failed
     */
    suspend fun getImageInfo(file: File): Result2<ImageInfo, IOException> {
        /**
         * Checked up front because decodeFile only returns null for a missing file.
         */
        if (!file.exists()) {
            return Result2.Failure(
                FileNotFoundException(
                    "The image file didn't exist! $file"
                )
            )
        }

        /**
         * The header decode runs on the caller's dispatcher; only the EXIF read below is moved to
         * Dispatchers.IO.
         */
        @Suppress("BlockingMethodInNonBlockingContext")
        val drawableHeader = run {
            val opts = BitmapFactory.Options()
            opts.inJustDecodeBounds = true

            BitmapFactory.decodeFile(file.absolutePath, opts)
            opts
        }

        val width = drawableHeader.outWidth
        val height = drawableHeader.outHeight

        /**
         * BitmapFactory leaves the bounds at -1 when it cannot read the header.
         */
        if (width == -1 || height == -1) {
            return Result2.Failure(
                IOException(
                    "The image file could not be decoded"
                )
            )
        }

        /**
         * outMimeType is null when the decoder could not determine the type.
         */
        val mimeType = drawableHeader.outMimeType
            ?: return Result2.Failure(
                IOException(
                    "The image file mime type was not recognized not be decoded"
                )
            )

        /**
         * The rectangle starts at the origin and the matrix is built around its center, so mapping
         * it yields the upright size.
         */
        val untransformedRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        /**
         * The ExifInterface constructor throws IOException when the file cannot be read; that
         * exception is returned as the failure.
         */
        val matrix = try {
            withContext(Dispatchers.IO) {
                orientationMatrix(
                    ExifInterface(file.absolutePath),
                    PointF(untransformedRect.centerX(), untransformedRect.centerY())
                )
            }
        } catch (e: IOException) {
            return Result2.Failure(e)
        }

        // Maps the rectangle in place; a non-rectangular result is only described, not reported
        val mappedToRectangle = matrix.mapRect(untransformedRect)
        if (width > 0 && height > 0 && !mappedToRectangle) {
            val message = "Unexpected matrix transformation - rectangle mapped to non-rectangle! $width x $height -> ${untransformedRect.width()} x ${untransformedRect.height()}, $matrix"
        }

        /**
         * mapRect stores the bounds of the mapped rectangle, so for a 90 or 270 degree orientation
         * 4000 x 3000 is returned as 3000 x 4000.
         */
        return Result2.Success(ImageInfo(Dimens(untransformedRect.width(), untransformedRect.height()), mimeType))
    }

    /**
     * decodeFileWithSubSampling treats this as a floor to stop subsampling at, while renderPdfPage
     * scales the page to fit it.
     */
    sealed class MaxSize {
        data class MaxHeightAndWidth(val width: Int, val height: Int) : MaxSize()
        data class MaxHeight(val height: Int) : MaxSize()
        data class MaxWidth(val width: Int) : MaxSize()
    }

    /**
     * Load a rotated image
     * @param file the image file
     * @param maxSize A dimensions limit for subsampling the image while decoding it,
     *                or null to decode it at full size
     * @return the image, or an error if loading the file failed
     */
    suspend fun renderImage(file: File, maxSize: MaxSize?): Result2<Bitmap, RenderError> {
        if (!file.exists()) {
            return Result2.Failure(
                FileNotFoundFailure(FileNotFoundException("File $file did not exist"))
            )
        }

        // The image is downsized by subsampling before the orientation is applied
        val drawable = run {
            // With a limit, decodeFileWithSubSampling handles its own out-of-memory case; without
            // one, the full-size decode catches it here.
            val img = if (maxSize != null) {
                withContext(Dispatchers.IO) {
                    decodeFileWithSubSampling(file.absolutePath, maxSize)
                }
            } else {
                try {
                    withContext(Dispatchers.IO) {
                        BitmapFactory.decodeFile(file.absolutePath)
                    }?.let {
                        Result2.Success(value = it)
                    } ?: Result2.Failure(error = NoImageError)
                } catch (e: OutOfMemoryError) {
                    Firebase.crashlytics.recordException(e)
                    // Because run is inline, this returns from renderImage itself, not just from
                    // the lambda.
                    return Result2.Failure(OutOfMemoryFailure(e))
                }
            }
            img
        }

        val bitmap = when (drawable) {
            is Result2.Success -> drawable.value
            is Result2.Failure -> return drawable
        }

        // The center comes from the decoded, possibly subsampled, bitmap, because the matrix is
        // applied to those pixels.
        val centerX = bitmap.width / 2f
        val centerY = bitmap.height / 2f

        val mat = try {
            withContext(Dispatchers.IO) {
                orientationMatrix(ExifInterface(file.absolutePath), PointF(centerX, centerY))
            }
        } catch (e: IOException) {
            // An unreadable EXIF block fails the whole load even though the pixels were already
            // decoded.
            return Result2.Failure(DecodeFailure(e))
        }

        // An identity matrix returns the decoded bitmap as is, avoiding a second allocation.
        return if (mat.isIdentity) {
            Result2.Success(bitmap)
        } else {
            // createBitmap with a matrix allocates a new bitmap sized to the transformed bounds,
            // with filtering on. It runs on Dispatchers.Default because the work is CPU-bound.
            withContext(Dispatchers.Default) {
                try {
                    Result2.Success(
                        Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.width,
                            bitmap.height,
                            mat,
                            true
                        )
                    )
                } catch (e: OutOfMemoryError) {
                    Firebase.crashlytics.recordException(e)
                    Result2.Failure(OutOfMemoryFailure(e))
                }
            }
        }

    }

    /**
     * Render one page of a PDF file
     * @param pageNumber the 1-based number of the page in the PDF
     * @param maxSize A dimensions limit that the page is scaled to fit, keeping its aspect ratio,
     *                or null to render it at its own size
     * @return the page, or an error if opening the file failed
     */
    suspend fun renderPdfPage(
        pdfiumCore: PdfiumCore,
        file: File,
        password: String?,
        pageNumber: Int,
        maxSize: MaxSize?
    ): Result2<Bitmap, LoadError> {
        // Open failures are already LoadError, so they are returned without mapping.
        val source = when (val result = openPdfSource(pdfiumCore, file, password)) {
            is Result2.Success -> result.value
            is Result2.Failure -> return Result2.Failure(result.error)
        }
        // Callers pass the 1-based page number (DocumentConfig.Page.sourcePageIndex); pdfium counts from 0.
        val pageIndex = pageNumber - 1
        // use closes the document and the descriptor even if rendering throws.
        return source.use { pdf ->
            pdfiumCore.openPage(pdf.pdfDocument, pageIndex)
            val pageWidth = pdfiumCore.getPageWidth(pdf.pdfDocument, pageIndex)
            val pageHeight = pdfiumCore.getPageHeight(pdf.pdfDocument, pageIndex)
            // Example: a 612 x 792 page with MaxWidth(1224) gets scale 2 and renders at 1224 x
            // 1584. For MaxHeightAndWidth, the smaller ratio wins, so the page fits inside both
            // limits.
            val scale = when (maxSize) {
                null -> 1f
                is MaxSize.MaxWidth -> maxSize.width.toFloat() / pageWidth
                is MaxSize.MaxHeight -> maxSize.height.toFloat() / pageHeight
                is MaxSize.MaxHeightAndWidth ->
                    minOf(maxSize.width.toFloat() / pageWidth, maxSize.height.toFloat() / pageHeight)
            }
            // Truncation can reach 0 for a tiny scale; Bitmap.createBitmap rejects zero
            // dimensions, so each side is kept at least 1.
            val width = (pageWidth * scale).toInt().coerceAtLeast(1)
            val height = (pageHeight * scale).toInt().coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // Draws the page over the whole bitmap, starting at its top-left corner.
            pdfiumCore.renderPageBitmap(pdf.pdfDocument, bitmap, pageIndex, 0, 0, width, height)
            Result2.Success(bitmap)
        }
    }

    /**
     * Builds the Matrix that turns the stored pixels upright according to the EXIF orientation
     * tag; a missing tag is read as ORIENTATION_NORMAL. The flips scale by -1 around the given
     * center so the image stays within its bounds.
     */
    private fun orientationMatrix(
        exif: ExifInterface,
        center: PointF
    ): Matrix {
        val mat = Matrix()
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> mat.setScale(-1f, 1f, center.x, center.y)
            ExifInterface.ORIENTATION_ROTATE_180 -> mat.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> mat.setScale(1f, -1f, center.x, center.y)
            // A mirror followed by a 270 degree rotation; TRANSVERSE below pairs the same mirror
            // with 90 degrees.
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                mat.setScale(-1f, 1f, center.x, center.y)
                mat.postRotate(270f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> mat.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                mat.setScale(-1f, 1f, center.x, center.y)
                mat.postRotate(90f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> {
                mat.setRotate(270f)
            }
            // NORMAL, UNDEFINED and any unlisted value leave the identity matrix, so renderImage
            // returns the decoded bitmap unchanged.
            ExifInterface.ORIENTATION_NORMAL -> Unit
            ExifInterface.ORIENTATION_UNDEFINED -> Unit
        }
        return mat
    }

}

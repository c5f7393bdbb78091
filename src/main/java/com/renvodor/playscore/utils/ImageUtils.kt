/*
 * Decodes image files and renders PDF pages into bitmaps, doing file and decode work on coroutine
 * dispatchers. Image decoding can subsample towards a RequiredDimens target: it reads only the
 * bounds, picks a power-of-two sample size, then decodes. The decoded bitmap is then rotated or
 * mirrored by a matrix built from the file's EXIF orientation tag. The same matrix gives an
 * image's displayed dimensions without decoding pixels. PDF rendering goes through the closeable
 * Pdf wrapper, which holds the Pdfium document and its file descriptor until closed.
 */
package com.renvodor.playscore.utils

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.ParcelFileDescriptor
import android.util.Log
import androidx.exifinterface.media.ExifInterface
import com.renvodor.playscore.PlayScoreApplication.Companion.toPlayScoreApplication
import com.shockwave.pdfium.PdfDocument
import com.shockwave.pdfium.PdfPasswordException
import com.shockwave.pdfium.PdfiumCore
import java.io.Closeable
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ImageUtils {

    private val TAG = ImageUtils::class.java.simpleName

    /**
     * Target size for decoding or rendering; a null height means the height is derived from the
     * width and the source's aspect ratio.
     */
    data class RequiredDimens(val width: Int, val height: Int? = null)

    /**
     * Width and height after the EXIF orientation has been applied, so a 90 or 270 degree image
     * reports its sides swapped.
     */
    data class Dimens(val width: Float, val height: Float)

    class Pdf(
        val pdfiumCore: PdfiumCore, val pdfDocument: PdfDocument,
        val fileDescriptor: ParcelFileDescriptor
    ) : Closeable {
        /**
         * The document is closed before the descriptor it was opened from.
         */
        override fun close() {
            pdfiumCore.closeDocument(pdfDocument)
            fileDescriptor.close()
        }

        companion object {
            @Throws(PdfPasswordException::class)
            suspend fun create(
                context: Context,
                file: File
            ): Pdf {
                return withContext(Dispatchers.IO) {
                    val pdfiumCore =
                        (context.applicationContext as Application).toPlayScoreApplication().pdfiumCore
                    val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                    // If Pdfium fails to open the file, including on a password-protected PDF, the
                    // descriptor is closed here before the exception is rethrown, so a failed open
                    // leaves nothing to release.
                    val doc = try {
                        pdfiumCore.newDocument(fd)
                    } catch (e: Throwable) {
                        fd.close()
                        throw e
                    }
                    Pdf(pdfiumCore, doc, fd)
                }
            }
        }
    }

    suspend fun renderPdfPage(
        context: Context,
        file: File,
        pageIndex: Int,
        highQuality: Boolean = true,
        requiredDimens: RequiredDimens? = null
    ): Bitmap {
        return withContext(Dispatchers.IO) {
            // use closes the document and descriptor once the page is drawn; the returned bitmap
            // stays valid after that.
            Pdf.create(context, file).use { pdf ->
                pdf.pdfiumCore.openPage(pdf.pdfDocument, pageIndex)

                val pageWidth = pdf.pdfiumCore.getPageWidth(pdf.pdfDocument, pageIndex)
                val pageHeight = pdf.pdfiumCore.getPageHeight(pdf.pdfDocument, pageIndex)
                val pageAspectRatio = pageHeight.toFloat() / pageWidth

                val dimensions = if (requiredDimens != null) {
                    val w = requiredDimens.width
                    // Example: a 600 x 800 page with RequiredDimens(300) gives a ratio of 800 /
                    // 600 and a bitmap of 300 x 400.
                    val h = requiredDimens.height ?: (requiredDimens.width * pageAspectRatio).toInt()
                    Pair(w, h)
                } else {
                    Pair(pageWidth, pageHeight)
                }

                val bitmap = Bitmap.createBitmap(
                    dimensions.first,
                    dimensions.second,
                    if (highQuality) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
                )

                pdf.pdfiumCore.renderPageBitmap(
                    pdf.pdfDocument,
                    bitmap,
                    pageIndex,
                    0,
                    0,
                    dimensions.first,
                    dimensions.second
                )

                bitmap
            }
        }
    }

    @Throws(IOException::class)
    suspend fun decodeOrientatedImage(
        file: File,
        requiredDimens: RequiredDimens? = null
    ): Bitmap? {
        // A missing file throws, whereas a file that exists but can't be decoded returns null
        // below.
        if (!file.exists())
            throw FileNotFoundException("The image file didn't exist! $file")

        val bitmap = if (requiredDimens == null) {
            withContext(Dispatchers.IO) {
                BitmapFactory.decodeFile(file.absolutePath)
            }
        } else {
            decodeFileWithSubsampling(file.absolutePath, requiredDimens)
        }

        if (bitmap == null) {
            Log.e(TAG, "Bitmap could not be decoded")
            return null
        }

        val orientationMatrix = withContext(Dispatchers.IO) {
            val exif = ExifInterface(file.absolutePath)
            // The matrix is centred on the decoded bitmap, which may be a subsampled size rather
            // than the file's full size.
            getMatrixForOrientation(exif, PointF(bitmap.width / 2f, bitmap.height / 2f))
        }
        return withContext(Dispatchers.Default) {
            // For ORIENTATION_NORMAL or an unlisted tag the matrix is identity; filter smooths the
            // pixels when rotating or scaling.
            Bitmap.createBitmap(
                bitmap,
                0,
                0,
                bitmap.width,
                bitmap.height,
                orientationMatrix,
                true
            )
        }
    }

    @Throws(IOException::class)
    suspend fun decodeOrientatedImageDimensions(file: File): Dimens {
        if (!file.exists())
            throw FileNotFoundException("The image file didn't exist! $file")
        val options = BitmapFactory.Options().also { it.inJustDecodeBounds = true }
        // Only the bounds are read here, so no pixel memory is allocated.
        BitmapFactory.decodeFile(file.absolutePath, options)
        val width = options.outWidth.toFloat()
        val height = options.outHeight.toFloat()
        val rect = RectF(0f, 0f, width, height)

        val orientationMatrix = withContext(Dispatchers.IO) {
            val exif = ExifInterface(file.absolutePath)
            getMatrixForOrientation(exif, PointF(rect.centerX(), rect.centerY()))
        }

        // mapRect overwrites rect with the bounds of the transformed rectangle and returns false
        // if the result is no longer axis-aligned; so the log and the return value both report the
        // mapped size, e.g. 4000 x 3000 with ROTATE_90 becomes 3000 x 4000.
        val rot = orientationMatrix.mapRect(rect)
        if (
            width.toInt() > 0 && height.toInt() > 0
            && !rot
        )
            Log.e(
                TAG,
                "Unexpected matrix transformation - rectangle mapped to non-rectangle! " +
                        "${width.toInt()} x ${height.toInt()} -> ${rect.width()} x ${rect.height()}, $orientationMatrix"
            )

        return Dimens(rect.width(), rect.height())
    }

    // Builds the transformation for the EXIF orientation, flipping around the given centre
    private fun getMatrixForOrientation(exif: ExifInterface, center: PointF): Matrix {
        val matrix = Matrix()
        // A file without an orientation tag falls back to ORIENTATION_NORMAL and gets the identity
        // matrix.
        when (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> matrix.setScale(-1f, 1f, center.x, center.y)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.setRotate(180f)
            ExifInterface.ORIENTATION_FLIP_VERTICAL -> matrix.setScale(1f, -1f, center.x, center.y)
            ExifInterface.ORIENTATION_TRANSPOSE -> {
                matrix.setScale(-1f, 1f, center.x, center.y)
                // Transpose is a horizontal mirror followed by a 270 degree rotation; transverse
                // below mirrors and then rotates 90 degrees.
                matrix.postRotate(270f)
            }
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.setRotate(90f)
            ExifInterface.ORIENTATION_TRANSVERSE -> {
                matrix.setScale(-1f, 1f, center.x, center.y)
                matrix.postRotate(90f)
            }
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.setRotate(270f)
        }
        return matrix
    }

    /**
     * Takes the smaller width, and the smaller height when both are set; a null height is treated
     * as unconstrained, e.g. (100, null) and (80, 50) give (80, 50), while two null heights stay
     * null.
     */
    fun min(x: RequiredDimens, y: RequiredDimens): RequiredDimens {
        val w = min(x.width, y.width)
        val h = if (x.height != null && y.height != null) {
            min(x.height, y.height)
        } else if (x.height != null && y.height == null) {
            x.height
        } else if (x.height == null && y.height != null) {
            y.height
        } else null

        return RequiredDimens(w, h)
    }

    /**
     * Decode a file image with sampling according to the given required dimensions
     */
    private suspend fun decodeFileWithSubsampling(path: String, requiredDimens: RequiredDimens): Bitmap? {

        // First decode with inJustDecodeBounds=true to check dimensions
        val options = BitmapFactory.Options().apply {
            // With only the bounds read, outWidth and outHeight are filled without allocating a
            // bitmap.
            inJustDecodeBounds = true
        }

        withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(path, options)
        }

        // Calculate inSampleSize to reduce memory consumption
        options.inSampleSize = calculateInSampleSize(options, requiredDimens.width,
            requiredDimens.height)

        // Decode bitmap our with inSampleSize set
        options.inJustDecodeBounds = false

        // The decoded size is the original divided by inSampleSize, so it can stay larger than
        // requested.
        return BitmapFactory.decodeFile(path, options)
    }

    /**
     * Calculate the largest [BitmapFactory.Options.inSampleSize] value that is a power of 2 and
     * keeps both height and width larger than the requested height and width.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options,
                                      reqWidth: Int, reqHeight: Int?): Int {

        val (height: Int, width: Int) = options.run { Pair(outHeight, outWidth) }
        var inSampleSize = 1
        // Without a required height, it follows the image's aspect ratio: 4000 wide by 3000 high
        // with reqWidth 1000 gives h = 750.
        val h = reqHeight ?: (reqWidth.toFloat() * height / width).toInt()

        // A zero target would let the loop below double without a limit.
        if (reqWidth == 0 || h == 0) {
            throw IllegalStateException("Tried to calculate sample size for zero area")
        }

        // An image already no larger than the target keeps sample size 1.
        if (height > h || width > reqWidth) {

            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= h &&
                halfWidth / inSampleSize >= reqWidth) {
                // Tracing 4000 x 3000 to 1000 x 750: halves are 2000 and 1500; sizes 1 and 2 pass,
                // 4 fails since 1500 / 4 < 750, so 4 is returned and decodes to 1000 x 750.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }
}

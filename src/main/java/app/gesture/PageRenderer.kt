/*
 * Renders one page of an image or PDF file into a bitmap, rotates it, optionally masks it, and
 * returns either the bitmap or a typed RenderOutcome. renderPage checks each source file's
 * existence and modification time both before and after the work. A file that changes while
 * rendering therefore yields FileChangedException instead of a bitmap from stale content. Decoding
 * is delegated to ImageUtils, and its error types are mapped onto RenderError or RenderFailure
 * subtypes.
 */
package app.gesture

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import androidx.palette.graphics.Palette
import app.documents.storage.DocumentStorage.FileWithModificationDate
import app.gesture.ImageUtils.DecodeFailure
import app.gesture.ImageUtils.FileNotFoundFailure
import app.gesture.ImageUtils.IoError
import app.gesture.ImageUtils.MaxSize
import app.gesture.ImageUtils.NoImageError
import app.gesture.ImageUtils.OutOfMemoryFailure
import app.gesture.ImageUtils.PasswordError
import app.gesture.PageRenderer.RenderPageInput.MaskInfo.Mask
import app.gesture.PageRenderer.RenderPageInput.MaskInfo.MaskStyle
import app.gesture.PageRenderer.RenderPageInput.Rotation
import app.gesture.Result2.Failure
import app.gesture.Result2.Success
import com.renvodor.playscore.PlayScoreApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PageRenderer(
	private val context: Context,
) {

	data class RenderPageInput(
		val fileInfo: FileInfo,
		val renderTargetInfo: RenderTargetInfo,
		val maskInfo: MaskInfo?,
		val rotation: Rotation,
	) {
		sealed class FileInfo {
			data class ImageFileInfo(val imageFile: FileWithModificationDate) : FileInfo()
			data class PdfFileInfo(
				val pdfFile: FileWithModificationDate,
				val pageNumber: Int,
				val password: String? = null,
			) : FileInfo()
		}

		data class RenderTargetInfo(
			val dimensions: MaxSize?,
		)

		data class MaskInfo(
			val maskStyle: MaskStyle,
			val keepMask: Mask,
			val excludeMasks: List<Mask>,
		) {
			enum class MaskStyle {
				Processing,
				Preview,
			}

			/**
			 * Each value is a fraction of the bitmap size measured inward from that edge; for
			 * example, left 0.1 and right 0.2 on a 1000 px wide bitmap give the span 100..800 px.
			 * All four values at zero are treated as "no keep mask".
			 */
			data class Mask(val bottom: Float, val top: Float, val left: Float, val right: Float)
		}

		enum class Rotation(val radians: Float, val degrees: Int) {
			R0(0f, 0),
			R90(0.5f * Math.PI.toFloat(), 90),
			R180(1f * Math.PI.toFloat(), 180),
			R270(1.5f * Math.PI.toFloat(), 270),
		}
	}

	suspend fun renderPage(input: RenderPageInput): Result2<Bitmap, RenderOutcome> {
		val fileViewModels = when (val file = input.fileInfo) {
			is RenderPageInput.FileInfo.ImageFileInfo -> listOf(file.imageFile)
			is RenderPageInput.FileInfo.PdfFileInfo -> listOf(file.pdfFile)
		}

		for (fileVm in fileViewModels) {
			// The modification times must match exactly, so an older timestamp also counts as a
			// change, not only a newer one.
			if (!fileVm.file.exists() || fileVm.file.lastModified() != fileVm.modificationDate) {
				return Failure(FileChangedException(fileVm))
			}
		}

		val renderedBitmap = when (val fileInfo = input.fileInfo) {
			is RenderPageInput.FileInfo.ImageFileInfo -> {
				when (val result = ImageUtils.renderImage(fileInfo.imageFile.file, input.renderTargetInfo.dimensions)) {
					is Success -> result.value
					is Failure -> when (val error = result.error) {
						is DecodeFailure -> return Failure(FileChangedException(fileInfo.imageFile, error.wrapped))
						is FileNotFoundFailure -> return Failure(FileChangedException(fileInfo.imageFile, error.wrapped))
						// A decode that produces no image is reported as a cancelled render rather
						// than as a changed file.
						NoImageError -> return Failure(CancelledRender)
						is OutOfMemoryFailure -> return Failure(PageFailure(error))
					}
				}
			}
			is RenderPageInput.FileInfo.PdfFileInfo -> {
				// The pdfium core comes from the application object, so every renderer built on
				// the same context shares it.
				val pdfiumCore = PlayScoreApplication.from(context).pdfiumCore
				// PDF page rendering is switched to the IO dispatcher; the result is then matched
				// back on the caller's context.
				when (val result = withContext(Dispatchers.IO) {
					ImageUtils.renderPdfPage(
						pdfiumCore,
						fileInfo.pdfFile.file,
						fileInfo.password,
						fileInfo.pageNumber,
						input.renderTargetInfo.dimensions
					)
				}) {
					is Success -> result.value
					is Failure -> when (val error = result.error) {
						is PasswordError -> return Failure(PageLoadError(error))
						is FileNotFoundFailure -> return Failure(FileChangedException(fileInfo.pdfFile, error.wrapped))
						is IoError -> return Failure(UnavailablePage)
					}
				}
			}
		}

		val rotatedBitmap = if (input.rotation == Rotation.R0) {
			renderedBitmap
		}
		else {
			val matrix = Matrix()
			// Only the degrees value drives the rotation here.
			matrix.setRotate(input.rotation.degrees.toFloat())
			// With a rotation matrix, createBitmap returns the transformed bounds, so for R90 and
			// R270 the width and height swap; filter=true smooths the resampling.
			Bitmap.createBitmap(renderedBitmap, 0, 0, renderedBitmap.width, renderedBitmap.height, matrix, true)
		}

		val maskedBitmap = if (input.maskInfo != null) {
			val maskPaint: Paint
			val performCropKeepMaskFirst: Boolean
			when (input.maskInfo.maskStyle) {
				MaskStyle.Processing -> {
					performCropKeepMaskFirst = true
					// Processing fills masked areas with the page's dominant colour so they blend
					// into the background, falling back to white when Palette finds no swatch.
					maskPaint = Paint().also { it.color = Palette.from(rotatedBitmap).generate().getDominantColor(Color.WHITE) }
				}
				MaskStyle.Preview -> {
					performCropKeepMaskFirst = false
					val maskPaintLazy = lazy {
						Paint().also {
							it.color = Color.WHITE
							// An alpha of 229 out of 255 leaves the masked areas faintly visible
							// in the preview.
							it.alpha = 229
						}
					}
					maskPaint = maskPaintLazy.value
				}
			}

			// Sizes are captured once; the exclude masks only draw and don't resize, so they stay
			// valid for the keep-mask step.
			val bitmapWidth = rotatedBitmap.width
			val bitmapHeight = rotatedBitmap.height
			var bitmapAfterCropKeepMask = rotatedBitmap

			if (input.maskInfo.excludeMasks.isNotEmpty()) {
				// Canvas requires a mutable bitmap, so an immutable decode result is copied before
				// drawing.
				if (!bitmapAfterCropKeepMask.isMutable) {
					bitmapAfterCropKeepMask = bitmapAfterCropKeepMask.copy(bitmapAfterCropKeepMask.config, true)
				}
				val canvas = Canvas(bitmapAfterCropKeepMask)

				input.maskInfo.excludeMasks.forEach { mask ->
					val drawRectLeftPx = 0 + bitmapWidth * mask.left
					val drawRectRightPx = bitmapWidth - bitmapWidth * mask.right
					val drawRectTopPx = 0 + bitmapHeight * mask.top
					val drawRectBottomPx = bitmapHeight - bitmapHeight * mask.bottom

					canvas.drawRect(drawRectLeftPx, drawRectTopPx, drawRectRightPx, drawRectBottomPx, maskPaint)
				}
			}

			// Exclude masks are applied before the keep mask, so in Processing style the crop
			// takes pixels that are already painted over.
			if (input.maskInfo.keepMask != Mask(0f, 0f, 0f, 0f)) {
				// Processing physically crops to the keep area, while Preview keeps the full page
				// and paints over everything outside it.
				if (performCropKeepMaskFirst) {
					val maskLeftPx = 0 + bitmapWidth * input.maskInfo.keepMask.left
					val maskRightPx = bitmapWidth - bitmapWidth * input.maskInfo.keepMask.right
					val maskTopPx = 0 + bitmapHeight * input.maskInfo.keepMask.top
					val maskBottomPx = bitmapHeight - bitmapHeight * input.maskInfo.keepMask.bottom
					// For a 1000x1400 bitmap with keep left 0.1, right 0.2, top 0.05, bottom 0.05,
					// this crops from x=100, y=70 with width 700 and height 1260; toInt truncates
					// fractional pixels.
					bitmapAfterCropKeepMask =
						Bitmap.createBitmap(
							bitmapAfterCropKeepMask,
							maskLeftPx.toInt(),
							maskTopPx.toInt(),
							(maskRightPx - maskLeftPx).toInt(),
							(maskBottomPx - maskTopPx).toInt()
						)
				}
				else {
					if (!bitmapAfterCropKeepMask.isMutable) {
						bitmapAfterCropKeepMask = bitmapAfterCropKeepMask.copy(bitmapAfterCropKeepMask.config, true)
					}
					val canvas = Canvas(bitmapAfterCropKeepMask)

					val keepLeftPx = 0 + bitmapWidth * input.maskInfo.keepMask.left
					val keepRightPx = bitmapWidth - bitmapWidth * input.maskInfo.keepMask.right
					val keepTopPx = 0 + bitmapHeight * input.maskInfo.keepMask.top
					val keepBottomPx = bitmapHeight - bitmapHeight * input.maskInfo.keepMask.bottom
					// Whole page minus the keep area
					val keepRect = Path()
					// The outer contour runs down-right-up and the inner one right-down-left, so
					// their directions are opposite. Under WINDING the keep area's winding number
					// is zero and it stays unpainted.
					keepRect.fillType = Path.FillType.WINDING
					keepRect.moveTo(0f, 0f)
					keepRect.lineTo(0f, bitmapHeight.toFloat())
					keepRect.lineTo(bitmapWidth.toFloat(), bitmapHeight.toFloat())
					keepRect.lineTo(bitmapWidth.toFloat(), 0f)
					keepRect.close()
					keepRect.moveTo(keepLeftPx, keepTopPx)
					keepRect.lineTo(keepRightPx, keepTopPx)
					keepRect.lineTo(keepRightPx, keepBottomPx)
					keepRect.lineTo(keepLeftPx, keepBottomPx)
					keepRect.close()

					canvas.drawPath(keepRect, maskPaint)
				}
			}
			bitmapAfterCropKeepMask
		}
		else {
			rotatedBitmap
		}

		// A second check catches files that were changed or removed while decoding and masking
		// were in progress.
		for (fileVm in fileViewModels) {
			if (!fileVm.file.exists() || fileVm.file.lastModified() != fileVm.modificationDate) {
				return Failure(FileChangedException(fileVm))
			}
		}

		return Success(maskedBitmap)
	}

	/**
	 * Callers distinguish outcomes by these marker interfaces: FileChangedException and
	 * PageFailure are RenderFailures, while PageLoadError, CancelledRender and UnavailablePage are
	 * RenderErrors.
	 */
	interface RenderOutcome
	interface RenderError : RenderOutcome
	interface RenderFailure : RenderOutcome

	// The page file is in the process of being removed or modified
	class FileChangedException(file: FileWithModificationDate, cause: Throwable? = null) : Throwable(
		"File was removed or modified during rendering: $file", cause
	), RenderFailure

	/**
	 * Wraps an out-of-memory failure from image decoding.
	 */
	class PageFailure(e: OutOfMemoryFailure) : Result2.WrappedException(e), RenderFailure

	/**
	 * Wraps a PDF password error, so callers can tell a locked document from other load problems.
	 */
	class PageLoadError(e: PasswordError) : Result2.WrappedException(e), RenderError

	/**
	 * Returned when image decoding yields no image.
	 */
	object CancelledRender : RenderError

	/**
	 * Returned when PDF rendering reports an IO error.
	 */
	object UnavailablePage : RenderError

}

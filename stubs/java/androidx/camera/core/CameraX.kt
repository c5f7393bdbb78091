// Stand-in for CameraX core (androidx.camera:camera-core): the members the app calls. No camera
// device exists here, so the stand-in camera looks at a plain sheet of paper: its preview shows
// the paper's colour and a capture writes a page-sized JPEG photo of it to the file it is given.
package androidx.camera.core

import android.net.Uri
import java.awt.image.BufferedImage
import java.io.File
import java.io.IOException
import java.util.Random
import java.util.concurrent.Executor
import javax.imageio.ImageIO

/** The colour of the paper the stand-in camera sees. */
internal const val PAPER_COLOUR = 0xFFF4F3EE.toInt()

interface Camera

abstract class UseCase {
    internal open var bound = false
}

class CameraSelector private constructor(internal val lensFacing: Int) {
    class Builder {
        private var lensFacing = LENS_FACING_BACK
        fun requireLensFacing(lensFacing: Int) = apply { this.lensFacing = lensFacing }
        fun build() = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(LENS_FACING_FRONT)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(LENS_FACING_BACK)
    }
}

class Preview private constructor() : UseCase() {
    /** Told whether a bound camera streams into it. */
    fun interface SurfaceProvider {
        fun onSurfaceRequested(streaming: Boolean)
    }

    private var surfaceProvider: SurfaceProvider? = null

    override var bound = false
        set(value) {
            field = value
            surfaceProvider?.onSurfaceRequested(value)
        }

    fun setSurfaceProvider(provider: SurfaceProvider?) {
        surfaceProvider?.onSurfaceRequested(false)
        surfaceProvider = provider
        provider?.onSurfaceRequested(bound)
    }

    class Builder {
        /**
         * Both settings are ignored in this stub and the Preview keeps no state from them, unlike
         * CameraX, where they set the preview stream's aspect ratio and rotation.
         */
        fun setTargetAspectRatio(aspectRatio: Int) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = Preview()
    }
}

class CameraInfoUnavailableException(message: String) : Exception(message)

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)

class ImageCapture private constructor(private val aspectRatio: Int, var targetRotation: Int) : UseCase() {

    class Builder {
        private var aspectRatio = RATIO_4_3
        private var rotation = 0
        /**
         * The capture mode is dropped in this stub, while CameraX uses it to favour image quality
         * or shutter latency.
         */
        fun setCaptureMode(captureMode: Int) = this
        fun setTargetAspectRatio(aspectRatio: Int) = apply { this.aspectRatio = aspectRatio }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun build() = ImageCapture(aspectRatio, rotation)
    }

    class OutputFileOptions private constructor(internal val file: File) {
        class Builder(private val file: File) {
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults internal constructor(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Writes a portrait 12-megapixel photo of the paper (3:4, or 9:16 for the 16:9 ratio), with a
     * sensor's grain, on [executor].
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        executor.execute {
            if (!bound) {
                imageSavedCallback.onError(ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null))
                return@execute
            }
            val file = outputFileOptions.file
            // The photo here is made up at a fixed size and written without applying
            // targetRotation, unlike CameraX, which saves a frame from the camera sensor and takes
            // the target rotation into account.
            val height = 4032
            val width = if (aspectRatio == RATIO_16_9) height * 9 / 16 else height * 3 / 4
            val photo = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
            val grain = Random()
            photo.setRGB(0, 0, width, height, IntArray(width * height) { PAPER_COLOUR - (grain.nextInt(GRAIN) * 0x010101) }, 0, width)
            try {
                if (!ImageIO.write(photo, "jpg", file)) throw IOException("No JPEG writer")
            } catch (e: IOException) {
                imageSavedCallback.onError(ImageCaptureException(ERROR_FILE_IO, "Failed to write ${file.path}", e))
                return@execute
            }
            imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(file)))
        }
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val ERROR_FILE_IO = 1
        const val ERROR_INVALID_CAMERA = 4
        private const val RATIO_4_3 = 0
        private const val RATIO_16_9 = 1
        private const val GRAIN = 20
    }
}

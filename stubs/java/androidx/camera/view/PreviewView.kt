// Stand-in for CameraX's PreviewView (androidx.camera:camera-view): shows what the stand-in camera
// sees (the paper's colour, see androidx.camera.core) while a bound Preview streams into it.
package androidx.camera.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.PAPER_COLOUR
import androidx.camera.core.Preview

class PreviewView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var streaming = false

    val surfaceProvider = Preview.SurfaceProvider { streaming ->
        post {
            this.streaming = streaming
            setBackgroundColor(if (streaming) PAPER_COLOUR else Color.BLACK)
        }
    }

    /** The current frame, or null while nothing streams or the view has no size. */
    val bitmap: Bitmap?
        get() = if (!streaming || width == 0 || height == 0) null
        else Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(PAPER_COLOUR) }
}

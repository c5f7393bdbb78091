package com.renvodor.playscore.viewmodel

import android.graphics.drawable.Drawable
import android.widget.ImageView
import app.gesture.PageRenderer
import app.gesture.RenderError
import app.gesture.RenderFailure
import app.gesture.RenderPageInput
import app.gesture.Result2
import com.renvodor.playscore.model.showFallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.Job as _Job
import kotlinx.coroutines.withContext

/**
 * Waits for the given job, renders the page off the main thread and binds the bitmap to the view.
 * On a render error the view shows the default drawable instead.
 */
internal suspend fun bindImageContinuation(
    job: Job?,
    model: MainActivityViewModel,
    renderPressFacedInput: RenderPageInput,
    it: ImageView,
    default: Lazy<Drawable?>
) {
    // Whatever the given job does finishes before rendering starts. A null job means no wait.
    job?.join()
    // Rendering runs on Default so the calling thread is not blocked.
    val result = withContext(Dispatchers.Default) {
        PageRenderer(model.app).renderPage(renderPressFacedInput)
    }
    val result1 = when (result) {
        is Result2.Success -> result.value
        is Result2.Failure -> {
            when (val err = result.error) {
                is RenderFailure -> {
                    // Both failure kinds show the default drawable, but only RenderFailure also
                    // calls showFallback.
                    it.setImageDrawable(default.value)
                    it.showFallback(null)
                    // Returning early means no bitmap is bound after a failure.
                    return
                }
                is RenderError -> {
                    it.setImageDrawable(default.value)
                    return
                }
                else -> null
            }
        }
    }!!
    withContext(Dispatchers.Default) {
        // The bitmap is prepared off the main thread, before it is bound.
        result1.prepareToDraw()
    }
    withContext(Dispatchers.Main) {
        // The view is updated on Main.
        it.setImageBitmap(result1)
    }
}

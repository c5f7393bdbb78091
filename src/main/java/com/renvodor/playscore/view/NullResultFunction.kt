/*
 * A single shared no-argument function that always returns a null Drawable.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.Drawable

internal object NullResultFunction : () -> Drawable? {
    override operator fun invoke(): Drawable? {
        return null
    }
}

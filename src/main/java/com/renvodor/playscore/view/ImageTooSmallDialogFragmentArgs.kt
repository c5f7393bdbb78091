/*
 * Converts two optional arguments between a Bundle and a typed object: resultKey, which defaults
 * to null, and hideToolbar, which defaults to false. fromBundle fills each missing key with its
 * default on its own. For example, a bundle that holds only resultKey "x" gives ("x", false), and
 * an empty bundle gives (null, false).
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class ImageTooSmallDialogFragmentArgs(
    val resultKey: String? = null,
    val hideToolbar: Boolean = false,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        result.putBoolean("hideToolbar", this.hideToolbar)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ImageTooSmallDialogFragmentArgs {
            bundle.classLoader = ImageTooSmallDialogFragmentArgs::class.java.classLoader
            val __resultKey : String?
            if (bundle.containsKey("resultKey")) {
                __resultKey = bundle.getString("resultKey")
            } else {
                __resultKey = null
            }
            val __hideToolbar : Boolean
            // The containsKey check keeps the default apart from a stored false, though both give
            // the same value.
            if (bundle.containsKey("hideToolbar")) {
                __hideToolbar = bundle.getBoolean("hideToolbar")
            } else {
                __hideToolbar = false
            }
            return ImageTooSmallDialogFragmentArgs(__resultKey, __hideToolbar)
        }
    }
}

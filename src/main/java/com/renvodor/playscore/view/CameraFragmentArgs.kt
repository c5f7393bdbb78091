/*
 * Carries the camera screen's navigation arguments: toBundle writes them under four fixed string
 * keys, and fromBundle reads the same keys back into a new instance. Only documentId is required
 * when reading. The other three keys fall back to the same defaults as the constructor, so a round
 * trip through toBundle and fromBundle returns an equal object.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class CameraFragmentArgs(
    val documentId: String?,
    val pageIdToReplace: String? = null,
    val hideToolbar: Boolean = true,
    val pageIndexToReplace: Int = -1
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("documentId", this.documentId)
        result.putString("pageIdToReplace", this.pageIdToReplace)
        result.putBoolean("hideToolbar", this.hideToolbar)
        result.putInt("pageIndexToReplace", this.pageIndexToReplace)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CameraFragmentArgs {
            bundle.classLoader = CameraFragmentArgs::class.java.classLoader
            val __documentId : String?
            if (bundle.containsKey("documentId")) {
                __documentId = bundle.getString("documentId")
            } else {
                throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
            }
            val __pageIdToReplace : String?
            if (bundle.containsKey("pageIdToReplace")) {
                __pageIdToReplace = bundle.getString("pageIdToReplace")
            } else {
                __pageIdToReplace = null
            }
            val __hideToolbar : Boolean
            if (bundle.containsKey("hideToolbar")) {
                __hideToolbar = bundle.getBoolean("hideToolbar")
            } else {
                __hideToolbar = true
            }
            // A bundle holding only documentId = "d" yields CameraFragmentArgs("d", null, true,
            // -1), matching the constructor's defaults field by field.
            val __pageIndexToReplace : Int = if (bundle.containsKey("pageIndexToReplace")) {
                bundle.getInt("pageIndexToReplace")
            } else {
                -1
            }
            return CameraFragmentArgs(__documentId, __pageIdToReplace, __hideToolbar, __pageIndexToReplace)
        }
    }
}

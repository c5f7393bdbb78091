/*
 * Carries two required navigation arguments, a document id and a page index, to and from a Bundle
 * under the keys documentId and pageIndex. fromBundle throws IllegalArgumentException when either
 * key is absent or the id is null, so only a Bundle holding both values parses.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class CropMaskFragmentArgs(
  val documentId: String,
  val pageIndex: Int
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("documentId", this.documentId)
    result.putInt("pageIndex", this.pageIndex)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): CropMaskFragmentArgs {
      bundle.setClassLoader(CropMaskFragmentArgs::class.java.classLoader)
      val __documentId : String?
      if (bundle.containsKey("documentId")) {
        __documentId = bundle.getString("documentId")
        if (__documentId == null) {
          throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
      }
      val __pageIndex : Int
      // containsKey is needed because getInt yields 0 for an absent key, which would pass silently
      // as page 0.
      if (bundle.containsKey("pageIndex")) {
        __pageIndex = bundle.getInt("pageIndex")
      } else {
        throw IllegalArgumentException("Required argument \"pageIndex\" is missing and does not have an android:defaultValue")
      }
      return CropMaskFragmentArgs(__documentId, __pageIndex)
    }
  }
}

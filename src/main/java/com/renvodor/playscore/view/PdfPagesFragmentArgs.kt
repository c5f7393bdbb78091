/*
 * Holds the arguments of the PDF pages screen and converts them to and from a Bundle. toBundle and
 * fromBundle use the same two keys, so a round trip yields an equal object. documentId is
 * required, and deleteOnCancel falls back to false.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class PdfPagesFragmentArgs(
  val documentId: String,
  val deleteOnCancel: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("documentId", this.documentId)
    result.putBoolean("deleteOnCancel", this.deleteOnCancel)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PdfPagesFragmentArgs {
      // The class loader is set before any value is read, so unparcelling resolves this app's
      // classes.
      bundle.setClassLoader(PdfPagesFragmentArgs::class.java.classLoader)
      val __documentId : String?
      if (bundle.containsKey("documentId")) {
        __documentId = bundle.getString("documentId")
        if (__documentId == null) {
          throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
      }
      val __deleteOnCancel : Boolean
      // An absent key gives false, matching the constructor default; a bundle holding only
      // documentId gives deleteOnCancel = false.
      __deleteOnCancel = if (bundle.containsKey("deleteOnCancel")) {
        bundle.getBoolean("deleteOnCancel")
      } else {
        false
      }
      return PdfPagesFragmentArgs(__documentId, __deleteOnCancel)
    }
  }
}

/*
 * Carries the navigation arguments for DocumentFragment: a required document id and isPdf flag,
 * plus three optional values. toBundle always writes all five keys. fromBundle requires only
 * documentId and isPdf and substitutes the constructor's defaults for the rest, so a Bundle with
 * just the two required keys still parses.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class DocumentFragmentArgs(
  val documentId: String,
  val isPdf: Boolean,
  val autoplay: Boolean = false,
  val scrollToPosition: Int = 0,
  val isSinglePagePdf: Boolean = false
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("documentId", this.documentId)
    result.putBoolean("isPdf", this.isPdf)
    result.putBoolean("autoplay", this.autoplay)
    result.putInt("scrollToPosition", this.scrollToPosition)
    result.putBoolean("isSinglePagePdf", this.isSinglePagePdf)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DocumentFragmentArgs {
      bundle.setClassLoader(DocumentFragmentArgs::class.java.classLoader)
      val __documentId : String?
      if (bundle.containsKey("documentId")) {
        __documentId = bundle.getString("documentId")
        if (__documentId == null) {
          throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
      }
      val __isPdf : Boolean
      // containsKey matters because getBoolean returns false for an absent key, which would make a
      // missing isPdf read as a non-PDF.
      if (bundle.containsKey("isPdf")) {
        __isPdf = bundle.getBoolean("isPdf")
      } else {
        throw IllegalArgumentException("Required argument \"isPdf\" is missing and does not have an android:defaultValue")
      }
      val __autoplay : Boolean
      if (bundle.containsKey("autoplay")) {
        __autoplay = bundle.getBoolean("autoplay")
      } else {
        // These fallbacks must match the constructor defaults; otherwise an omitted argument would
        // take different values in directly built args and in args parsed from a Bundle.
        __autoplay = false
      }
      val __scrollToPosition : Int
      if (bundle.containsKey("scrollToPosition")) {
        __scrollToPosition = bundle.getInt("scrollToPosition")
      } else {
        // Example: a Bundle holding only documentId and isPdf = true yields autoplay false,
        // scrollToPosition 0 and isSinglePagePdf false.
        __scrollToPosition = 0
      }
      val __isSinglePagePdf : Boolean
      if (bundle.containsKey("isSinglePagePdf")) {
        __isSinglePagePdf = bundle.getBoolean("isSinglePagePdf")
      } else {
        __isSinglePagePdf = false
      }
      return DocumentFragmentArgs(__documentId, __isPdf, __autoplay, __scrollToPosition,
          __isSinglePagePdf)
    }
  }
}

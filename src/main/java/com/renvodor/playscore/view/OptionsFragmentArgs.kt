/*
 * Holds the options screen's documentId argument and converts it to and from a Bundle under the
 * key "documentId". toBundle writes what fromBundle reads, so a round trip gives an equal object.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class OptionsFragmentArgs(
  val documentId: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("documentId", this.documentId)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): OptionsFragmentArgs {
      bundle.classLoader = OptionsFragmentArgs::class.java.classLoader
      val __documentId : String?
      if (bundle.containsKey("documentId")) {
        __documentId = bundle.getString("documentId")
        if (__documentId == null) {
          throw IllegalArgumentException("Argument \"documentId\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"documentId\" is missing and does not have an android:defaultValue")
      }
      return OptionsFragmentArgs(__documentId)
    }
  }
}

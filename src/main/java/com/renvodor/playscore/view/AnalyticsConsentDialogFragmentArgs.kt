/*
 * Carries the single required string argument of the analytics consent dialog, stored in a Bundle
 * under the key "resultKey": toBundle writes it, and fromBundle reads it back, throwing
 * IllegalArgumentException if the key is absent or holds null.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class AnalyticsConsentDialogFragmentArgs(
  val resultKey: String,
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("resultKey", this.resultKey)
    return result
  }

  companion object {
    @Suppress("CanBeVal")
    @JvmStatic
    fun fromBundle(bundle: Bundle): AnalyticsConsentDialogFragmentArgs {
      // The class loader is set before any read so the bundle can unparcel values with this app's
      // classes.
      bundle.classLoader = AnalyticsConsentDialogFragmentArgs::class.java.classLoader
      val __resultKey : String?
      if (bundle.containsKey("resultKey")) {
        __resultKey = bundle.getString("resultKey")
        if (__resultKey == null) {
          throw IllegalArgumentException("Argument \"resultKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"resultKey\" is missing and does not have an android:defaultValue")
      }
      return AnalyticsConsentDialogFragmentArgs(__resultKey)
    }
  }
}

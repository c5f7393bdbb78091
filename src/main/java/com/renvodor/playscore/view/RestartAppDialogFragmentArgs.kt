/*
 * Carries the single required argument of the restart dialog, the key under which it posts its
 * result, and maps that argument to and from a Bundle under the key "resultKey".
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class RestartAppDialogFragmentArgs(
  val resultKey: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putString("resultKey", this.resultKey)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): RestartAppDialogFragmentArgs {
      // The class loader is set before the bundle is read, so values resolve with this app's
      // classes.
      bundle.setClassLoader(RestartAppDialogFragmentArgs::class.java.classLoader)
      val __resultKey : String?
      if (bundle.containsKey("resultKey")) {
        __resultKey = bundle.getString("resultKey")
        if (__resultKey == null) {
          throw IllegalArgumentException("Argument \"resultKey\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"resultKey\" is missing and does not have an android:defaultValue")
      }
      return RestartAppDialogFragmentArgs(__resultKey)
    }
  }
}

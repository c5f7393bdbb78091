/*
 * Holds the dialog's one navigation argument, a non-null SKU string, and converts it to and from a
 * Bundle under the key "sku".
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class StoreItemDialogFragmentArgs(
    val sku: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("sku", this.sku)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): StoreItemDialogFragmentArgs {
            // fromBundle throws IllegalArgumentException when the key is absent or its value is
            // null, so no instance ever carries a null SKU.
            bundle.setClassLoader(StoreItemDialogFragmentArgs::class.java.classLoader)
            val __sku : String?
            if (bundle.containsKey("sku")) {
                __sku = bundle.getString("sku")
                if (__sku == null) {
                    throw IllegalArgumentException("Argument \"sku\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sku\" is missing and does not have an android:defaultValue")
            }
            return StoreItemDialogFragmentArgs(__sku)
        }
    }
}

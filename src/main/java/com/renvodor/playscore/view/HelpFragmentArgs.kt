/*
 * Converts the optional resultKey argument between a Bundle and a typed object, defaulting it to
 * null when the key is missing.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import androidx.navigation.NavArgs

data class HelpFragmentArgs(
    val resultKey: String? = null,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // The key is written even when the value is null, so fromBundle gets a present key with a
        // null value and returns null either way.
        result.putString("resultKey", this.resultKey)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HelpFragmentArgs {
            bundle.classLoader = HelpFragmentArgs::class.java.classLoader
            val __resultKey : String?
            if (bundle.containsKey("resultKey")) {
                __resultKey = bundle.getString("resultKey")
            } else {
                __resultKey = null
            }
            return HelpFragmentArgs(__resultKey)
        }
    }
}

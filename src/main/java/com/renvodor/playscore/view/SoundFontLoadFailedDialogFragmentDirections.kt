/*
 * Gives the sound font failure dialog the shared navigation actions. Each is forwarded unchanged
 * to NavigationMainDirections, and the private constructor leaves only the companion functions to
 * call.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class SoundFontLoadFailedDialogFragmentDirections private constructor() {
    companion object {
        fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

        /**
         * resultKey can be left out and then defaults to null; the analytics consent action below
         * has no default and needs a non-null key.
         */
        fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
            NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
            NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        fun actionCannotContactPlayStore(): NavDirections = NavigationMainDirections.actionCannotContactPlayStore()

        fun actionSoundFontLoadFailed(): NavDirections = NavigationMainDirections.actionSoundFontLoadFailed()
    }
}

/*
 * Gives the analytics consent dialog the navigation actions shared through
 * NavigationMainDirections. Each function passes its arguments straight through and returns the
 * resulting NavDirections unchanged.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

class AnalyticsConsentDialogFragmentDirections private constructor() {
  companion object {
    fun actionImportDocument(
      uri: Uri,
      mimetype: String?
    ): NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    /**
     * resultKey defaults to null, so callers may omit it, and a null value is forwarded as is.
     */
    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections = NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections = NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

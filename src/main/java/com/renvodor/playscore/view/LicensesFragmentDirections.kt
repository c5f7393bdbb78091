/*
 * Provides the navigation actions reachable from the licenses screen. Every factory passes its
 * arguments unchanged to the same-named NavigationMainDirections factory, so these actions share
 * their action IDs and argument bundles with the main graph.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections

/**
 * The private constructor leaves the companion factories as the only entry point.
 */
class LicensesFragmentDirections private constructor() {
  companion object {
    fun actionImportDocument(
      uri: Uri,
      mimetype: String?
    ): NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

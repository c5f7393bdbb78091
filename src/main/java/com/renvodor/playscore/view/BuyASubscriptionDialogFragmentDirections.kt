/*
 * Lists the navigation actions available from the subscription dialog. actionClickStore is this
 * dialog's own action and takes no arguments. The other functions forward to the shared
 * NavigationMainDirections and return its NavDirections unchanged.
 */
package com.renvodor.playscore.view

import android.net.Uri
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.MimeType

class BuyASubscriptionDialogFragmentDirections private constructor() {
  companion object {
    /**
     * ActionOnlyNavDirections holds only the action id R.id.action_clickStore, with an empty
     * argument bundle.
     */
    fun actionClickStore(): NavDirections = ActionOnlyNavDirections(R.id.action_clickStore)

    fun actionImportDocument(
      uri: Uri,
      mimetype: MimeType
    ): NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections = NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections = NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

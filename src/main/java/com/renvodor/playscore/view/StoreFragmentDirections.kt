/*
 * Builds navigation actions from the store fragment. One local action carries a product sku, and
 * the shared actions are forwarded to NavigationMainDirections. ActionClickStoreItem is private,
 * so callers get it only as a NavDirections returned by actionClickStoreItem.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R

class StoreFragmentDirections private constructor() {
    /**
     * Puts sku into the arguments bundle under the key sku, which the destination must read by the
     * same name; as a data class, two instances with the same sku compare equal.
     */
    private data class ActionClickStoreItem(val sku: String) : NavDirections {
        override fun getActionId() = R.id.action_clickStoreItem
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("sku", this.sku)
            return result
        }
    }

    companion object {
        /**
         * Returns a new instance on every call and passes sku through without checking it, so an
         * empty string is also passed through.
         */
        fun actionClickStoreItem(sku: String): NavDirections = ActionClickStoreItem(sku)

        fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
            NavigationMainDirections.actionImportDocument(uri, mimetype)

        fun actionShowHelpOnStartup(
            resultKey: String? = null
        ): NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

        fun actionAskForAnalyticsConsentOnStartup(
            resultKey: String
        ): NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

        fun actionCannotContactPlayStore(): NavDirections = NavigationMainDirections.actionCannotContactPlayStore()

        fun actionSoundFontLoadFailed(): NavDirections = NavigationMainDirections.actionSoundFontLoadFailed()
    }
}

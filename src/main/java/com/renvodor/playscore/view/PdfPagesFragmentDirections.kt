/*
 * Builds the navigation directions used when leaving the PDF pages screen. actionClickDone packs
 * five values into a Bundle for the click-done action. The remaining factories forward to
 * NavigationMainDirections so shared actions are defined once. Only documentId and isPdf must be
 * given: actionClickDone("x", true) produces autoplay = false, scrollToPosition = 0 and
 * isSinglePagePdf = false.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R

class PdfPagesFragmentDirections private constructor() {
  /**
   * As a data class, two directions with identical field values compare equal.
   */
  private data class ActionClickDone(
    val documentId: String,
    val isPdf: Boolean,
    val autoplay: Boolean,
    val scrollToPosition: Int,
    val isSinglePagePdf: Boolean
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickDone

    /**
     * A fresh Bundle is built on each call, with keys named after the fields. scrollToPosition is
     * passed on with no range check, so a negative value reaches the destination unchanged.
     */
    override fun getArguments(): Bundle {
      val result = Bundle()
      result.putString("documentId", this.documentId)
      result.putBoolean("isPdf", this.isPdf)
      result.putBoolean("autoplay", this.autoplay)
      result.putInt("scrollToPosition", this.scrollToPosition)
      result.putBoolean("isSinglePagePdf", this.isSinglePagePdf)
      return result
    }
  }

  companion object {
    fun actionClickDone(
      documentId: String,
      isPdf: Boolean,
      autoplay: Boolean = false,
      scrollToPosition: Int = 0,
      isSinglePagePdf: Boolean = false
    ): NavDirections = ActionClickDone(documentId, isPdf, autoplay, scrollToPosition,
        isSinglePagePdf)

    fun actionImportDocument(uri: Uri, mimetype: String?): NavDirections =
        NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null):
        NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String): NavDirections =
        NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

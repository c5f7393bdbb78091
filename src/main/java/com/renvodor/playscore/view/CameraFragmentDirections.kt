/*
 * Builds NavDirections objects for leaving the camera screen, each pairing a navigation action id
 * with a Bundle of arguments. The two private data classes hold the arguments of the
 * camera-specific actions and pack them under fixed string keys when getArguments is called. The
 * remaining factories forward to NavigationMainDirections. Because the constructor is private, the
 * companion functions are the only way to get these objects.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R

class CameraFragmentDirections private constructor() {
  /**
   * documentId and isPdf have no defaults, so every caller must supply them. Being a data class,
   * two actions with the same arguments compare equal.
   */
  private data class ActionConfirmPhoto(
    public val documentId: String,
    public val isPdf: Boolean,
    public val autoplay: Boolean = false,
    public val scrollToPosition: Int = 0,
    public val isSinglePagePdf: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_confirmPhoto

    /**
     * Each call builds a new Bundle and writes every field, even one left at its default. For
     * example, actionConfirmPhoto("d", false) gives autoplay false, scrollToPosition 0 and
     * isSinglePagePdf false.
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

  private data class ActionTakePhotoTooSmall(
    public val resultKey: String? = null,
    public val hideToolbar: Boolean = false
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_TakePhotoTooSmall

    /**
     * A null resultKey is still written under its key as a null string, not left out of the
     * bundle.
     */
    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        result.putBoolean("hideToolbar", this.hideToolbar)
        return result
      }
  }

  public companion object {
    public fun actionConfirmPhoto(
      documentId: String,
      isPdf: Boolean,
      autoplay: Boolean = false,
      scrollToPosition: Int = 0,
      isSinglePagePdf: Boolean = false
    ): NavDirections = ActionConfirmPhoto(documentId, isPdf, autoplay, scrollToPosition,
        isSinglePagePdf)

    public fun actionTakePhotoTooSmall(resultKey: String? = null, hideToolbar: Boolean = false):
        NavDirections = ActionTakePhotoTooSmall(resultKey, hideToolbar)

    /**
     * This and the following factories add no arguments of their own; they return whatever
     * NavigationMainDirections builds for the same parameters.
     */
    public fun actionImportDocument(uri: Uri, mimetype: String?):
        NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    public fun actionShowHelpOnStartup(resultKey: String? = null):
        NavDirections = NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    public fun actionAskForAnalyticsConsentOnStartup(resultKey: String?):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    public fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    public fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

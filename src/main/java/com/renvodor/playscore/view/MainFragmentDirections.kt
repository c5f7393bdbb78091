/*
 * Builds the NavDirections the main screen navigates with. Actions that carry arguments are
 * private data classes whose getArguments packs their fields into a new Bundle under fixed string
 * keys, which the destination reads back by the same keys. Argument-free actions use
 * ActionOnlyNavDirections, and shared global actions are forwarded to NavigationMainDirections,
 * all reached through the companion factories.
 */
package com.renvodor.playscore.view

import android.net.Uri
import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.renvodor.playscore.NavigationMainDirections
import com.renvodor.playscore.R
import app.ui.tasks.ActionClickCameraFromMain
import app.ui.tasks.ActionClickDocument

class MainFragmentDirections private constructor() {
  /**
   * A null resultKey is still written, so the bundle always holds the "resultKey" key, possibly
   * mapped to null.
   */
  private data class ActionClickHelp(
    val resultKey: String? = null
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_clickHelp

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  /**
   * As a data class with array fields, its generated equals and hashCode compare documentIds and
   * lockedDocumentIds by reference, not by content.
   */
  private data class ActionDeleteDocuments(
    val documentIds: Array<String>,
    val lockedDocumentIds: Array<String>,
    val resultKey: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_deleteDocuments

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putStringArray("documentIds", this.documentIds)
        result.putStringArray("lockedDocumentIds", this.lockedDocumentIds)
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  private data class ActionExportDocuments(val documentIds: Array<String>) : NavDirections {
    override fun getActionId(): Int = R.id.action_exportDocuments

    /**
     * Only documentIds goes into the bundle here, and no resultKey is written.
     */
    override fun getArguments(): Bundle = Bundle().apply { putStringArray("documentIds", documentIds) }
  }

  private data class ActionAskForAnalyticsConsent(
    val resultKey: String?
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_askForAnalyticsConsent

    override fun getArguments(): Bundle {
        val result = Bundle()
        result.putString("resultKey", this.resultKey)
        return result
      }
  }

  companion object {
    /**
     * Returns an ActionClickDocument built from the four values. The single-page PDF and autoplay
     * flags default to false when omitted.
     */
    fun actionClickDocument(
      documentId: String,
      isPdf: Boolean,
      isSinglePagePdf: Boolean = false,
      autoplayOnFirstMidiLoad: Boolean = false
    ): NavDirections = ActionClickDocument(documentId, isPdf, isSinglePagePdf, autoplayOnFirstMidiLoad)

    /**
     * ActionOnlyNavDirections carries only the action ID and supplies an empty argument bundle.
     */
    fun actionClickAbout(): NavDirections = ActionOnlyNavDirections(R.id.action_clickAbout)

    fun actionClickHelp(resultKey: String? = null): NavDirections = ActionClickHelp(resultKey)

    fun actionClickStore(): NavDirections = ActionOnlyNavDirections(R.id.action_clickStore)

    fun actionClickCameraFromMain(): NavDirections = ActionClickCameraFromMain()

    /**
     * By default no documents are marked locked, so lockedDocumentIds becomes an empty array
     * rather than null, and resultKey is null.
     */
    fun actionDeleteDocuments(
      documentIds: Array<String>,
      lockedDocumentIds: Array<String> = emptyArray(),
      resultKey: String? = null
    ): NavDirections = ActionDeleteDocuments(documentIds, lockedDocumentIds, resultKey)

    /** The multi-document export dialog; its "resultKey" is filled by navigateForResult. */
    fun actionExportDocuments(documentIds: Array<String>): NavDirections =
        ActionExportDocuments(documentIds)

    fun actionAskForAnalyticsConsent(resultKey: String?): NavDirections =
        ActionAskForAnalyticsConsent(resultKey)

    /**
     * This and the following factories delegate to the global actions in NavigationMainDirections
     * with their arguments unchanged.
     */
    fun actionImportDocument(
      uri: Uri,
      mimetype: String?
    ): NavDirections = NavigationMainDirections.actionImportDocument(uri, mimetype)

    fun actionShowHelpOnStartup(resultKey: String? = null): NavDirections =
        NavigationMainDirections.actionShowHelpOnStartup(resultKey)

    fun actionAskForAnalyticsConsentOnStartup(resultKey: String?):
        NavDirections = NavigationMainDirections.actionAskForAnalyticsConsentOnStartup(resultKey)

    fun actionCannotContactPlayStore(): NavDirections =
        NavigationMainDirections.actionCannotContactPlayStore()

    fun actionSoundFontLoadFailed(): NavDirections =
        NavigationMainDirections.actionSoundFontLoadFailed()
  }
}

/*
 * Checks a document against the user's features in a fixed order: PDF access, then multiple pages,
 * then, after processing succeeds with music, more than two staves. The first missing feature
 * opens the subscription dialog with the matching reason. When no check gates the click, the
 * document is marked writeable. Navigation happens only while the fragment's destination is the
 * current one.
 */
package com.renvodor.playscore.view

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import app.model.document.DocumentModel
import app.model.document.ScoreFeature
import app.database.migration.DocumentConfigWithProcessResults.DocumentProcessStatus
import com.renvodor.playscore.R
import com.renvodor.playscore.model.hasFeature
import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.view.dialogs.BuyASubscriptionDialogFragment.Companion.Reason
import kotlinx.coroutines.launch
import java.io.Serializable

class SubscriptionGateClickListener(
    private val documentModel: DocumentModel,
    private val features: Set<ScoreFeature>,
    private val fragment: DocumentFragment,
    private val processStatus: DocumentProcessStatus?
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (documentModel.document.config.pdfPresent && hasFeature(features, ScoreFeature.pdf).not()) {
            // If the fragment is not the current destination, the click does nothing, and the
            // later checks are skipped as well.
            if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                navigateToSubscription(fragment.navController!!, Reason.ON_UNLOCK_PDF)
            }
        } else if (documentModel.document.config.pageCount > 1 && hasFeature(features, ScoreFeature.multipage).not()) {
            if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                navigateToSubscription(fragment.navController!!, Reason.ON_UNLOCK_MULTI_PAGE)
            }
        } else {
            if (processStatus == DocumentProcessStatus.PROCESS_SUCCEEDED_WITH_MUSIC) {
                // This takes the first page, in the map's value order, that has at least one
                // staff.
                val lastResult = documentModel.document.fullResults
                    ?.pages
                    ?.values
                    ?.firstOrNull { it.staffCount > 0 }
                // A missing result counts as 0 staves and passes. For example, 3 staves without
                // allstaves gates the click, while 2 staves does not.
                if ((lastResult?.staffCount ?: 0) > 2 && !hasFeature(features, ScoreFeature.allstaves)) {
                    if (isCurrentDestination(fragment.navController!!, fragment.destinationId)) {
                        navigateToSubscription(fragment.navController!!, Reason.ON_UNLOCK_TOO_MANY_STAVES)
                    }
                    // The return keeps a gated document from also being marked writeable.
                    return
                }
            }
            // This is reached when every gate passes, or when processing did not succeed with
            // music, in which case the staff count is never checked.
            fragment.viewLifecycleOwner.lifecycleScope.launch {
                fragment.mainViewModel.updateWriteable(fragment.stateOwner.documentId, true)
            }
        }
    }

    // Packs the reason the way navigation arguments are stored and opens the subscription dialog.
    private fun navigateToSubscription(navController: NavController, reason: Reason) {
        val bundle = Bundle()
        // Reason is tested for Parcelable first and then for Serializable, and any other type
        // throws. A Kotlin enum is Serializable, so an enum that is not Parcelable takes the
        // second branch.
        if (Parcelable::class.java.isAssignableFrom(Reason::class.java)) {
            bundle.putParcelable("reason", (reason as Any) as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Reason::class.java)) {
                throw UnsupportedOperationException(
                    Reason::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            bundle.putSerializable("reason", reason)
        }
        bundle.putString("resultKey", null)
        navController.navigate(R.id.action_needSubscription, bundle, null)
    }
}

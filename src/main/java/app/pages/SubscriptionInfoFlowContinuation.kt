/*
 * Forwards item info for one subscription product into a caller's collector by collecting a
 * SkuInfoFlow built from the non-null subscription state updates.
 */
package app.pages

import android.app.Activity
import app.model.document.FeatureRepository
import com.android.billingclient.api.SkuDetails
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.filterNotNull

/**
 * Suspends while collection runs, returning only when the SkuInfoFlow completes or collection
 * throws.
 */
suspend fun StoreItemDialogFragmentViewModel.collectSubscriptionInfo(callerFlow: FlowCollector<StoreItemDialogFragmentViewModel.ItemInfo>, skuDetailsMap: Map<String, SkuDetails>, productId: String, subscription: FeatureRepository.Subscription, currentActivity: Activity) {

  // Emits the item info derived from every purchase state update
  SkuInfoFlow(featureRepository.subscriptionStateFlow.filterNotNull(), skuDetailsMap, productId, this, subscription, currentActivity)
    .collect(callerFlow)

}

/*
 * Launches the feature repository's subscription purchase for productId, using the caller's
 * current activity.
 */
package app.pages

import android.app.Activity
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel

suspend fun StoreItemDialogFragmentViewModel.buttonAction5(currentActivity: Activity, productId: String) {

  featureRepository.purchaseSubscription(currentActivity, productId)

}

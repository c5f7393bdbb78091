/*
 * Refreshes subscriptions by delegating to the view model's feature repository.
 */
package app.pages

import com.renvodor.playscore.viewmodel.StoreFragmentViewModel

suspend fun StoreFragmentViewModel.refreshSubscriptions() {

  featureRepository.refreshSubscriptions()

}

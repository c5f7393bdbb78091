/*
 * Turns the repository's SKU details and subscription state into the rows the store screen shows.
 * storeItems restarts on every new SKU map: a null map yields one null, otherwise StoreItemsFlow
 * emits a fresh list for each non-null subscription state. Each list holds a monthly title, two
 * monthly SKU rows, a yearly title and two yearly rows, all built by buildStoreItem. It marks the
 * row matching the active subscription as current and all others as available.
 */
package com.renvodor.playscore.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.model.document.FeatureRepository.SubscriptionState
import com.android.billingclient.api.SkuDetails
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.trimmedTitle
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow

/**
 * View model backing the Store Fragment.
 */
class StoreFragmentViewModel(app: Application) : AndroidViewModel(app) {

  val featureRepository = PlayScoreApplication.fromApplication(app).featureModelRepository
  /**
   * flatMapLatest cancels the previous inner flow when a new SKU map arrives, so no list is built
   * from an outdated map.
   */
  val storeItems: Flow<List<StoreItem>?> = featureRepository.skuDetails.flatMapLatest {
    flow<List<StoreItem>?> {
      val skuToDetails = it
      when {
        // A null map is passed on as a single null, so collectors can tell it apart from an empty
        // list.
        skuToDetails == null -> emit(null)
        else -> emitAll(StoreItemsFlow(getApplication(), featureRepository.subscriptionStateFlow.filterNotNull(), skuToDetails))
      }

    }
  }

  //
  // Data objects
  //

  /**
   * Emits the list of store items for every subscription state.
   */
  private class StoreItemsFlow(
    private val app: Application,
    private val subscriptionStateFlow: Flow<SubscriptionState>,
    private val skuDetailsMap: Map<String, SkuDetails>
  ) : Flow<List<StoreItem>> {
    /**
     * Runs for as long as subscriptionStateFlow keeps emitting, and sends one six-item list per
     * state, always in the same order.
     */
    override suspend fun collect(collector: FlowCollector<List<StoreItem>>) {
      subscriptionStateFlow.collect {
        collector.emit(
          listOf(
            StoreItem.Title(app.getString(R.string.fragment_store_monthly_title)),
            buildStoreItem(
              skuDetailsMap,
              it,
              "subscription.productivity.monthly"
            ),
            buildStoreItem(
              skuDetailsMap,
              it,
              "subscription.professional.monthly"
            ),
            StoreItem.Title(app.getString(R.string.fragment_store_yearly_title)),
            buildStoreItem(
              skuDetailsMap,
              it,
              "subscription.productivity.yearly"
            ),
            buildStoreItem(
              skuDetailsMap,
              it,
              "subscription.professional.yearly"
            )
          )
        )
      }
    }
  }

  sealed class StoreItem {

    data class Title(val title: String) : StoreItem()

    /**
     * The fields are open so the data subclasses can override them, which puts them into each
     * subclass's equals, hashCode and copy.
     */
    sealed class SkuItem(
      open val sku: String,
      open val name: String,
      open val description: String,
      open val price: String
    ) : StoreItem() {
      data class CurrentSubscription(
        override val sku: String,
        override val name: String,
        override val description: String,
        override val price: String,
        val isCancelled: Boolean
      ) : SkuItem(sku, name, description, price)

      data class AvailableSubscription(
        override val sku: String,
        override val name: String,
        override val description: String,
        override val price: String
      ) : SkuItem(sku, name, description, price)
    }
  }

  companion object {

    private val TAG = StoreFragmentViewModel::class.simpleName

    private fun buildStoreItem(
      skuDetailsMap: Map<String, SkuDetails>,
      subscriptionState: SubscriptionState,
      sku: String
    ): StoreItem {
      // An SKU id missing from the map throws here, and the exception ends collection of
      // storeItems.
      val skuDetails = skuDetailsMap[sku] ?: throw IllegalStateException(
        "Could not find sku $sku"
      )
      val title = skuDetails.trimmedTitle
      val description = skuDetails.description
      val price = skuDetails.price
      return when (subscriptionState) {
        // With no subscription, or after unsubscribing, every SKU is offered as purchasable.
        SubscriptionState.NoSubscription, SubscriptionState.Unsubscribed -> StoreItem.SkuItem.AvailableSubscription(
          sku,
          title,
          description,
          price
        )
        is SubscriptionState.SubscriptionWithDetails -> if (subscriptionState.subscription.sku == sku) {
          // A subscription that no longer auto-renews counts as cancelled: isAutoRenewing false
          // gives isCancelled true.
          val isCancelled = !subscriptionState.details.isAutoRenewing
          StoreItem.SkuItem.CurrentSubscription(
            sku,
            title,
            description,
            price,
            isCancelled
          )
        } else {
          // All SKUs other than the active one stay available; an active professional monthly plan
          // leaves professional yearly shown as available.
          StoreItem.SkuItem.AvailableSubscription(
            sku,
            title,
            description,
            price
          )
        }
      }
    }
  }
}

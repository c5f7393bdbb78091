/*
 * Wraps Google Play Billing for subscription products and ties its connection to a process
 * lifecycle. Each start builds a new BillingClient and stores a deferred that completes once setup
 * finishes; a coroutine waiting on it then loads SKU details for the known subscription SKUs,
 * queries existing subscriptions and acknowledges any that are not yet acknowledged. Each stop
 * clears the deferred and ends that connection. Results are published through two StateFlows.
 * makePurchase and fetchPurchases await the shared deferred, so they suspend until setup finishes.
 * makePurchase also needs the SKU details to be loaded before the product can be bought.
 */
package com.renvodor.playscore.playstore

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Exposes purchasing and the latest SKU details and purchases, with a lifecycle-driven
 * implementation nested inside.
 */
interface PlayScoreBillingClient {

    /**
     * The fields are passed to setOldSku and setReplaceSkusProrationMode so that the new purchase
     * replaces an existing subscription.
     */
    data class UpgradeParams(val oldSku: String, val oldPurchaseToken: String, val prorationMode: Int)

    /**
     * Returns the billing response code from launching the purchase flow; the purchase itself
     * arrives later through the client's purchases listener.
     */
    suspend fun makePurchase(activity: Activity, sku: String, upgradeParams: UpgradeParams?): Int
    /**
     * Holds null until the first successful SKU details query, then a map keyed by SKU.
     */
    val skuDetails: StateFlow<Map<String, SkuDetails>?>
    suspend fun fetchPurchases(): List<Purchase>?
    val purchases: StateFlow<List<Purchase>?>

    companion object {
        // Log tag shared by the implementation's messages.
        val TAG = PlayScoreBillingClient::class.simpleName
    }

    class PlayScoreBillingClientImpl(
        private val context: Context,
        processLifecycleOwner: LifecycleOwner,
        private val knownSubscriptionSkus: List<String>
    ) : PlayScoreBillingClient {

        /**
         * With a SupervisorJob, one failing coroutine does not cancel the others launched here.
         */
        private val scope = CoroutineScope(SupervisorJob())

        /**
         * Null while the process is stopped; replaced on every ON_START and awaited by callers
         * needing a connected client.
         */
        private var billingClientFuture: CompletableDeferred<BillingClient>? = null

        init {
            processLifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                @OnLifecycleEvent(Lifecycle.Event.ON_START)
                fun onVisible() {
                    // The deferred is stored before the client is built so that calls made while
                    // setup is still in progress suspend instead of seeing null.
                    val deferred = CompletableDeferred<BillingClient>().also { billingClientFuture = it }
                    // Waits for setup to finish, then loads SKU details before querying and
                    // acknowledging existing purchases.
                    scope.launch {
                        val billingClient = deferred.await()
                        fetchSkuDetails(billingClient)
                        queryPurchases(billingClient)?.let { acknowledgePurchases(billingClient, it) }
                    }

                    // Declared lateinit so the purchases listener lambda can refer to the client
                    // it is being passed to.
                    lateinit var billingClient: BillingClient
                    billingClient = BillingClient.newBuilder(context.applicationContext)
                        .setListener { billingResult, purchases ->
                            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                                // New purchases reported by the listener go through the same
                                // acknowledgement filter as queried ones.
                                scope.launch { acknowledgePurchases(billingClient, purchases) }
                            }
                        }
                        .enablePendingPurchases()
                        .build()
                    if (!billingClient.isReady) {
                        Log.d(TAG, "onVisible: starting billing connection")
                        billingClient.startConnection(object : BillingClientStateListener {
                            override fun onBillingSetupFinished(billingResult: BillingResult) {
                                // Completes with the client whatever the setup result code is, so
                                // later steps check isReady themselves.
                                deferred.complete(billingClient)
                            }

                            override fun onBillingServiceDisconnected() {
                            }
                        })
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
                fun onNotVisible() {
                    // The field is cleared before ending the connection, so calls made after stop
                    // see null instead of a closing client.
                    val current = billingClientFuture
                    billingClientFuture = null
                    current?.let {
                        // Awaiting first means a connection still being set up is ended once setup
                        // finishes.
                        scope.launch { it.await().endConnection() }
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
                fun onResume() {
                    // Refreshes the purchases flow on every resume; before any ON_START this only
                    // logs a warning.
                    scope.launch { fetchPurchases() }
                }
            })
        }

        // Output
        private val _skuDetails = MutableStateFlow<Map<String, SkuDetails>?>(null)
        /**
         * Read-only views of the private mutable flows, which only the fetch and query methods
         * write.
         */
        override val skuDetails: StateFlow<Map<String, SkuDetails>?> = _skuDetails.asStateFlow()
        private val _purchases = MutableStateFlow<List<Purchase>?>(null)
        override val purchases: StateFlow<List<Purchase>?> = _purchases.asStateFlow()

        // Query Google Play Billing for existing purchases.
        override suspend fun fetchPurchases() = billingClientFuture?.await()?.let {
            // Suspends until the current connection's setup finishes, then reads and publishes the
            // subscription purchases.
            queryPurchases(it)
        }.also {
            // A null result covers both a missing client and a query that returned no list, and
            // both log the same message.
            if (it == null) {
                Log.w(TAG, "fetchPurchases called before billing client connected")
            }
        }

        override suspend fun makePurchase(activity: Activity, sku: String, upgradeParams: UpgradeParams?): Int {
            // Throws IllegalStateException when called while stopped, meaning after ON_STOP and
            // before the next ON_START.
            val billingClient = billingClientFuture?.await() ?: throw IllegalStateException("makePurchase called when billingClientFuture is null")

            Log.d(TAG, "makePurchase > billingClient.isReady=${billingClient.isReady}")

            Log.d(TAG, "makePurchase: sku: $sku")
            // error() throws IllegalStateException if the SKU details have not loaded or do not
            // contain this SKU.
            val billingParams = BillingFlowParams.newBuilder()
                .setSkuDetails(_skuDetails.value?.get(sku) ?: error("SKU not found in play store: $sku"))
                .apply {
                    if (upgradeParams != null) {
                        setOldSku(upgradeParams.oldSku, upgradeParams.oldPurchaseToken)
                        setReplaceSkusProrationMode(upgradeParams.prorationMode)
                    }
                }
                .build()
            val billingResult = billingClient.launchBillingFlow(activity, billingParams)
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "makePurchase: responseCode=$responseCode $debugMessage")
            return responseCode
        }

        // Acknowledge a purchase.
        private suspend fun acknowledgePurchase(billingClient: BillingClient, purchaseToken: String) {
            Log.d(TAG, "acknowledgePurchase > billingClient.isReady=${billingClient.isReady}")
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
            val billingResult = billingClient.acknowledgePurchase(acknowledgePurchaseParams)
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "acknowledgePurchase: $responseCode $debugMessage")
        }

        private suspend fun acknowledgePurchases(billingClient: BillingClient, purchases: List<Purchase>) {
            for (purchase in purchases) {
                // Only purchases of SKUs in knownSubscriptionSkus that are not yet acknowledged
                // are acknowledged; for example, a known SKU with isAcknowledged false gets
                // acknowledged, and any other purchase is skipped.
                if (knownSubscriptionSkus.contains(purchase.sku) && !purchase.isAcknowledged) {
                    acknowledgePurchase(billingClient, purchase.purchaseToken)
                }
            }
        }

        private fun queryPurchases(billingClient: BillingClient): List<Purchase>? {
            // Only logs a warning and still runs the query.
            if (!billingClient.isReady) {
                Log.w(TAG, "queryPurchases: Billing client is not ready")
            }
            Log.d(TAG, "queryPurchases: SUBS")

            // Queries subscription purchases only; in-app products are not included.
            val purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

            val purchases = purchasesResult?.purchasesList
            // A null list leaves the previously published purchases in place.
            if (purchases != null) {
                Log.v(TAG, "fetchPurchases: count ${purchases.size}")
                _purchases.value = purchases
            }
            return purchases
        }

        private suspend fun fetchSkuDetails(billingClient: BillingClient): Map<String, SkuDetails>? {
            if (!billingClient.isReady) {
                Log.w(TAG, "fetchSkuDetails: Billing client is not ready")
                // Returns early without changing the published SKU details.
                return null
            }

            val params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.SUBS)
                .setSkusList(knownSubscriptionSkus)
                .build()

            // The querySkuDetails suspend extension returns a result that is destructured into the
            // response and the optional details list.
            val (billingResult, skuDetailsList) = billingClient.querySkuDetails(params)
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            var skuDetailsMap: HashMap<String, SkuDetails>? = null
            when (responseCode) {
                -1 -> Log.w(TAG, "onSkuDetailsResponse: Service disconnected.")
                BillingClient.BillingResponseCode.OK -> {
                    Log.d(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")
                    // Keys each entry by its SKU, so a repeated SKU keeps the last entry; a null
                    // list leaves the map null.
                    skuDetailsMap = skuDetailsList?.associateByTo(HashMap()) { it.sku }
                }

                BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
                BillingClient.BillingResponseCode.DEVELOPER_ERROR,
                BillingClient.BillingResponseCode.ERROR -> Log.e(TAG, "onSkuDetailsResponse: $responseCode $debugMessage")

                else -> Log.wtf(TAG, "onSkuDetailsResponse: $debugMessage")
            }
            // Only successful queries are published; on any other result the previous map stays in
            // the flow.
            if (skuDetailsMap != null) {
                Log.v(TAG, "onSkuDetailsResponse: count ${skuDetailsMap.size}")
                _skuDetails.value = skuDetailsMap
            }
            return skuDetailsMap
        }

        companion object {
            private const val FLAG_NONE = 0
        }
    }
}

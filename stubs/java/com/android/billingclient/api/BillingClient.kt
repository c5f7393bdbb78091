// Stand-in for Google Play Billing (com.android.billingclient:billing 3.x API with the billing-ktx
// suspend extensions): the members the app's billing client calls. The Play Store service is absent,
// so this client plays a store that is reachable and answers unpaid: no purchases, SKU details for
// exactly the SKUs asked for, and every purchase flow ends as cancelled by the user. With the system
// property playscore.billing.unreachable=true the store cannot be reached: setup reports the
// service unavailable and every query fails.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

class BillingClient private constructor(private val listener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun enablePendingPurchases() = this
        /**
         * This build accepts a missing listener and does not check that enablePendingPurchases was
         * called, while Play Billing 3 throws an IllegalArgumentException in build for either
         * case.
         */
        fun build() = BillingClient(listener)
    }

    private val main = Handler(Looper.getMainLooper())

    /** True between a successful setup and endConnection. */
    @Volatile
    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        val reachable = !java.lang.Boolean.getBoolean(UNREACHABLE_PROPERTY)
        Log.d(TAG, "startConnection: store ${if (reachable) "reachable" else "unreachable"}")
        main.post {
            isReady = reachable
            listener.onBillingSetupFinished(
                if (reachable) result(BillingResponseCode.OK)
                else result(BillingResponseCode.SERVICE_UNAVAILABLE, "store unreachable")
            )
        }
    }

    fun endConnection() {
        isReady = false
    }

    fun queryPurchases(skuType: String): Purchase.PurchasesResult =
        if (isReady) Purchase.PurchasesResult(result(BillingResponseCode.OK), emptyList())
        else Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED), null)

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        if (!isReady) {
            main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), null) }
            return
        }
        // A listing is made for every SKU asked for, whatever its name or type, by deriving its
        // fields from the SKU string, while the real store returns details only for products set
        // up for the app and leaves out unknown ones.
        val details = params.skusList.map { sku -> SkuDetails(catalogueEntry(sku, params.skuType).toString()) }
        main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        Log.d(TAG, "launchBillingFlow: ${params.skuDetails.sku} (old sku ${params.oldSku})")
        // No purchase screen is shown and the PurchasesUpdatedListener is never called here; the
        // cancellation comes back directly as the return value, while Play Billing returns the
        // launch result and reports the purchase outcome later through that listener.
        return if (isReady) result(BillingResponseCode.USER_CANCELED, "purchase flow cancelled")
        else result(BillingResponseCode.SERVICE_DISCONNECTED)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val code = if (isReady) BillingResponseCode.OK else BillingResponseCode.SERVICE_DISCONNECTED
        main.post { listener.onAcknowledgePurchaseResponse(result(code)) }
    }

    /** The store's listing of a SKU: its title, price, period and description follow from its name. */
    private fun catalogueEntry(sku: String, type: String): JSONObject {
        val words = sku.split('.').drop(1).joinToString(" ") { it.replaceFirstChar(Char::uppercase) }
        val yearly = sku.endsWith(".yearly")
        return JSONObject()
            .put("productId", sku)
            .put("type", type)
            .put("title", "$words (Store stand-in)")
            .put("price", if (yearly) "€29.99" else "€2.99")
            .put("subscriptionPeriod", if (yearly) "P1Y" else "P1M")
            .put("description", "$words subscription")
    }

    companion object {
        const val UNREACHABLE_PROPERTY = "playscore.billing.unreachable"
        private const val TAG = "BillingClient"

        @JvmStatic
        fun newBuilder(context: Context) = Builder()

        private fun result(code: Int, message: String = "") = BillingResult(code, message)
    }
}

class BillingResult(val responseCode: Int, val debugMessage: String)

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected() {}
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: List<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/** A purchase as the store describes it in JSON. */
class Purchase(val originalJson: String, val signature: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val purchaseToken: String get() = json.optString("purchaseToken", json.optString("token"))
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged", true)
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")
    override fun toString() = "Purchase. Json: $originalJson"

    class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>?) {
        val responseCode get() = billingResult.responseCode
    }
}

/** A SKU's listing as the store describes it in JSON. */
class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)
    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val title: String get() = json.optString("title")
    val price: String get() = json.optString("price")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val description: String get() = json.optString("description")
    override fun toString() = "SkuDetails: $originalJson"
}

class SkuDetailsParams private constructor(val skuType: String, val skusList: List<String>) {
    class Builder internal constructor() {
        private var type = BillingClient.SkuType.SUBS
        private var skus = emptyList<String>()
        fun setType(type: String) = apply { this.type = type }
        fun setSkusList(skusList: List<String>) = apply { skus = ArrayList(skusList) }
        fun build() = SkuDetailsParams(type, skus)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams private constructor(
    val skuDetails: SkuDetails,
    val oldSku: String?,
    val oldSkuPurchaseToken: String?,
    val replaceSkusProrationMode: Int
) {
    class Builder internal constructor() {
        private var skuDetails: SkuDetails? = null
        private var oldSku: String? = null
        private var oldToken: String? = null
        private var prorationMode = 0
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun setOldSku(oldSku: String, purchaseToken: String) = apply { this.oldSku = oldSku; oldToken = purchaseToken }
        fun setReplaceSkusProrationMode(mode: Int) = apply { prorationMode = mode }
        fun build() = BillingFlowParams(skuDetails ?: error("SkuDetails must be set"), oldSku, oldToken, prorationMode)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
    class Builder internal constructor() {
        private var token: String? = null
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token ?: error("Purchase token must be set"))
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}

// billing-ktx: suspending forms of the asynchronous calls.

data class SkuDetailsResult(val billingResult: BillingResult, val skuDetailsList: List<SkuDetails>?)

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    suspendCancellableCoroutine { continuation ->
        querySkuDetailsAsync(params) { result, list -> continuation.resume(SkuDetailsResult(result, list)) }
    }

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    suspendCancellableCoroutine { continuation ->
        acknowledgePurchase(params) { result -> continuation.resume(result) }
    }

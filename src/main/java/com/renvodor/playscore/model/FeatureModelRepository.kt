/*
 * Turns the billing client's purchase list into the user's current subscription and the features
 * it unlocks, and starts new purchases or plan changes. Purchases and a fallback flag are combined
 * into a nullable state flow, where null means purchases have not loaded yet. The public flows
 * filter that null out, so their collectors wait until purchases arrive or until
 * allowDefaultSubscription switches the fallback to Unknown. Features are mapped from the same
 * state, and None and Unknown both give the empty default set. purchaseSubscription fetches
 * purchases first, then makes either a plain purchase or an upgrade whose proration mode depends
 * on the old and new plans.
 */
package com.renvodor.playscore.model

import android.app.Activity
import android.app.Application
import android.util.Log
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.renvodor.playscore.playstore.PlayScoreBillingClient
import com.renvodor.playscore.utils.extensions.combineStateFlow
import com.renvodor.playscore.utils.extensions.mapStateFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

class FeatureModelRepository(
    private val app: Application,
    private val billingClient: PlayScoreBillingClient
) {
    /**
     * Each plan is an object holding its store sku and the features it unlocks. Professional's set
     * is Productivity's set plus pdf and xml_export.
     */
    sealed class Subscription(open val sku: String, val features: Set<FeatureModel>) {
        sealed class Productivity(override val sku: String) : Subscription(
            sku,
            setOf(
                FeatureModel.paid,
                FeatureModel.allstaves,
                FeatureModel.jpeg_import,
                FeatureModel.multipage,
                FeatureModel.midi_export
            )
        ) {
            object Monthly : Productivity("subscription.productivity.monthly")
            object Yearly : Productivity("subscription.productivity.yearly")
        }

        sealed class Professional(override val sku: String) : Subscription(
            sku,
            setOf(
                FeatureModel.paid,
                FeatureModel.allstaves,
                FeatureModel.jpeg_import,
                FeatureModel.multipage,
                FeatureModel.midi_export,
                FeatureModel.pdf,
                FeatureModel.xml_export
            )
        ) {
            object Monthly : Professional("subscription.professional.monthly")
            object Yearly : Professional("subscription.professional.yearly")
        }

        /**
         * Here this is the plan being bought and old is the current plan. Buying the same plan
         * gives Resubscribe, and the same tier with the other period gives
         * ChangeToBillingPeriodOnly. Going from Productivity to Professional is an upgrade in the
         * same or a different period. For example, old Productivity.Yearly with this
         * Professional.Monthly gives UpgradeDifferentBillingPeriod.
         */
        fun getUpgradeType(old: Subscription): UpgradeType? {
            return when (old) {
                Productivity.Monthly -> {
                    when (this) {
                        Productivity.Monthly -> UpgradeType.Resubscribe
                        Professional.Monthly -> UpgradeType.UpgradeSameBillingPeriod

                        Productivity.Yearly -> UpgradeType.ChangeToBillingPeriodOnly
                        Professional.Yearly -> UpgradeType.UpgradeDifferentBillingPeriod
                    }
                }
                Productivity.Yearly -> {
                    when (this) {
                        Productivity.Monthly -> UpgradeType.ChangeToBillingPeriodOnly
                        Productivity.Yearly -> UpgradeType.Resubscribe
                        Professional.Monthly -> UpgradeType.UpgradeDifferentBillingPeriod
                        Professional.Yearly -> UpgradeType.UpgradeSameBillingPeriod
                    }
                }
                Professional.Monthly -> {
                    when (this) {
                        // A null result makes purchaseSubscription throw instead of starting a
                        // purchase.
                        Productivity.Monthly, Productivity.Yearly -> null // Do not allow downgrade
                        Professional.Monthly -> UpgradeType.Resubscribe
                        Professional.Yearly -> UpgradeType.ChangeToBillingPeriodOnly
                    }
                }
                Professional.Yearly -> {
                    when (this) {
                        Productivity.Monthly, Productivity.Yearly -> null // Do not allow downgrade
                        Professional.Monthly -> UpgradeType.ChangeToBillingPeriodOnly
                        Professional.Yearly -> UpgradeType.Resubscribe
                    }
                }
            }
        }

        companion object {
            /**
             * Matches the exact sku string against the four plans. Any other string returns null,
             * which callers either log and drop or turn into an error.
             */
            fun fromSku(sku: String): Subscription? = when (sku) {
                Productivity.Monthly.sku -> Productivity.Monthly
                Productivity.Yearly.sku -> Productivity.Yearly

                Professional.Monthly.sku -> Professional.Monthly
                Professional.Yearly.sku -> Professional.Yearly

                else -> null
            }
        }
    }

    /**
     * prorationMode is passed unchanged into UpgradeParams. Only UpgradeSameBillingPeriod uses 2,
     * and every other type uses 1.
     */
    enum class UpgradeType(val prorationMode: Int) {
        Resubscribe(1),
        UpgradeSameBillingPeriod(2),
        UpgradeDifferentBillingPeriod(1),
        ChangeToBillingPeriodOnly(1)
    }

    /**
     * SubscriptionWithDetails pairs a recognized plan with its Purchase, whose token is needed for
     * upgrades. None means the loaded purchases held no recognized plan. Unknown means purchases
     * have not loaded but the fallback was allowed.
     */
    sealed class SubscriptionWithDetailsOrNoneOrUnknown {
        data class SubscriptionWithDetails(
            val subscription: Subscription,
            val details: Purchase
        ) : SubscriptionWithDetailsOrNoneOrUnknown()

        object None : SubscriptionWithDetailsOrNoneOrUnknown()
        object Unknown : SubscriptionWithDetailsOrNoneOrUnknown()
    }

    val skuDetails: StateFlow<Map<String, SkuDetails>> = billingClient.skuDetails

    // The flows `currentSubscription` and `features` emit nothing until purchases have been
    // loaded, unless this is set, in which case `Unknown` is used while purchases are missing.
    private val provideCurrentSubscriptionInitialValue = MutableStateFlow(false)
    /**
     * A null purchases list means not loaded and falls through to the elvis branch. A loaded list
     * is mapped through fromSku, and unrecognized skus are logged, reported to Crashlytics and
     * dropped. Because of this, a list holding only unrecognized skus becomes None, not Unknown.
     */
    private val currentSubscriptionOrNull: StateFlow<SubscriptionWithDetailsOrNoneOrUnknown?> = combineStateFlow(
        billingClient.purchases,
        provideCurrentSubscriptionInitialValue
    ) { purchases, shouldProvideCurrentSubscriptionInitialValue ->
        purchases
            ?.mapNotNull {
                val subscription = Subscription.fromSku(it.sku)
                if (subscription == null) {
                    val error = IllegalStateException("Unrecognized sku: $it")
                    Log.e(TAG, "Unrecognized sku", error)
                    Firebase.crashlytics.recordException(error)
                    null
                } else {
                    SubscriptionWithDetailsOrNoneOrUnknown.SubscriptionWithDetails(
                        subscription = subscription,
                        details = it
                    )
                }
            }
            ?.let {
                // This branch counts only the recognized subscriptions left after unrecognized
                // skus were dropped.
                when (it.size) {
                    0 -> SubscriptionWithDetailsOrNoneOrUnknown.None
                    1 -> it.single()
                    else -> {
                        // Higher rank wins when several subscriptions are active
                        fun rank(value: Subscription): Int = when (value) {
                            Subscription.Productivity.Monthly -> 0
                            Subscription.Productivity.Yearly -> 1
                            Subscription.Professional.Monthly -> 2
                            Subscription.Professional.Yearly -> 3
                        }

                        val error = IllegalStateException(
                            "Too many active subscriptions: ${it.map { it.subscription.sku }}"
                        )
                        Log.e(TAG, "Too many active subscriptions: ${it.size}", error)
                        Firebase.crashlytics.recordException(error)
                        // The list has at least two items here, so maxBy always finds one. For
                        // example, with Productivity.Yearly (rank 1) and Professional.Monthly
                        // (rank 2) both active, Professional.Monthly is kept, and the error is
                        // still recorded.
                        it.maxBy { rank(it.subscription) }
                    }
                }
            }
            ?: if (shouldProvideCurrentSubscriptionInitialValue) {
                Log.i(TAG, "Providing initial value of Unknown for current subscription")
                SubscriptionWithDetailsOrNoneOrUnknown.Unknown
            } else {
                null
            }
    }
    /**
     * Since null is filtered out, first() on this flow suspends until purchases load or the
     * default is allowed.
     */
    val currentSubscription = currentSubscriptionOrNull.filterNotNull()

    private val featuresOrNull: StateFlow<Set<FeatureModel>?> = mapStateFlow(
        currentSubscriptionOrNull
    ) {
        // Unknown unlocks the same empty set as None, so while purchases load, no paid feature is
        // on.
        when (it) {
            null -> null
            is SubscriptionWithDetailsOrNoneOrUnknown.SubscriptionWithDetails -> it.subscription.features
            SubscriptionWithDetailsOrNoneOrUnknown.None,
            SubscriptionWithDetailsOrNoneOrUnknown.Unknown -> DEFAULT_FEATURES
        }
    }

    val features: Flow<Set<FeatureModel>> = featuresOrNull.filterNotNull()

    // Lets `currentSubscription` and `features` emit `Unknown` and the default features
    // while the billing client has not yet provided any purchases.
    fun allowDefaultSubscription() {
        // The flag is only ever set to true here and is never reset. Changing it re-runs the
        // combine, so a state that is still null becomes Unknown at once.
        provideCurrentSubscriptionInitialValue.value = true
    }

    suspend fun getFeaturesSnapshotOrSuspend(): Set<FeatureModel> {
        // Suspends under the same rule as currentSubscription, never returning before purchases
        // load or the default is allowed.
        return features.first()
    }

    fun getFeaturesSnapshotOrNull(): Set<FeatureModel>? {
        // Reads the current value without waiting. It is null until purchases load or
        // allowDefaultSubscription is called.
        return featuresOrNull.value
    }

    suspend fun refreshSubscriptions() {
        billingClient.fetchPurchases()
    }

    suspend fun purchaseSubscription(activity: Activity, sku: String) {
        // Purchases are fetched before the current subscription is read. The following first()
        // still suspends if nothing is loaded and the default was not allowed.
        refreshSubscriptions()

        when (val current = currentSubscription.first()) {
            is SubscriptionWithDetailsOrNoneOrUnknown.SubscriptionWithDetails -> {
                // error() throws IllegalStateException out of this suspend function, so no billing
                // flow starts.
                val subscriptionToBuy = Subscription.fromSku(sku)
                    ?: error("User tried to purchase unrecognized subscription sku: $sku")
                val subscriptionToUpgrade = current.subscription.sku
                val purchaseTokenToUpgrade = current.details.purchaseToken
                // Called on the plan being bought with the current plan as old. A
                // Professional-to-Productivity change returns null and throws.
                val upgradeType = subscriptionToBuy.getUpgradeType(current.subscription)
                    ?: error(
                        "User was offered an unsupported upgrade: " +
                            "$subscriptionToUpgrade -> $sku"
                    )
                val upgradeParams = PlayScoreBillingClient.UpgradeParams(
                    subscriptionToUpgrade,
                    purchaseTokenToUpgrade,
                    upgradeType.prorationMode
                )

                billingClient.makePurchase(activity, sku, upgradeParams)
            }
            // Unknown is treated like None, so a purchase made before purchases load is sent
            // without upgrade params.
            SubscriptionWithDetailsOrNoneOrUnknown.None,
            SubscriptionWithDetailsOrNoneOrUnknown.Unknown -> {
                billingClient.makePurchase(activity, sku)
            }
        }
    }

    companion object {
        private val TAG = FeatureModelRepository::class.simpleName

        /**
         * Empty, so having no subscription or an unknown one unlocks no feature.
         */
        private val DEFAULT_FEATURES = emptySet<FeatureModel>()
    }
}

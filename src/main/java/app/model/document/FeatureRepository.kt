/*
 * Turns the billing client's purchase list into a subscription state and the set of features it
 * unlocks, and starts purchase or plan-change flows. Purchases and a pending flag are combined
 * through PurchaseMapper into subscriptionState, which FeaturesSelector then maps into features,
 * so both flows change together. A null value in either flow means the state is unknown: purchases
 * have not arrived and allowDefaultSubscription has not been called. purchaseSubscription fetches
 * purchases, reads the current state and, if a subscription exists, builds upgrade parameters from
 * upgradeTypeFrom.
 */
package app.model.document

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.Purchase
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

/**
 * Provides the user's subscription state and the features it unlocks.
 */
class FeatureRepository(app: Application, private val billingClient: PlayScoreBillingClient) {
    /**
     * FREE_FEATURES is empty, so a user without a subscription gets an empty set, which differs
     * from the null used for an unknown state.
     */
    companion object {
        val TAG: String? = FeatureRepository::class.simpleName

        /**
         * Features available for users without any subscriptions.
         */
        private val FREE_FEATURES = emptySet<ScoreFeature>()
    }

    /**
     * The rank is passed unchanged as prorationMode in purchaseSubscription. Three of the four
     * types share rank 1; only an upgrade that keeps the billing period uses 2.
     */
    enum class UpgradeType(val rank: Int) {
        Resubscribe(1), //Same subscription as the current one
        UpgradeSameBillingPeriod(2), //Upgrade keeping the billing period
        UpgradeDifferentBillingPeriod(1), //Upgrade with another billing period
        ChangeToBillingPeriodOnly(1), //Same tier, other billing period
    }

    /**
     * A null state, not one of these objects, means unknown. NoSubscription means purchases were
     * loaded but none matched a known sku. Unsubscribed only occurs while purchases are still null
     * and the pending flag is set.
     */
    sealed class SubscriptionState {
        data class SubscriptionWithDetails(
            val subscription: Subscription,
            val details: Purchase
        ) : SubscriptionState() {
            override fun toString(): String =
                "SubscriptionWithDetails(subscription=$subscription, details=$details)"
        }

        object NoSubscription : SubscriptionState()
        object Unsubscribed : SubscriptionState()
    }

    /**
     * Each tier fixes its feature set. Professional holds every Productivity feature plus pdf and
     * xml_export. Each concrete object supplies its own sku string, which PurchaseMapper and
     * purchaseSubscription match against.
     */
    sealed class Subscription(open val sku: String, val features: Set<ScoreFeature>) {
        sealed class Productivity(override val sku: String) :
            Subscription(
                sku,
                setOf(
                    ScoreFeature.paid,
                    ScoreFeature.allstaves,
                    ScoreFeature.jpeg_import,
                    ScoreFeature.multipage,
                    ScoreFeature.midi_export
                )
            ) {
            object ProductivityMonthly : Productivity("subscription.productivity.monthly")
            object ProductivityYearly : Productivity("subscription.productivity.yearly")
        }

        sealed class Professional(override val sku: String) :
            Subscription(
                sku,
                setOf(
                    ScoreFeature.paid,
                    ScoreFeature.allstaves,
                    ScoreFeature.jpeg_import,
                    ScoreFeature.multipage,
                    ScoreFeature.midi_export,
                    ScoreFeature.pdf,
                    ScoreFeature.xml_export
                )
            ) {
            object ProfessionalMonthly : Professional("subscription.professional.monthly")
            object ProfessionalYearly : Professional("subscription.professional.yearly")
        }

        /**
         * The receiver is the new subscription and old is the current one. The result is null only
         * when moving from Professional down to Productivity. For example, old ProductivityMonthly
         * and this ProfessionalYearly give UpgradeDifferentBillingPeriod, which has rank 1. Both
         * levels of the when must list every subscription object, so a new object needs a new
         * branch here.
         */
        fun upgradeTypeFrom(old: Subscription): UpgradeType? = when (old) {
            Productivity.ProductivityMonthly -> when (this) {
                Productivity.ProductivityMonthly -> UpgradeType.Resubscribe //Already subscribed
                Productivity.ProductivityYearly -> UpgradeType.ChangeToBillingPeriodOnly

                Professional.ProfessionalMonthly -> UpgradeType.UpgradeSameBillingPeriod
                Professional.ProfessionalYearly -> UpgradeType.UpgradeDifferentBillingPeriod
            }
            Productivity.ProductivityYearly -> when (this) {
                Productivity.ProductivityYearly -> UpgradeType.Resubscribe //Already subscribed
                Productivity.ProductivityMonthly -> UpgradeType.ChangeToBillingPeriodOnly

                Professional.ProfessionalMonthly -> UpgradeType.UpgradeDifferentBillingPeriod
                Professional.ProfessionalYearly -> UpgradeType.UpgradeSameBillingPeriod
            }
            Professional.ProfessionalMonthly -> when (this) {
                Productivity.ProductivityMonthly, Productivity.ProductivityYearly -> null //Downgrade

                Professional.ProfessionalMonthly -> UpgradeType.Resubscribe //Already subscribed
                Professional.ProfessionalYearly -> UpgradeType.ChangeToBillingPeriodOnly
            }
            Professional.ProfessionalYearly -> when (this) {
                Productivity.ProductivityMonthly, Productivity.ProductivityYearly -> null //Downgrade

                Professional.ProfessionalMonthly -> UpgradeType.ChangeToBillingPeriodOnly
                Professional.ProfessionalYearly -> UpgradeType.Resubscribe //Already subscribed
            }
        }
    }

    /**
     * Cached subscription products.
     */
    val skuDetails = billingClient.skuDetails

    /**
     * Whether there is any purchase activity pending.
     */
    private val purchasePending = MutableStateFlow(false)

    /**
     * Overall subscription state of the user.
     */
    val subscriptionState: StateFlow<SubscriptionState?> =
        billingClient.purchases.combineStateFlow(purchasePending, PurchaseMapper)

    /**
     * Overall subscription state of the user provided in [Flow] format.
     */
    val subscriptionStateFlow: Flow<SubscriptionState?> = subscriptionState

    /**
     * Known skus become SubscriptionWithDetails entries, which are then reduced to a single state.
     * If the purchase list itself is null, the result depends only on the pending flag.
     */
    private object PurchaseMapper : (List<Purchase>?, Boolean) -> SubscriptionState? {
        override fun invoke(purchases: List<Purchase>?, isPending: Boolean): SubscriptionState? =
            //If purchases are null, they might still be loading; unless purchase activity is
            //pending, the state is unknown
            purchases?.mapNotNull { purchase ->
                val sku = purchase.sku
                // An unrecognized sku is reported to Crashlytics and dropped, so it does not count
                // toward the size check below.
                val subscription = when (sku) {
                    Subscription.Productivity.ProductivityMonthly.sku -> Subscription.Productivity.ProductivityMonthly
                    Subscription.Productivity.ProductivityYearly.sku -> Subscription.Productivity.ProductivityYearly
                    Subscription.Professional.ProfessionalMonthly.sku -> Subscription.Professional.ProfessionalMonthly
                    Subscription.Professional.ProfessionalYearly.sku -> Subscription.Professional.ProfessionalYearly
                    else -> {
                        Firebase.crashlytics.recordException(IllegalStateException("Unrecognized sku: $purchase"))
                        null
                    }
                }
                subscription?.let { SubscriptionState.SubscriptionWithDetails(subscription, purchase) }
            }?.let { subscriptions ->
                when (subscriptions.size) {
                    // This also covers a non-empty purchase list in which every sku was
                    // unrecognized.
                    0 -> SubscriptionState.NoSubscription
                    1 -> subscriptions[0]
                    else -> {
                        // If more than one subscription is active, the case is reported, but one
                        // of them is still chosen. For example, ProductivityYearly (priority 1)
                        // and ProfessionalMonthly (priority 2) resolve to ProfessionalMonthly.
                        // maxByOrNull cannot return null here because the list has at least two
                        // entries.
                        val invalidStateError =
                            IllegalStateException("Too many active subscriptions: ${subscriptions.map { it.subscription.sku }}")
                        Firebase.crashlytics.recordException(invalidStateError)
                        fun priorityOf(subscription: Subscription) =
                            when (subscription) {
                                Subscription.Productivity.ProductivityMonthly -> 0
                                Subscription.Productivity.ProductivityYearly -> 1
                                Subscription.Professional.ProfessionalMonthly -> 2
                                Subscription.Professional.ProfessionalYearly -> 3
                            }
                        //Keep the highest-priority subscription
                        subscriptions.maxByOrNull { subscription -> priorityOf(subscription.subscription) }
                    }
                }
            } ?: when {
                // Purchases are still null at this point. The pending flag turns that into
                // Unsubscribed, and so into free features, instead of leaving the state unknown.
                isPending -> SubscriptionState.Unsubscribed
                else -> null
            }
    }

    /**
     * Collection of user's paid features.
     */
    val features: StateFlow<Set<ScoreFeature>?> =
        subscriptionState.mapStateFlow(FeaturesSelector)

    /**
     * Collection of user's paid features expressed in [Flow] format.
     */
    val featureFlow: Flow<Set<ScoreFeature>?> = features

    // Lets the subscription state and features fall back to no subscription (free features)
    // while the billing client has not yet provided any purchases.
    fun allowDefaultSubscription() {
        // Nothing in this class sets the flag back to false. Once called, every later null
        // purchase list maps to Unsubscribed.
        purchasePending.value = true
    }

    /**
     * Suspends until the features are known. This happens once the billing client delivers
     * purchases or allowDefaultSubscription has been called; if neither happens, it waits
     * indefinitely.
     */
    suspend fun getFeaturesSnapshotOrSuspend(): Set<ScoreFeature> = featureFlow.filterNotNull().first()

    suspend fun refreshSubscriptions() {
        billingClient.fetchPurchases()
    }

    /**
     * Fetches purchases before reading the state, then reads the current value once with first().
     * The kind of billing flow started depends on whether a subscription already exists.
     */
    suspend fun purchaseSubscription(activity: Activity, sku: String) {
        billingClient.fetchPurchases()
        // A null (unknown) state starts no purchase flow.
        when (val subscriptionState = subscriptionStateFlow.first()) {
            is SubscriptionState.SubscriptionWithDetails -> {
                // An sku that matches no subscription throws here, before any billing call is
                // made.
                val newSubscription = when (sku) {
                    Subscription.Productivity.ProductivityMonthly.sku -> Subscription.Productivity.ProductivityMonthly
                    Subscription.Productivity.ProductivityYearly.sku -> Subscription.Productivity.ProductivityYearly
                    Subscription.Professional.ProfessionalMonthly.sku -> Subscription.Professional.ProfessionalMonthly
                    Subscription.Professional.ProfessionalYearly.sku -> Subscription.Professional.ProfessionalYearly
                    else -> null
                } ?: throw IllegalStateException("User tried to purchase unrecognized subscription sku: $sku")
                val oldSku: String = subscriptionState.subscription.sku
                val purchaseToken = subscriptionState.details.purchaseToken
                // A downgrade gives null from upgradeTypeFrom and throws, so the billing client is
                // never asked to move from Professional to Productivity.
                val upgradeType = newSubscription.upgradeTypeFrom(subscriptionState.subscription)
                    ?: throw IllegalStateException("User was offered an unsupported upgrade: $oldSku -> $sku")
                // The current sku and its purchase token identify the subscription being replaced.
                // For example, ProfessionalMonthly replaced by ProfessionalYearly is
                // ChangeToBillingPeriodOnly, which sends prorationMode 1.
                val upgradeInformation: PlayScoreBillingClient.UpgradeParams? =
                    PlayScoreBillingClient.UpgradeParams(
                        oldSku = oldSku,
                        oldPurchaseToken = purchaseToken,
                        prorationMode = upgradeType.rank
                    )
                billingClient.makePurchase(activity, sku, upgradeInformation)
            }

            // Without an existing subscription, the purchase starts fresh with no upgrade
            // parameters. This includes the Unsubscribed state produced by the pending flag.
            SubscriptionState.NoSubscription, SubscriptionState.Unsubscribed -> {
                billingClient.makePurchase(
                    activity = activity,
                    sku = sku,
                    upgradeParams = null
                )
            }

            // An unknown state starts no purchase and returns without any error.
            null -> Unit
        }
    }

    /**
     * Keeps the unknown state as null. Both subscription-less states map to the same free set, so
     * features cannot tell NoSubscription and Unsubscribed apart.
     */
    private object FeaturesSelector : (SubscriptionState?) -> Set<ScoreFeature>? {
        override fun invoke(state: SubscriptionState?): Set<ScoreFeature>? = when (state) {
            null -> null //Unknown state
            is SubscriptionState.SubscriptionWithDetails -> state.subscription.features
            SubscriptionState.NoSubscription, SubscriptionState.Unsubscribed -> FREE_FEATURES
        }
    }
}

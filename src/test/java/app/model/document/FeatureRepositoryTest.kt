/*
 * Robolectric tests for `FeatureRepository`, driven by a fake billing client whose purchase flow
 * the tests set by hand. The first two tests check that features stay null until the store answers
 * and then follow the held subscriptions, and that the free fallback applies only before an
 * answer. The third checks that purchases pass upgrade parameters from the current subscription
 * and throw on a downgrade. The last feeds single subscription states into `SkuInfoFlow` and
 * compares the dialog's description and button texts.
 */
package app.model.document

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.renvodor.playscore.playstore.PlayScoreBillingClient
import app.model.document.FeatureRepository.Subscription.Productivity.ProductivityMonthly
import app.model.document.FeatureRepository.Subscription.Productivity.ProductivityYearly
import app.model.document.FeatureRepository.Subscription.Professional.ProfessionalMonthly
import app.model.document.FeatureRepository.Subscription.Professional.ProfessionalYearly
import app.model.document.FeatureRepository.SubscriptionState
import app.pages.SkuInfoFlow
import com.renvodor.playscore.PlayScoreApplication
import com.renvodor.playscore.R
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertThrows
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FeatureRepositoryTest {
    /** A store that has answered with these purchases: test code only, the app's stand-in stays unpaid. */
    private class Store : PlayScoreBillingClient {
        /**
         * Null stands for "no answer yet". The tests assign lists to this flow to simulate the
         * store's answers.
         */
        override val purchases = MutableStateFlow<List<Purchase>?>(null)
        override val skuDetails = MutableStateFlow<Map<String, SkuDetails>?>(null)
        /**
         * Returns whatever the test last set, with no store call.
         */
        override suspend fun fetchPurchases() = purchases.value
        /**
         * Each `makePurchase` call is recorded in call order as its sku and upgrade parameters.
         */
        val made = mutableListOf<Pair<String, PlayScoreBillingClient.UpgradeParams?>>()
        override suspend fun makePurchase(activity: Activity, sku: String, upgradeParams: PlayScoreBillingClient.UpgradeParams?) =
            1.also { made += sku to upgradeParams }
    }

    /**
     * The purchase token is "t-" plus the sku, which is what the upgrade parameters below expect
     * to receive.
     */
    private fun purchase(sku: String) = Purchase("""{"productId":"$sku","purchaseToken":"t-$sku"}""", "")

    @Test
    fun featuresFollowTheStoreAnswer() {
        val store = Store()
        val features = FeatureRepository(RuntimeEnvironment.getApplication(), store).features
        assertNull(features.value) // no answer yet: unknown, not free
        store.purchases.value = emptyList()
        // An answer with no purchases gives an empty set, no longer null.
        assertEquals(emptySet<ScoreFeature>(), features.value)
        store.purchases.value = listOf(purchase("subscription.productivity.yearly"))
        assertEquals(FeatureRepository.Subscription.Productivity.ProductivityYearly.features, features.value)
        store.purchases.value = listOf(purchase("subscription.productivity.yearly"), purchase("subscription.professional.monthly"))
        // With a productivity and a professional subscription both held, the professional feature
        // set is expected.
        assertEquals(FeatureRepository.Subscription.Professional.ProfessionalMonthly.features, features.value)
        store.purchases.value = listOf(purchase("unknown.sku"))
        // An unrecognised sku contributes no features.
        assertEquals(emptySet<ScoreFeature>(), features.value)
    }

    @Test
    fun freeModeFallbackOnlyWhileTheStoreHasNotAnswered() {
        val store = Store()
        val repository = FeatureRepository(RuntimeEnvironment.getApplication(), store)
        // Before the store answers, this turns the null "unknown" state into an empty set.
        repository.allowDefaultSubscription()
        assertEquals(emptySet<ScoreFeature>(), repository.features.value)
        store.purchases.value = listOf(purchase("subscription.professional.yearly"))
        // Once the store answers, the purchases replace the fallback.
        assertEquals(FeatureRepository.Subscription.Professional.ProfessionalYearly.features, repository.features.value)
    }

    /**
     * Each access builds a new, uncreated Activity, which is enough to pass to
     * `purchaseSubscription`.
     */
    private val activity get() = Robolectric.buildActivity(Activity::class.java).get()

    @Test
    fun purchaseUpgradesFromTheCurrentSubscriptionAndRefusesADowngrade() = runBlocking {
        val store = Store()
        val repository = FeatureRepository(RuntimeEnvironment.getApplication(), store)
        repository.purchaseSubscription(activity, ProductivityMonthly.sku) // no answer from the store yet: nothing
        store.purchases.value = emptyList()
        // With no current subscription, the purchase carries no upgrade parameters.
        repository.purchaseSubscription(activity, ProductivityMonthly.sku)
        store.purchases.value = listOf(purchase(ProductivityMonthly.sku))
        repository.purchaseSubscription(activity, ProfessionalYearly.sku)
        // The upgrade names the old sku, its token and the rank of
        // `UpgradeDifferentBillingPeriod`, because monthly moves to yearly.
        val upgrade = PlayScoreBillingClient.UpgradeParams(ProductivityMonthly.sku, "t-${ProductivityMonthly.sku}",
            FeatureRepository.UpgradeType.UpgradeDifferentBillingPeriod.rank)
        // Only two calls were recorded, so the attempt made before the store answered made no
        // purchase.
        assertEquals(listOf(ProductivityMonthly.sku to null, ProfessionalYearly.sku to upgrade), store.made)
        store.purchases.value = listOf(purchase(ProfessionalMonthly.sku))
        // Professional to productivity is a downgrade and must throw. The inner `runBlocking` is
        // needed because `assertThrows` takes a non-suspending block.
        assertThrows(IllegalStateException::class.java) { runBlocking { repository.purchaseSubscription(activity, ProductivityYearly.sku) } }
        // The refused downgrade reached the store not at all.
        assertEquals(2, store.made.size)
    }

    @Test
    fun storeItemOffersWhatTheRulesAllowFromTheCurrentSubscription() = runBlocking {
        // No `@Config` is set on this class, so the cast relies on the app's own application class
        // being used.
        val app = RuntimeEnvironment.getApplication() as PlayScoreApplication
        val details = listOf(ProductivityMonthly, ProductivityYearly, ProfessionalMonthly, ProfessionalYearly).associate {
            it.sku to SkuDetails("""{"productId":"${it.sku}","title":"T (app)","price":"1","subscriptionPeriod":"P1M"}""")
        }
        // Runs `SkuInfoFlow` for one fixed state and returns the description and button text of
        // its first emission.
        suspend fun offer(target: FeatureRepository.Subscription, state: SubscriptionState) =
            SkuInfoFlow(flowOf(state), details, target.sku, StoreItemDialogFragmentViewModel(app, null), target, activity).first()
                .let { listOf(it.buttonDescription, it.buttonText) }
        // `autoRenewing` false stands for a subscription that has been cancelled but is still
        // held.
        fun current(subscription: FeatureRepository.Subscription, renewing: Boolean = true) = SubscriptionState.SubscriptionWithDetails(
            subscription, Purchase("""{"productId":"${subscription.sku}","autoRenewing":$renewing}""", ""))
        fun texts(description: Int, button: Int) = listOf(app.getString(description), app.getString(button))
        assertEquals(texts(R.string.fragment_store_purchase_description, R.string.fragment_store_purchase_text),
            offer(ProductivityMonthly, SubscriptionState.NoSubscription))
        assertEquals(texts(R.string.fragment_store_manage_description, R.string.fragment_store_manage_text),
            offer(ProductivityMonthly, current(ProductivityMonthly)))
        assertEquals(texts(R.string.fragment_store_cancelled_description, R.string.fragment_store_resubscribe_text),
            offer(ProductivityMonthly, current(ProductivityMonthly, renewing = false)))
        assertEquals(texts(R.string.fragment_store_upgrade_description, R.string.fragment_store_upgrade_text),
            offer(ProfessionalMonthly, current(ProductivityMonthly)))
        assertEquals(texts(R.string.fragment_store_upgrade_and_switch_description, R.string.fragment_store_upgrade_text),
            offer(ProfessionalYearly, current(ProductivityMonthly)))
        assertEquals(texts(R.string.fragment_store_switch_billing_description, R.string.fragment_store_change_billing_schedule_text),
            offer(ProductivityYearly, current(ProductivityMonthly)))
        assertEquals(texts(R.string.fragment_store_downgrade_not_supported, R.string.fragment_store_cancel_text),
            offer(ProductivityMonthly, current(ProfessionalYearly)))
    }
}

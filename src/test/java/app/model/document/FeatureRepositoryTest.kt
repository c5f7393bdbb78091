package app.model.document

import android.app.Activity
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.renvodor.playscore.playstore.PlayScoreBillingClient
import kotlinx.coroutines.flow.MutableStateFlow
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
        override val purchases = MutableStateFlow<List<Purchase>?>(null)
        override val skuDetails = MutableStateFlow<Map<String, SkuDetails>?>(null)
        override suspend fun fetchPurchases() = purchases.value
        override suspend fun makePurchase(activity: Activity, sku: String, upgradeParams: PlayScoreBillingClient.UpgradeParams?) = 1
    }

    private fun purchase(sku: String) = Purchase("""{"productId":"$sku","purchaseToken":"t-$sku"}""", "")

    @Test
    fun featuresFollowTheStoreAnswer() {
        val store = Store()
        val features = FeatureRepository(RuntimeEnvironment.getApplication(), store).features
        assertNull(features.value) // no answer yet: unknown, not free
        store.purchases.value = emptyList()
        assertEquals(emptySet<ScoreFeature>(), features.value)
        store.purchases.value = listOf(purchase("subscription.productivity.yearly"))
        assertEquals(FeatureRepository.Subscription.Productivity.ProductivityYearly.features, features.value)
        store.purchases.value = listOf(purchase("subscription.productivity.yearly"), purchase("subscription.professional.monthly"))
        assertEquals(FeatureRepository.Subscription.Professional.ProfessionalMonthly.features, features.value)
        store.purchases.value = listOf(purchase("unknown.sku"))
        assertEquals(emptySet<ScoreFeature>(), features.value)
    }

    @Test
    fun freeModeFallbackOnlyWhileTheStoreHasNotAnswered() {
        val store = Store()
        val repository = FeatureRepository(RuntimeEnvironment.getApplication(), store)
        repository.allowDefaultSubscription()
        assertEquals(emptySet<ScoreFeature>(), repository.features.value)
        store.purchases.value = listOf(purchase("subscription.professional.yearly"))
        assertEquals(FeatureRepository.Subscription.Professional.ProfessionalYearly.features, repository.features.value)
    }
}

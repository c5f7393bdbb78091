/*
 * Turns a stream of subscription states into a stream of store-dialog entries for one sku. Each
 * state that arrives from upstream is handed to a fresh SkuInfoEmitter, which builds one ItemInfo
 * and emits it downstream before the next state is taken. Every ItemInfo combines the sku's own
 * data (title, feature description, renewal period and price) with a description, button text and
 * action that depend on the user's current subscription. The sku must be in the details map and in
 * one of the two known sku groups, or collection fails with an exception.
 */
package app.pages

import android.app.Activity
import androidx.core.text.HtmlCompat
import app.billing.SubscriptionSkus
import app.model.document.FeatureRepository.Subscription
import app.model.document.FeatureRepository.SubscriptionState
import app.model.document.FeatureRepository.SubscriptionState.NoSubscription
import app.model.document.FeatureRepository.SubscriptionState.SubscriptionWithDetails
import app.model.document.FeatureRepository.SubscriptionState.Unsubscribed
import app.model.document.FeatureRepository.UpgradeType.ChangeToBillingPeriodOnly
import app.model.document.FeatureRepository.UpgradeType.UpgradeSameBillingPeriod
import app.model.document.FeatureRepository.UpgradeType.UpgradeDifferentBillingPeriod
import app.model.document.FeatureRepository.UpgradeType.Resubscribe
import com.android.billingclient.api.SkuDetails
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.renvodor.playscore.R
import com.renvodor.playscore.utils.extensions.toHumanReadableString
import com.renvodor.playscore.utils.extensions.trimmedTitle
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel.ItemInfo
import java.time.Period
import java.time.format.DateTimeParseException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import unnamed.StoreItemPurchaseLauncher
import unnamed.SubscriptionLinkOpener

/**
 * A cold flow: nothing runs until collect is called, and each collector gets its own pass over
 * upstream. purchaseStateProvider is used only to classify an existing subscription against this
 * sku.
 */
class SkuInfoFlow(
    private val upstream: Flow<SubscriptionState>,
    private val skuDetailsMap: Map<String, SkuDetails>,
    private val sku: String,
    private val viewModel: StoreItemDialogFragmentViewModel,
    private val purchaseStateProvider: Subscription,
    private val activity: Activity
) : Flow<ItemInfo> {

    /**
     * Collection is one-to-one and sequential. The downstream emit runs inside upstream's emit, so
     * upstream stays suspended until the collector has taken the item. An exception while building
     * an item ends the whole collection.
     */
    override suspend fun collect(collector: FlowCollector<ItemInfo>) {

        upstream
            .collect(object : FlowCollector<SubscriptionState> {
                override suspend fun emit(value: SubscriptionState) {

                    // A new emitter is built for each state, so nothing carries over from an
                    // earlier state, and sku details and strings are read again each time.
                    return SkuInfoEmitter(skuDetailsMap, sku, collector, value).emit(activity)
                }
            })

    }

    /**
     * Its constructor takes the map and sku again, shadowing the outer fields of the same names.
     * The outer instance still supplies viewModel and purchaseStateProvider.
     */
    inner class SkuInfoEmitter(
        private val skuDetailsMap: Map<String, SkuDetails>,
        private val sku: String,
        private val collector: FlowCollector<ItemInfo>,
        private val purchaseState: SubscriptionState
    ) {

        /**
         * Builds the parts shared by every state first, then picks the state-specific text and
         * action, and emits exactly one ItemInfo per call.
         */
        private suspend fun emitItemInfo(activity: Activity) {

            // A missing sku throws IllegalStateException, which propagates out of collect and
            // stops the flow.
            val skuDetails =
                skuDetailsMap[sku] ?: error("Could not find sku $sku")

            val title = skuDetails.trimmedTitle
            // The productivity group is checked first, so a sku listed in both groups gets the
            // productivity list, and a sku in neither group throws. The string resources hold
            // HTML, which is rendered to a Spanned in compact mode.
            val description =
                if (sku in SubscriptionSkus.productivitySkus) {
                    HtmlCompat.fromHtml(
                        viewModel.application.getString(
                            R.string.fragment_store_productivity_feature_list
                        ),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                } else if (sku in SubscriptionSkus.professionalSkus) {

                    HtmlCompat.fromHtml(
                        viewModel.application.getString(
                            R.string.fragment_store_professional_feature_list
                        ),
                        HtmlCompat.FROM_HTML_MODE_COMPACT
                    )
                } else {
                    error("Unrecognized sku: $sku")
                }

            // subscriptionPeriod is an ISO-8601 period. For example, "P1M" parses to a one-month
            // Period before it is formatted into the renewal string. On a parse failure, the
            // recorded exception wraps the original with the raw value, the text parsed and the
            // error index, and the item is still emitted.
            val renewalPeriod = try {
                viewModel.application.getString(
                    R.string.fragment_store_renewal_period,
                    Period.parse(skuDetails.subscriptionPeriod).toHumanReadableString(
                        viewModel.application.applicationContext
                    )
                )
            } catch (e: DateTimeParseException) {
                // Report the unparsable period and fall back to showing no renewal period
                Firebase.crashlytics.recordException(
                    Exception(
                        "Failed to parse skuDetails.subscriptionPeriod: " +
                                "${skuDetails.subscriptionPeriod}, " +
                                "${e.parsedString}, ${e.errorIndex}",
                        e
                    )
                )
                ""
            }
            // SkuDetails.price is already a formatted price string that includes the currency, so
            // it is only inserted into the template.
            val price = viewModel.application.getString(R.string.fragment_store_price, skuDetails.price)

            // The when is used as a value, so it must cover every SubscriptionState. A new state
            // will not compile until a branch is added here.
            collector.emit(
                when (purchaseState) {

                    is SubscriptionWithDetails -> {

                        // Only an auto-renewing subscription to this exact sku leads to the manage
                        // action. A matching sku that no longer auto-renews falls through to the
                        // classification below, as does any other sku.
                        if (purchaseState.subscription.sku.let { subSku -> subSku == sku } && purchaseState.details.isAutoRenewing) {

                                ItemInfo(
                                    title,
                                    description,
                                    renewalPeriod,
                                    price,
                                    viewModel.application.getString(R.string.fragment_store_manage_description),
                                    viewModel.application.getString(R.string.fragment_store_manage_text),
                                    SubscriptionLinkOpener(
                                        0,
                                        sku, activity
                                    )
                                )
                        } else {
                            // Compares the existing subscription with this item. The null result
                            // gets its own branch, whose text says the change is not supported and
                            // whose link opener receives the whole state rather than the sku.
                            when (purchaseStateProvider.upgradeTypeFrom(purchaseState.subscription)) {

                                null -> {

                                    ItemInfo(
                                        title,
                                        description,
                                        renewalPeriod,
                                        price,
                                        viewModel.application.getString(R.string.fragment_store_downgrade_not_supported),
                                        viewModel.application.getString(R.string.fragment_store_cancel_text),
                                        SubscriptionLinkOpener(
                                            1,
                                            purchaseState,
                                            activity
                                        )
                                    )
                                }

                                // Like the manage case, resubscribing goes through
                                // SubscriptionLinkOpener rather than a purchase launcher.
                                Resubscribe -> {
                                    ItemInfo(
                                        title,
                                        description,
                                        renewalPeriod,
                                        price,
                                        viewModel.application.getString(R.string.fragment_store_cancelled_description),
                                        viewModel.application.getString(R.string.fragment_store_resubscribe_text),
                                        SubscriptionLinkOpener(
                                            2,
                                            sku,
                                            activity
                                        )
                                    )
                                }

                                // This branch and the next share the upgrade button text and
                                // differ in description and in the launcher's first argument.
                                UpgradeSameBillingPeriod -> {
                                    ItemInfo(
                                        title,
                                        description,
                                        renewalPeriod,
                                        price,
                                        viewModel.application.getString(R.string.fragment_store_upgrade_description),
                                        viewModel.application.getString(R.string.fragment_store_upgrade_text),
                                        StoreItemPurchaseLauncher(
                                            0,
                                            viewModel,
                                            activity,
                                            sku
                                        )
                                    )
                                }

                                // Uses the upgrade-and-switch description, so this case covers an
                                // upgrade that also moves to another billing period.
                                UpgradeDifferentBillingPeriod -> {
                                    ItemInfo(
                                        title,
                                        description,
                                        renewalPeriod,
                                        price,
                                        viewModel.application.getString(R.string.fragment_store_upgrade_and_switch_description),
                                        viewModel.application.getString(R.string.fragment_store_upgrade_text),
                                        StoreItemPurchaseLauncher(
                                            1,
                                            viewModel,
                                            activity,
                                            sku
                                        )
                                    )
                                }

                                // Changes only the billing period, and has its own description and
                                // button text.
                                ChangeToBillingPeriodOnly -> {
                                    ItemInfo(
                                        title,
                                        description,
                                        renewalPeriod,
                                        price,
                                        viewModel.application.getString(R.string.fragment_store_switch_billing_description),
                                        viewModel.application.getString(R.string.fragment_store_change_billing_schedule_text),
                                        StoreItemPurchaseLauncher(
                                            2,
                                            viewModel,
                                            activity,
                                            sku
                                        )
                                    )
                                }
                            }
                        }

                    }

                    // With no subscription, or after unsubscribing, the user is offered a plain
                    // purchase of this sku.
                    NoSubscription,
                    Unsubscribed -> {

                        ItemInfo(
                            title,
                            description,
                            renewalPeriod,
                            price,
                            viewModel.application.getString(R.string.fragment_store_purchase_description),
                            viewModel.application.getString(R.string.fragment_store_purchase_text),
                            StoreItemPurchaseLauncher(
                                3,
                                viewModel,
                                activity,
                                sku
                            )
                        )
                    }
                }
            )
        }

        /**
         * The entry point used by the outer collect. It forwards to emitItemInfo with the activity
         * passed in.
         */
        suspend fun emit(activity: Activity) {

            return emitItemInfo(
                activity
            )
        }
    }
}

/*
 * Shows a dialog for one store subscription. The sku from the navigation arguments is mapped to
 * one of four known subscription products. A flow then turns each non-null sku details value from
 * the feature repository into a store item via storeItem. While the view is started, each emitted
 * item is bound to the text views and the proceed button; the dismiss button closes the dialog.
 */
package com.renvodor.playscore.view.dialogs

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import app.model.document.FeatureRepository.Subscription
import app.export.StoreItemDialogFragmentArgs
import app.results.ResultsFragment
import com.renvodor.playscore.R
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest

/**
 * Dialog showing the store item whose sku is [StoreItemDialogFragmentArgs.sku],
 * with a button to proceed with it and a button to dismiss the dialog.
 */
internal class StoreItemDialogFragment :
    ResultsFragment(R.layout.dialog_store_item, R.id.destination_StoreItemDialogFragment) {

    private val argsDelegate by navArgs<StoreItemDialogFragmentArgs>()
    override val stateOwner get() = argsDelegate
    private val viewModelDelegate by viewModels<StoreItemDialogFragmentViewModel>()
    /**
     * Lazy, so requireActivity and the args are read only at first collection in onViewCreated,
     * when the fragment is attached.
     */
    private val skuDetailsFlow by lazy {
        with(viewModelDelegate) {
            val activity = requireActivity()
            val sku = argsDelegate.sku
            // Only the known store products can be shown
            val product: Subscription = when (sku) {
                // For example, a sku equal to ProductivityYearly.sku selects that object; any
                // other sku reaches error and throws IllegalStateException.
                Subscription.Productivity.ProductivityMonthly.sku -> Subscription.Productivity.ProductivityMonthly
                Subscription.Productivity.ProductivityYearly.sku -> Subscription.Productivity.ProductivityYearly
                Subscription.Professional.ProfessionalMonthly.sku -> Subscription.Professional.ProfessionalMonthly
                Subscription.Professional.ProfessionalYearly.sku -> Subscription.Professional.ProfessionalYearly
                else -> null
            } ?: error("Unrecognized sku: $sku")
            // filterNotNull waits until details exist. flatMapLatest cancels the previous
            // storeItem flow whenever new details arrive.
            featureRepository.skuDetails.filterNotNull().flatMapLatest { skuDetails ->
                storeItem(skuDetails, sku, product, activity)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collection pauses below STARTED and ends with the view lifecycle, so views are never
        // touched after destruction.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            skuDetailsFlow.collectLatest { subscription ->
                view.findViewById<TextView>(R.id.title).text = subscription.title
                view.findViewById<TextView>(R.id.features_description).text = subscription.description
                view.findViewById<TextView>(R.id.renewal_period).text = subscription.renewalPeriod
                view.findViewById<TextView>(R.id.price).text = subscription.price
                view.findViewById<TextView>(R.id.button_description).text = subscription.buttonDescription
                // Each new item replaces the click listener, so a click runs the latest item's
                // action.
                view.findViewById<Button>(R.id.proceed_button).run {
                    text = subscription.buttonText
                    setOnClickListener {
                        subscription.buttonAction()
                    }
                }
            }
        }

        // Set outside the coroutine, so dismissing works before any store item has been emitted.
        view.findViewById<Button>(R.id.dismiss_button).setOnClickListener {
            closeDialog(animate = false, dismiss = false)
        }
    }

}

/*
 * Shows a dialog for one store item, looked up by the SKU passed as a navigation argument. When
 * the dialog is created, it inflates the layout and observes the view model's subscription info
 * for that SKU. Each value that arrives fills in the text views and sets up the proceed button.
 * The dismiss button is wired at once and does not depend on that data.
 */
package com.renvodor.playscore.view

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import com.renvodor.playscore.R
import com.renvodor.playscore.viewmodel.StoreItemDialogFragmentViewModel

class StoreItemDialogFragment : DialogFragment() {

	companion object {
		private val TAG = StoreItemDialogFragment::class.simpleName
	}

	private val args by navArgs<StoreItemDialogFragmentArgs>()

	private val fragmentViewModel by viewModels<StoreItemDialogFragmentViewModel>()

	// Fetched from the view model once, on first use
	private val subscriptionInfo by lazy {
		fragmentViewModel.getSubscriptionInfo(requireActivity(), args.sku)
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val builder = AlertDialog.Builder(requireContext())
		val inflater = requireActivity().layoutInflater
		val dialog = inflater.inflate(R.layout.dialog_store_item, null)

		// The first use of subscriptionInfo here starts the lazy fetch. Because the fragment is
		// the lifecycle owner, values are delivered only while it is at least started.
		subscriptionInfo.observe(this, Observer { item ->
			dialog.findViewById<TextView>(R.id.title).text =
				item.title

			dialog.findViewById<TextView>(R.id.features_description).text =
				item.description

			dialog.findViewById<TextView>(R.id.renewal_period).text =
				item.renewalPeriod

			dialog.findViewById<TextView>(R.id.price).text =
				item.price

			dialog.findViewById<TextView>(R.id.button_description).text =
				item.buttonDescription


			// The text and the click listener are set again on every emission, so a tap always
			// runs the action of the most recent item.
			dialog.findViewById<Button>(R.id.proceed_button).apply {
				text = item.buttonText
				setOnClickListener {
					item.buttonAction()
				}
			}
		})

		// This is set outside the observer, so the dialog can be closed even before any item info
		// has arrived.
		dialog.findViewById<Button>(R.id.dismiss_button).setOnClickListener {
			this.dismiss()
		}

		builder.setView(dialog)

		return builder.create()
	}
}

/*
 * Shows the store screen: a list of section titles and subscription SKUs collected from the view
 * model's storeItems flow, plus buttons that refresh subscriptions and open the Play Store
 * subscription page. onViewCreated builds the StoreAdapter, attaches the divider decoration and
 * starts collecting. The adapter maps Title to view type 1 and SkuItem to view type 2. Holder
 * creation, binding and divider placement all branch on those two numbers, so they must stay in
 * step. Tapping a SKU row navigates with the sku in a bundle, but only if the nav controller
 * allows navigation from this destination.
 */
package com.renvodor.playscore.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.pages.refreshSubscriptions
import app.results.ResultsDialogFragment
import com.renvodor.playscore.R
import com.renvodor.playscore.model.canNavigate
import com.renvodor.playscore.viewmodel.StoreFragmentViewModel
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class StoreFragment : ResultsDialogFragment(R.layout.fragment_store, R.id.destination_StoreFragment) {
    /**
     * Created through viewModels, so it is scoped to this fragment and kept across configuration
     * changes.
     */
    private val viewModel by viewModels<StoreFragmentViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linearLayoutManager = LinearLayoutManager(
            /* context = */ requireContext(),
            /* orientation = */ LinearLayoutManager.VERTICAL,
            /* reverseLayout = */ false
        )

        val appActivity = requireActivity()
        val appViewModel = viewModel
        val destinationId = this.destinationId
        // Requires the base class to have set a controller by the time the view is created.
        val navController = navController!!
        // The adapter keeps the controller and destination id so that each row click can check
        // navigability before it navigates.
        val scoreDetailsAdapter = StoreAdapter(appActivity, appViewModel, navController, destinationId)

        val itemsRecyclerView = this.view!!.findViewById<RecyclerView>(R.id.store_items)
        itemsRecyclerView.layoutManager = linearLayoutManager
        itemsRecyclerView.adapter = scoreDetailsAdapter
        // Draws dividers only between consecutive SKU rows, never next to a title; see
        // isDividerNeeded.
        val dividerItemDecoration = StoreAdapter.DividerItemDecoration(
            itemsRecyclerView.context,
            itemsRecyclerView.context.getDrawable(R.drawable.divider)!!
        )
        itemsRecyclerView.addItemDecoration(dividerItemDecoration)
        itemsRecyclerView.isNestedScrollingEnabled = false

        // Collection is tied to the view lifecycle and ends when the view is destroyed.
        // collectLatest abandons an update that is still running when a newer list arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.storeItems.collectLatest {
                // A null list shows the unable_to_contact_play_store view and, through
                // submitList(null), empties the adapter. A non-null list hides that view.
                this@StoreFragment.view!!.findViewById<TextView>(R.id.unable_to_contact_play_store).visibility =
                    it?.let { View.GONE } ?: View.VISIBLE
                scoreDetailsAdapter.submitList(it)
            }
        }

        this.view!!.findViewById<Button>(R.id.refresh_subscriptions).setOnClickListener {
            // The list on screen changes only through the storeItems collector above.
            viewLifecycleOwner.lifecycleScope.launch { viewModel.refreshSubscriptions() }
        }

        this.view!!.findViewById<Button>(R.id.manage_subscriptions).setOnClickListener {
            // If no app on the device handles this ACTION_VIEW intent, startActivity throws
            // ActivityNotFoundException, which is shown as a toast.
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("https://play.google.com/store/account/subscriptions")
            }
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(requireContext(), R.string.toast_no_play_store, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        /**
         * Identity and contents are compared separately so that ListAdapter can animate moves and
         * rebind changed rows in place.
         */
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<StoreFragmentViewModel.StoreItem>() {
            override fun areItemsTheSame(oldItem: StoreFragmentViewModel.StoreItem, newItem: StoreFragmentViewModel.StoreItem): Boolean {
                // Because && binds tighter than ||, this reads as (both Titles with equal text) or
                // (both SkuItems with equal sku). A Title never matches a SkuItem. For example,
                // two SkuItems with sku "a" count as the same row even when their prices differ.
                return ((oldItem is StoreFragmentViewModel.StoreItem.Title && newItem is StoreFragmentViewModel.StoreItem.Title) && (oldItem.title == newItem.title)
                        || (oldItem is StoreFragmentViewModel.StoreItem.SkuItem && newItem is StoreFragmentViewModel.StoreItem.SkuItem) && (oldItem.sku == newItem.sku))
            }

            override fun areContentsTheSame(oldItem: StoreFragmentViewModel.StoreItem, newItem: StoreFragmentViewModel.StoreItem): Boolean {
                // When == reports a difference for a row that areItemsTheSame already matched, the
                // row is rebound rather than removed and inserted again.
                return (oldItem == newItem)
            }
        }

        internal val TAG: String? = StoreFragment::class.simpleName
    }

    /**
     * A ListAdapter that diffs each submitted list against the current one using DIFF_CALLBACK.
     */
    class StoreAdapter(
        activity: Activity,
        fragmentViewModel: StoreFragmentViewModel,
        private val navController: NavController,
        private val destinationId: Int
    ) : ListAdapter<StoreFragmentViewModel.StoreItem, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

        override fun getItemViewType(position: Int): Int {
            // This when has no else branch, so it compiles only while these two cases cover
            // StoreItem. The numbers 1 and 2 are reused in onCreateViewHolder, onBindViewHolder
            // and isDividerNeeded.
            return when (getItem(position)) {
                is StoreFragmentViewModel.StoreItem.Title -> 1
                is StoreFragmentViewModel.StoreItem.SkuItem -> 2
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val layoutInflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                // attachToRoot is false because the RecyclerView attaches the row itself; parent
                // still supplies the layout params.
                1 -> StoreViewHolder.TitleViewHolder(layoutInflater.inflate(R.layout.store_title_view, parent, false))
                2 -> StoreViewHolder.ItemViewHolder(layoutInflater.inflate(R.layout.store_item_view, parent, false))
                else -> throw IllegalStateException("Unexpected view type: $viewType")
            }
        }

        /**
         * Holders are recycled, so each branch must reset anything a previous binding set. Titles
         * clear the click listener, and SKU rows set the status visibility for both subtypes.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            when (viewType) {
                1 -> {
                    val titleHolder = holder as? StoreViewHolder.TitleViewHolder ?: throw IllegalStateException("Incompatible view holder for view type: $viewType, $position, $holder")
                    val titleItem = getItem(position) as? StoreFragmentViewModel.StoreItem.Title ?: throw IllegalStateException("Incompatible item for view type: $viewType, $position")
                    titleHolder.titleView.text = titleItem.title
                    titleHolder.itemView.setOnClickListener(null)
                }
                2 -> {
                    val itemHolder = holder as? StoreViewHolder.ItemViewHolder ?: throw IllegalStateException("Incompatible view holder for view type: $viewType")
                    val item = getItem(position) as? StoreFragmentViewModel.StoreItem.SkuItem ?: throw IllegalStateException("Incompatible item for view type: $viewType, $position")
                    itemHolder.nameView.text = item.name
                    itemHolder.priceView.text = item.price
                    itemHolder.descriptionView.text = item.description
                    when (item) {
                        is StoreFragmentViewModel.StoreItem.SkuItem.CurrentSubscription -> {
                            // For a current subscription, the label depends on whether it is
                            // cancelled. The view is made visible because a recycled row may have
                            // hidden it.
                            itemHolder.statusView.setText(if (item.isCancelled) R.string.fragment_store_current_subscription_cancelled else R.string.fragment_store_current_subscription)
                            itemHolder.statusView.visibility = View.VISIBLE
                        }
                        is StoreFragmentViewModel.StoreItem.SkuItem.AvailableSubscription -> {
                            // Hidden for subscriptions that are only available, so a recycled row
                            // cannot keep an earlier status.
                            itemHolder.statusView.visibility = View.GONE
                        }
                    }

                    val sku = item.sku
                    // Each bind replaces the listener, so the captured sku always belongs to the
                    // item currently shown in this row.
                    itemHolder.itemView.setOnClickListener {
                        // When canNavigate rejects this fragment's destination id, the tap does
                        // nothing.
                        if (navController.canNavigate(destinationId))
                            navController.navigate(
                                R.id.action_clickStoreItem,
                                Bundle().apply { putString("sku", sku) }
                            )
                    }
                }
                else -> throw IllegalStateException("Unexpected view type: $viewType")
            }
        }

        /**
         * A vertical divider decoration using the given drawable. Space is reserved and a divider
         * is drawn only where isDividerNeeded returns true.
         */
        class DividerItemDecoration(context: Context, divider: Drawable)
            : androidx.recyclerview.widget.DividerItemDecoration(context, VERTICAL) {

            /**
             * A scratch rectangle that onDraw refills for each child, so no new Rect is allocated
             * per frame.
             */
            val bounds = Rect()

            init {
                setDrawable(divider)
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val position = parent.getChildAdapterPosition(view)
                // The superclass reserves the drawable's height below the row. Rows without a
                // divider get zero offsets, so titles and the last SKU of a run sit flush.
                if (isDividerNeeded(parent, position))
                    super.getItemOffsets(outRect, view, parent, state)
                else
                    outRect.set(0, 0, 0, 0)
            }

            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // Paired with the restore at the end so the padding clip does not affect other
                // drawing on this canvas.
                canvas.apply { save() }

                val left: Int
                val right: Int

                // With clipToPadding, dividers span only the padded content area and are clipped
                // to it. Otherwise they run edge to edge.
                if (parent.clipToPadding) {
                    left = parent.paddingLeft
                    right = parent.width - parent.paddingRight
                    canvas.clipRect(
                        /* left = */ left,
                        /* top = */ parent.getPaddingTop(),
                        /* right = */ right,
                        /* bottom = */ parent.height - parent.paddingBottom
                    )
                } else {
                    left = 0
                    right = parent.width
                }

                val childCount = parent.childCount
                for (i in 0 until childCount) {
                    val child = parent.getChildAt(i)
                    // Views that are being removed can report NO_POSITION, and isDividerNeeded
                    // rejects those.
                    val position = parent.getChildAdapterPosition(child)

                    if (isDividerNeeded(parent, position)) {
                        parent.getDecoratedBoundsWithMargins(child, bounds)
                        // The divider sits at the bottom of the decorated bounds, shifted by any
                        // running translation so that it follows an animating row. For example, a
                        // bounds bottom of 300, translationY of 4.6 and a drawable height of 2
                        // give a divider from 303 to 305.
                        val bottom = bounds.bottom + child.translationY.roundToInt()
                        // drawable was set in init, so it is non-null here.
                        val top = bottom - drawable!!.intrinsicHeight

                        drawable!!.setBounds(left, top, right, bottom)
                        drawable!!.draw(canvas)
                    }
                }

                canvas.restore()
            }

            // A divider is drawn only between two consecutive store items
            fun isDividerNeeded(view: RecyclerView, position: Int): Boolean {
                // Requires an adapter to be attached to the view.
                val adapter = view.adapter!!
                if (position == RecyclerView.NO_POSITION) return false
                // For the list [Title, Sku, Sku, Title, Sku], only position 1 gets a divider.
                // Position 2 is followed by a title, and position 4 is the last item.
                when (adapter.getItemViewType(position)) {
                    1 -> { return false }
                    2 -> {
                        val nextPosition = position + 1
                        // The itemCount check keeps the lookup from reading past the last item.
                        return (adapter.itemCount > nextPosition)
                                && ((2 == adapter.getItemViewType(nextPosition)))
                    }
                    else -> { return false }

                }
            }
        }
    }

    /**
     * There is one holder class per view type. Child views are looked up once when the holder is
     * created and then reused on every bind.
     */
    sealed class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        class TitleViewHolder(view: View) : StoreViewHolder(view) {
            val titleView = itemView.findViewById<TextView>(R.id.title)
        }

        class ItemViewHolder(view: View) : StoreViewHolder(view) {
            val nameView = itemView.findViewById<TextView>(R.id.name)
            val priceView = itemView.findViewById<TextView>(R.id.price)
            val descriptionView = itemView.findViewById<TextView>(R.id.description)
            val statusView = itemView.findViewById<TextView>(R.id.status)
        }
    }
}

package app.results

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.renvodor.playscore.model.observeNavigationResult

/**
 * Base of the plain (non-dialog) screens: keeps navigation result handlers across recreation and
 * builds `(Application, Args)` ViewModels from [stateOwner].
 */
open class ResultsDialogFragment(
    fragmentLayoutId: Int,
    /**
     * Stores the second constructor argument, the destination id of this screen. The fragment
     * layout goes to the superclass.
     */
    @JvmField val layoutId: Int
) : Fragment(fragmentLayoutId), ResultRegistry {

    @JvmField val destinationId = layoutId
    @JvmField var navController: NavController? = null
    lateinit var activeObservers: ActiveObservers
    private var viewModelFactory: ViewModelProvider.Factory? = null

    /** Null by default, so only the fallback path is used unless a subclass overrides this. */
    open val stateOwner: NavArgs?
        get() = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Fetched on attach. onViewCreated uses it for every stored handler.
        navController = NavHostFragment.findNavController(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing bundle or missing entry yields a fresh empty LinkedHashMap. Otherwise the map
        // saved by onSaveInstanceState is reused.
        activeObservers = savedInstanceState?.getParcelable("ACTIVE_OBSERVERS")
            ?: ActiveObservers(LinkedHashMap())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Runs on each view creation, so handlers restored after recreation are observed again.
        for ((resultKey, resultHandler) in activeObservers.observers) {
            navController!!.observeNavigationResult(resultKey, this, resultHandler)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Must use the same key onCreate reads. The full handler map is written, so each handler
        // must be parcelable.
        outState.putParcelable("ACTIVE_OBSERVERS", activeObservers)
    }

    override fun setResult(resultKey: String, resultsHandler: ResultsHandler) {
        // Both mutators synchronize on the same map holder.
        synchronized(activeObservers) {
            // Replaces any handler already stored under this key.
            activeObservers.observers[resultKey] = resultsHandler
        }
    }

    override fun clearResult(resultKey: String) {
        synchronized(activeObservers) {
            activeObservers.observers.remove(resultKey)
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        val activity = activity ?: throw IllegalStateException("Can't access ViewModels from detached fragment")

        // The factory is created lazily once per fragment and cached in viewModelFactory.
        return viewModelFactory ?: object : ViewModelProvider.AndroidViewModelFactory(activity.application) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = try {
                // If there is no constructor taking (Application, state owner class), or
                // stateOwner is null, the exception falls back to super.create.
                modelClass.getConstructor(Application::class.java, stateOwner!!.javaClass)
                    .newInstance(activity.application, stateOwner)
            } catch (ex: Exception) {
                super.create(modelClass)
            }
        }.also { viewModelFactory = it }
    }

    fun showAlertDialog(@StringRes titleId: Int, @StringRes messageId: Int) {
        AlertDialog.Builder(requireContext()).setTitle(titleId).setMessage(messageId)
            .setPositiveButton(android.R.string.ok, null).show()
    }
}

package app.results

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavArgs
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.renvodor.playscore.model.observeNavigationResult

/*
ResultsFragment extends DialogFragment with NavController result management
 */

open class ResultsFragment(
    fragmentLayoutId: Int,
    /**
     * Holds the second constructor argument, the destination id of this dialog. The first is the
     * fragment layout passed to the superclass.
     */
    @JvmField val layoutId: Int
) : DialogFragment(fragmentLayoutId), ResultRegistry {

    @JvmField val destinationId = layoutId
    @JvmField var navController: NavController? = null
    lateinit var activeObservers: ActiveObservers
    private var viewModelFactory: ViewModelProvider.Factory? = null

    /** Defaults to null, so the constructor lookup fails unless a subclass overrides this. */
    open val stateOwner: NavArgs?
        get() = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Looked up once on attach. onViewCreated relies on it being set before views are created.
        navController = NavHostFragment.findNavController(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Restores the map onSaveInstanceState saved under the same key. If there is no bundle or
        // no entry, it starts with an empty insertion-ordered map.
        activeObservers = savedInstanceState?.getParcelable("ACTIVE_OBSERVERS")
            ?: ActiveObservers(LinkedHashMap())
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The key must match the one read in onCreate. Every handler must be parcelable because the
        // whole map is written.
        outState.putParcelable("ACTIVE_OBSERVERS", activeObservers)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Re-attaches each stored handler every time a view is created, so handlers restored from
        // state get observed again.
        for ((resultKey, resultHandler) in activeObservers.observers) {
            navController!!.observeNavigationResult(resultKey, this, resultHandler)
        }
    }

    override fun setResult(resultKey: String, resultsHandler: ResultsHandler) {
        // setResult and clearResult lock the same map object.
        synchronized(activeObservers) {
            // A repeated key replaces the earlier one.
            activeObservers.observers[resultKey] = resultsHandler
        }
    }

    override fun clearResult(resultKey: String) {
        synchronized(activeObservers) {
            activeObservers.observers.remove(resultKey)
        }
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory {
        // A detached fragment is rejected with IllegalStateException before any factory is built.
        val activity = activity ?: throw IllegalStateException("Can't access ViewModels from detached fragment")

        // The factory is built on first use and reused afterwards.
        return viewModelFactory ?: object : ViewModelProvider.AndroidViewModelFactory(activity.application) {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = try {
                // Tries a constructor taking the Application and the state owner's runtime class.
                // Any failure, including a null stateOwner, falls back to super.create.
                modelClass.getConstructor(Application::class.java, stateOwner!!.javaClass)
                    .newInstance(activity.application, stateOwner)
            } catch (ex: Exception) {
                super.create(modelClass)
            }
        }.also { viewModelFactory = it }
    }

    /** Dismisses this dialog (the arguments of the former internal dismiss are both false). */
    fun closeDialog(animate: Boolean = false, dismiss: Boolean = false) = dismiss()
}

/*
 * Tracks result handlers by key in a parcelable map that outlives the activity instance: setResult
 * and clearResult edit the map, onSaveInstanceState writes it to the bundle, and onCreate reads it
 * back and hooks each entry onto the controller of the nav host fragment. onCreate must run before
 * either setter, since the map is only assigned there.
 */
package app.results

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.renvodor.playscore.R
import com.renvodor.playscore.model.observeNavigationResult

/** An activity that keeps navigation result observers across process death.
 * The active observers are saved in the instance state and registered again
 * with the navigation controller when the activity is created.
 */
open class ResultBridgeFragment(@LayoutRes layoutId: Int) :
    AppCompatActivity(layoutId), ResultRegistry {
    var navController: NavController? = null
    /**
     * Lateinit and assigned only in onCreate; it is also the lock that setResult and clearResult
     * synchronize on.
     */
    private lateinit var activeObservers: ActiveObservers

    override fun clearResult(resultKey: String) {
        // Only the map is changed; the navigation controller is not called here, and removing an
        // absent key does nothing.
        synchronized(activeObservers) {
            activeObservers.observers.remove(resultKey)
        }
    }

    override fun setResult(resultKey: String, resultsHandler: ResultsHandler) {
        synchronized(activeObservers) {
            activeObservers.observers[resultKey] = resultsHandler
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = navHost.navController
        // Without saved state the map starts empty, so the loop below registers nothing.
        activeObservers = savedInstanceState?.getParcelable<ActiveObservers>("ACTIVE_OBSERVERS")
            ?: ActiveObservers(mutableMapOf())
        for ((key, extras) in activeObservers.observers) {
            navController!!.observeNavigationResult(key, this, extras)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("ACTIVE_OBSERVERS", activeObservers)
    }

    companion object {
        private val TAG = ResultBridgeFragment::class.simpleName
    }
}

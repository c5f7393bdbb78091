/*
 * Guards NavController use so that navigation only runs while the controller's current destination
 * is the one this wrapper was created for, which stops calls coming from a screen that is no
 * longer on top. Calls made at the wrong destination are logged and dropped, returning null where
 * a value is expected. Result passing is forwarded to the NavController extensions, and
 * waitForDialogsToDismiss suspends until navigation returns to this destination.
 */
package com.renvodor.playscore.utils.extensions

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDirections
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class SafeNavController internal constructor(
    private val navController: NavController,
    val destinationId: Int
) {

    fun <T> useNavControllerIfSafe(closure: NavController.() -> T): T? {
        // Also false when there is no current destination, since null never equals destinationId.
        return if (destinationId == navController.currentDestination?.id) {
            navController.closure()
        } else {
            Log.w(TAG, "Ignoring usage: ${destinationId} != ${navController.currentDestination?.id}")
            null
        }
    }

    fun navigateIfSafe(directions: NavDirections) {
        if (destinationId == navController.currentDestination?.id) {
            navController.navigate(directions)
        } else {
            Log.w(TAG, "Ignoring navigation attempt to $directions: ${destinationId} != ${navController.currentDestination?.id}")
        }
    }

    fun <T> observeResult(
        resultKey: String,
        lifecycleOwner: LifecycleOwner,
        onceOnly: Boolean = false,
        observer: (T) -> Unit
    ) {
        navController.observeResult(resultKey, lifecycleOwner, onceOnly, observer)
    }

    fun <T> setResult(resultKey: String, result: T) {
        navController.setResult(resultKey, result)
    }

    /**
     * The listener removes itself before resuming, so the continuation resumes only once; a newly
     * added listener is called at once with the current destination, so this returns immediately
     * when already there.
     */
    suspend fun waitForDialogsToDismiss() {
        suspendCoroutine<Unit> { continuation ->
            val onDestinationChangedListener = object : NavController.OnDestinationChangedListener {
                override fun onDestinationChanged(
                    controller: NavController,
                    destination: NavDestination,
                    arguments: Bundle?
                ) {
                    if (destination.id == destinationId) {
                        navController.removeOnDestinationChangedListener(this)
                        continuation.resume(Unit)
                    }
                }
            }
            navController.addOnDestinationChangedListener(onDestinationChangedListener)
        }
    }

    companion object {
        private val TAG = SafeNavController::class.simpleName
    }

}

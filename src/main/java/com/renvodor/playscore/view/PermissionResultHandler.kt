/*
 * Provides the two outcomes of the camera permission check as function objects for CameraFragment.
 * The granted one returns at once, and the denied one stores a Failed result and pops the screen
 * if it is still current.
 */
package com.renvodor.playscore.view

import android.content.Context

import com.renvodor.playscore.model.isCurrentDestination
import com.renvodor.playscore.model.setNavigationResult

/**
 * kind selects the behaviour; the private constructor leaves only the two companion instances.
 */
class PermissionResultHandler private constructor(private val kind: Int) : (Context, CameraFragment) -> Unit {

    override fun invoke(context: Context, fragment: CameraFragment) {

        when (kind) {
            0 -> {
                return
            }

            1 -> {
                // The caller receives a Failed result, and the pop runs only if this screen is still
                // current.
                fragment.navController!!.setNavigationResult(
                    fragment.stateOwner.resultKey,
                    CameraFragment.CaptureResult.Failed("Permission denied")
                )
                // The result is stored first, so it is set even when no pop happens.
                if (fragment.navController!!.isCurrentDestination(fragment.destinationId)) {
                    fragment.navController!!.popBackStack()
                }
                return
            }

            else -> throw NullPointerException()
        }
    }

    companion object {
        /**
         * Kind 0 returns without acting.
         */
        internal val GRANTED_HANDLER: PermissionResultHandler = PermissionResultHandler(0)
        /**
         * Kind 1 reports "Permission denied".
         */
        internal val DENIED_HANDLER: PermissionResultHandler = PermissionResultHandler(1)
    }
}

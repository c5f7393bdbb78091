/*
 * Guards an action behind Android runtime permissions for a fragment: the action runs at once when
 * all permissions are granted, otherwise the fragment requests them under code. The fragment must
 * pass its permission result to handlePermissionsResult, which then runs the action or the denied
 * callback.
 */
package com.renvodor.playscore.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

object PermissionUtils {
    data class PermissionsGuardedAction<F : Fragment>(
        val code: Int,
        private val requiredPermissions: List<String>,
        private val action: (context: Context, fragment: F) -> Unit,
        private val permissionsDeniedAction: (context: Context, fragment: F) -> Unit
    ) {
        fun attemptToPerformAction(context: Context, fragment: F) {
            if (requiredPermissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
                action(context, fragment)
            } else {
                fragment.requestPermissions(requiredPermissions.toTypedArray(), code)
            }
        }

        fun handlePermissionsResult(
            context: Context,
            fragment: F,
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
        ) {
            // Results for other codes are ignored, and an empty permissions array counts as
            // denied.
            if (requestCode == code) {
                if (permissions.isNotEmpty() && permissions.withIndex().all { grantResults[it.index] == PackageManager.PERMISSION_GRANTED }) {
                    action(context, fragment)
                } else {
                    permissionsDeniedAction(context, fragment)
                }
            }
        }
    }
}

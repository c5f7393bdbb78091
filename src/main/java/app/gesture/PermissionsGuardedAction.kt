package app.gesture

import android.content.Context
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

data class PermissionsGuardedAction<F : Fragment>(
    val code: Int,
    val requiredPermissions: List<String>,
    val action: (ctx: Context, fragment: F) -> Unit,
    val permissionsDeniedAction: (ctx: Context, fragment: F) -> Unit,
) {
    fun checkPermissions(ctx: Context, fragment: F) {
        // With no required permissions, all() is true and the action runs at once without any
        // request.
        val checks = requiredPermissions.all { permission -> ctx.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED }
        if (checks) action(ctx, fragment)
        else {
            val permissions = requiredPermissions.toTypedArray()
            // The fragment manager queues the request and hands it to its permission launcher;
            // this throws if the fragment is not attached to an activity.
            @Suppress("DEPRECATION")
            fragment.requestPermissions(permissions, code)
        }
    }

    fun onRequestPermissionsResult(
        ctx: Context,
        fragment: F,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        // Results carrying another request code are ignored, so this action reacts only to its own
        // request.
        if (requestCode != code) return
        // grantResults is read by position in permissions; an empty permissions array means the
        // request was interrupted and counts as denied.
        val allGranted = permissions.isNotEmpty() && permissions.withIndex().all { (i, _) -> grantResults[i] == PackageManager.PERMISSION_GRANTED }
        if (allGranted) action(ctx, fragment)
        else permissionsDeniedAction(ctx, fragment)
    }
}

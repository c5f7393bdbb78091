package app.gesture

import android.content.Context
import android.content.pm.PackageManager
import java.util.Objects
import k.o.b.m_2
import k.o.b.z

data class PermissionsGuardedAction<F : m_2>(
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
            if (fragment.G == null) {
                throw IllegalStateException("Fragment $fragment not attached to Activity")
            }
            // Queue the request with the fragment manager and hand it to its permission launcher
            val manager: z = fragment.u()
            if (manager.y != null) {
                manager.z_2.addLast(z.l_2(fragment.s_2, code))
                manager.y.a(permissions)
            } else {
                Objects.requireNonNull(manager.q)
            }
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
        // grantResults is read by position in permissions; an empty permissions array counts as
        // all granted and runs the action.
        val allGranted = permissions.withIndex().all { (i, _) -> grantResults[i] == PackageManager.PERMISSION_GRANTED }
        if (allGranted) action(ctx, fragment)
        else permissionsDeniedAction(ctx, fragment)
    }
}

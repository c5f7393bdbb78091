package com.renvodor.playscore.view

import android.Manifest
import app.gesture.PermissionsGuardedAction
import app.ui.tasks.CameraDeniedToast
import app.ui.tasks.OpenCameraAction
import com.renvodor.playscore.model.permissionsOf

object CameraPermissionRequestFactory : (String, Int) -> PermissionsGuardedAction<Unit> {
    override fun invoke(id: String, page: Int): PermissionsGuardedAction<Unit> {
        return PermissionsGuardedAction<Unit>(
            requestCode = 12,
            permissions = permissionsOf(Manifest.permission.CAMERA),
            onPermissionsApproved = OpenCameraAction(
                id,
                page
            ),
            onPermissionsDenied = CameraDeniedToast,
        )
    }
}

/*
 * Builds a fresh permission-guarded action for a document fragment that pairs the CAMERA
 * permission with an action opening the camera for the given id and page, plus a denial toast
 * action.
 */
package com.renvodor.playscore.view

import android.Manifest
import android.content.Context
import app.gesture.PermissionsGuardedAction
import app.ui.tasks.CameraDeniedToast
import app.ui.tasks.OpenCameraAction
import com.renvodor.playscore.model.permissionsOf

object CameraPermissionRequestFactory : (String?, Int?) -> PermissionsGuardedAction<DocumentFragment> {
    override fun invoke(id: String?, page: Int?): PermissionsGuardedAction<DocumentFragment> {
        // The two action objects are cast to the plain (Context, DocumentFragment) -> Unit type
        // that the guarded action takes; id and page may be null and are passed on unchanged.
        return PermissionsGuardedAction<DocumentFragment>(
            12,
            permissionsOf(Manifest.permission.CAMERA),
            OpenCameraAction(
                id,
                page
            ) as (Context, DocumentFragment) -> Unit,
            CameraDeniedToast.INSTANCE as (Context, DocumentFragment) -> Unit,
        )
    }
}

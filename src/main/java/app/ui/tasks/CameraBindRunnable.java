/*
 * Runs once the camera provider future is complete. It stores the provider on the CameraFragment,
 * picks the back lens if one exists and otherwise the front one, then binds a preview and an
 * image-capture use case to the fragment's lifecycle. If neither lens is found, it shows a toast,
 * records a Failed capture result under the fragment's result key, and pops the back stack only
 * when the fragment's destination is current. The context is held through a WeakReference, so
 * toasts are skipped once it has been cleared.
 */
package app.ui.tasks;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.navigation.NavController;

import com.google.common.util.concurrent.ListenableFuture;
import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.view.CameraFragment;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

public final class CameraBindRunnable implements Runnable {
    public final CameraFragment fragment;
    public final ListenableFuture<ProcessCameraProvider> cameraFuture;
    public final WeakReference<Context> contextRef;

    public CameraBindRunnable(CameraFragment cameraFragment, ListenableFuture<ProcessCameraProvider> cameraFuture, WeakReference<Context> contextRef) {
        this.fragment = cameraFragment;
        this.cameraFuture = cameraFuture;
        this.contextRef = contextRef;
    }

    @Override
    public void run() {
        try {
            // Future.get() waits for the result if needed. An ExecutionException or
            // InterruptedException goes to the outer catch and leaves run() unwrapped.
            this.fragment.cameraProvider = this.cameraFuture.get();
            CameraFragment cameraFragment = this.fragment;
            ProcessCameraProvider backProvider = cameraFragment.cameraProvider;
            boolean hasBackCamera = false;
            // A null provider makes both lens checks false, so it ends in the no-camera path
            // below.
            if (backProvider == null) {
                hasBackCamera = false;
            } else {
                // A CameraInfoUnavailableException is swallowed and counts as no back camera, so
                // the front camera is tried next.
                try {
                    hasBackCamera = backProvider.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
                } catch (CameraInfoUnavailableException ignored) {
                }
            }
            if (hasBackCamera) {
                // 1 and 0 are later passed to requireLensFacing; they match CameraSelector's back
                // and front lens-facing constants.
                cameraFragment.lensFacing = 1;
            } else {
                ProcessCameraProvider frontProvider = cameraFragment.cameraProvider;
                boolean hasFrontCamera = false;
                if (frontProvider == null) {
                    hasFrontCamera = false;
                } else {
                    try {
                        hasFrontCamera = frontProvider.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA);
                    } catch (CameraInfoUnavailableException ignored) {
                    }
                }
                if (hasFrontCamera) {
                    cameraFragment.lensFacing = 0;
                } else {
                    String tag = CameraFragment.TAG;
                    Context context = this.contextRef.get();
                    if (context != null) {
                        // The duration argument 1 is Toast.LENGTH_LONG.
                        Toast.makeText(context, R.string.fragment_camera_toast_error_no_cameras_found, 1).show();
                    }
                    NavController navController = this.fragment.navController;
                    Intrinsics.checkNotNull(navController);
                    // The Failed result is recorded before the back-stack check, so it is stored
                    // whether or not the pop happens. checkNotNull throws if the fragment has no
                    // NavController.
                    FeatureModelKt.setNavigationResult(navController, this.fragment.getStateOwner().resultKey, new CameraFragment.CaptureResult.Failed("Camera unavailable"));
                    NavController currentController = this.fragment.navController;
                    Intrinsics.checkNotNull(currentController);
                    // Popping only when this fragment's destination is on top keeps the pop from
                    // removing a different screen that has since been shown.
                    if (FeatureModelKt.isCurrentDestination(currentController, this.fragment.destinationId)) {
                        NavController backController = this.fragment.navController;
                        Intrinsics.checkNotNull(backController);
                        backController.popBackStack();
                        return;
                    }
                    return;
                }
            }
            View view = this.fragment.getView();
            // If the fragment has no view, or the view finder is not attached to a display,
            // display is null and run() ends without binding anything.
            Display display = view == null ? null : ((PreviewView) view.findViewById(R.id.view_finder)).getDisplay();
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                // Dividing the longer side by the shorter makes the ratio the same in both
                // orientations. A 2400x1080 screen gives 2.22, which is nearer 16/9 (1.78) than
                // 4/3 (1.33), so aspectRatio stays 1. A 2048x1536 screen gives exactly 1.33 and
                // picks 0. Ties go to 4:3 because the test uses <=.
                int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                double ratio = ((double) max) / ((double) min);
                // 0 for a 4:3 preview, 1 for 16:9, whichever is closer to the screen
                int aspectRatio = 1;
                if (Math.abs(ratio - (((double) 4) / ((double) 3))) <= Math.abs(ratio - (((double) 16) / ((double) 9)))) {
                    aspectRatio = 0;
                }
                int rotation = display.getRotation();
                ProcessCameraProvider provider = this.fragment.cameraProvider;
                if (provider != null) {
                    CameraFragment bindingFragment = this.fragment;
                    CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(bindingFragment.lensFacing).build();
                    bindingFragment.preview = new Preview.Builder().setTargetAspectRatio(aspectRatio).setTargetRotation(rotation).build();
                    bindingFragment.imageCapture = new ImageCapture.Builder()
                            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                            .setTargetAspectRatio(aspectRatio)
                            .setTargetRotation(rotation)
                            .build();
                    // Every camera is unbound before the new bind.
                    provider.unbindAll();
                    try {
                        // Any exception from binding or from attaching the surface is logged,
                        // the user is told, and run() ends. camera or the preview surface may
                        // then be left unset.
                        bindingFragment.camera = provider.bindToLifecycle(bindingFragment, cameraSelector, bindingFragment.preview, bindingFragment.imageCapture);
                        Preview preview = bindingFragment.preview;
                        if (preview != null) {
                            View previewRoot = bindingFragment.getView();
                            preview.setSurfaceProvider(((PreviewView) (previewRoot == null ? null : previewRoot.findViewById(R.id.view_finder))).getSurfaceProvider());
                        }
                    } catch (Exception bindError) {
                        Log.e(CameraFragment.TAG, "Use case binding failed", bindError);
                        Context errorContext = this.contextRef.get();
                        if (errorContext != null) {
                            Toast.makeText(errorContext, errorContext.getString(R.string.toast_error, errorContext.getString(R.string.toast_failed_to_get_photo_from_camera)), Toast.LENGTH_LONG).show();
                        }
                        return;
                    }
                } else {
                    // Reached only when the future returned null while a lens was still chosen;
                    // the exception leaves through the outer catch.
                    throw new IllegalStateException("Camera initialization failed.");
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable also catches the IllegalStateException and the null-check
            // failures above; each one is thrown on unchanged to whatever runs this Runnable.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the future without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(...); no value is
        // ever returned.
        throw (T) thrown;
    }
}

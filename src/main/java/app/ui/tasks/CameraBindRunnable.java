package app.ui.tasks;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Rational;
import android.util.Size;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import androidx.camera.lifecycle.LifecycleCamera;
import androidx.camera.lifecycle.LifecycleCameraRepository;
import androidx.camera.view.PreviewView;
import androidx.navigation.NavController;

import app.common.text.helpers.StringFormatter;

import com.renvodor.playscore.R;
import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.view.CameraFragment;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;

import k.d.b.c3.c1;
import k.d.b.c3.j1;
import k.d.b.c3.q0;
import k.d.b.c3.t0;
import k.d.b.c3.w0;
import k.d.b.c3.y0;
import k.d.b.o1;
import k.d.b.q1;
import k.d.b.r2;
import k.d.b.z1;
import n.r.c.k_2;

/**
 * Binds a preview and an image capture to the fragment's lifecycle once the camera provider future
 * completes. The work runs in run(), so the future must already be done or get() blocks.
 */
public final class CameraBindRunnable implements Runnable {
    public final CameraFragment fragment;
    public final f.e.b.a.a.a_2<k.d.c.c> cameraFuture;
    public final WeakReference<Context> contextRef;

    public CameraBindRunnable(CameraFragment cameraFragment, f.e.b.a.a.a_2<k.d.c.c> cameraFuture, WeakReference<Context> contextRef) {
        this.fragment = cameraFragment;
        this.cameraFuture = cameraFuture;
        this.contextRef = contextRef;
    }

    @Override
    public void run() {
        try {
            // get() can throw checked exceptions. The outer catch rethrows them unchanged.
            this.fragment.cameraProvider = this.cameraFuture.get();
            CameraFragment cameraFragment = this.fragment;
            k.d.c.c backProvider = cameraFragment.cameraProvider;
            boolean hasBackCamera = false;
            if (backProvider == null) {
                hasBackCamera = false;
            } else {
                try {
                    // A missing camera shows up as an IllegalArgumentException from this call, not
                    // as a return value, so the catch below means "not available".
                    q1.b.d(backProvider.c.f.a());
                    hasBackCamera = true;
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (hasBackCamera) {
                // lensFacing is 1 when the first check passes. The second check runs only if the
                // first fails, so 1 takes priority over 0.
                cameraFragment.lensFacing = 1;
            } else {
                k.d.c.c frontProvider = cameraFragment.cameraProvider;
                boolean hasFrontCamera = false;
                if (frontProvider == null) {
                    hasFrontCamera = false;
                } else {
                    try {
                        q1.a.d(frontProvider.c.f.a());
                        hasFrontCamera = true;
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                if (hasFrontCamera) {
                    cameraFragment.lensFacing = 0;
                } else {
                    String tag = CameraFragment.TAG;
                    Context context = this.contextRef.get();
                    // The context is held weakly. If it has already been collected, the toast is
                    // skipped but the failure result is still posted.
                    if (context != null) {
                        Toast.makeText(context, R.string.fragment_camera_toast_error_no_cameras_found, 1).show();
                    }
                    NavController navController = this.fragment.navController;
                    k_2.c(navController);
                    // The Failed result is posted before popping, so the caller can read it under
                    // resultKey after returning.
                    FeatureModelKt.setNavigationResult(navController, this.fragment.getStateOwner().resultKey, new CameraFragment.CaptureResult.Failed("Camera unavailable"));
                    NavController currentController = this.fragment.navController;
                    k_2.c(currentController);
                    // The screen is popped only if it is still the current destination, so the
                    // wrong screen is never popped when the user has already navigated away.
                    if (FeatureModelKt.isCurrentDestination(currentController, this.fragment.destinationId)) {
                        NavController backController = this.fragment.navController;
                        k_2.c(backController);
                        backController.k();
                        return;
                    }
                    return;
                }
            }
            View view = this.fragment.T;
            Display display = view == null ? null : ((PreviewView) view.findViewById(R.id.view_finder)).getDisplay();
            // With no view or no display, run() returns without binding anything and without
            // reporting an error.
            if (display != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                int max = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                int min = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
                // Taking max over min makes the ratio the same in portrait and landscape. For
                // example, 1920x1080 gives 1.78, which matches 16:9 exactly, so 1. 1024x768 gives
                // 1.33, so 0. 2400x1080 gives 2.22, which is nearer 16:9, so 1.
                double ratio = ((double) max) / ((double) min);
                // 0 for a 4:3 preview, 1 for 16:9, whichever is closer to the screen
                int aspectRatio = 1;
                // On a tie the choice goes to 0, because the test uses <=.
                if (Math.abs(ratio - (((double) 4) / ((double) 3))) <= Math.abs(ratio - (((double) 16) / ((double) 9)))) {
                    aspectRatio = 0;
                }
                k_2.i("Preview aspect ratio: ", Integer.valueOf(aspectRatio));
                int rotation = display.getRotation();
                k.d.c.c provider = this.fragment.cameraProvider;
                // A null provider at this point throws IllegalStateException. Earlier, a null
                // provider was treated as "no camera".
                if (provider != null) {
                    CameraFragment bindingFragment = this.fragment;
                    LinkedHashSet<o1> cameraFilters = new LinkedHashSet<>();
                    cameraFilters.add(new c1(bindingFragment.lensFacing));
                    q1 cameraSelector = new q1(cameraFilters);
                    k_2.d(cameraSelector, "Builder().requireLensFacing(lensFacing).build()");
                    j1 previewConfig = j1.A();
                    r2.b previewBuilder = new r2.b(previewConfig);
                    q0.a_2 aspectRatioOption = y0.b;
                    q0.c optional = q0.c.OPTIONAL;
                    previewConfig.C(aspectRatioOption, optional, Integer.valueOf(aspectRatio));
                    previewConfig.C(y0.c, optional, Integer.valueOf(rotation));
                    // The aspect ratio was set just above, so this passes only while y0.d is
                    // unset. Setting both is rejected with the exception below.
                    if (previewConfig.b(aspectRatioOption, null) == null || previewConfig.b(y0.d, null) == null) {
                        bindingFragment.preview = new r2(previewBuilder.c());
                        j1 captureConfig = j1.A();
                        z1.c captureBuilder = new z1.c(captureConfig);
                        captureConfig.C(t0.r, optional, 0);
                        captureConfig.C(aspectRatioOption, optional, Integer.valueOf(aspectRatio));
                        captureConfig.C(y0.c, optional, Integer.valueOf(rotation));
                        if (captureConfig.b(aspectRatioOption, null) == null || captureConfig.b(y0.d, null) == null) {
                            // An explicit t0.v value wins but may not be combined with t0.u.
                            // Without it, the value 35 is used when t0.u is set and 256 otherwise.
                            Integer bufferFormat = captureConfig.b(t0.v, null);
                            if (bufferFormat != null) {
                                k.j.b.e.f(captureConfig.b(t0.u, null) == null, "Cannot set buffer format with CaptureProcessor defined.");
                                captureConfig.C(w0.a, optional, bufferFormat);
                            } else if (captureConfig.b(t0.u, null) != null) {
                                captureConfig.C(w0.a, optional, 35);
                            } else {
                                captureConfig.C(w0.a, optional, 256);
                            }
                            z1 imageCapture = new z1(captureBuilder.c());
                            Size size = captureConfig.b(y0.d, null);
                            if (size != null) {
                                // The capture crop ratio follows the y0.d size only when one is
                                // set. Otherwise t stays unset.
                                imageCapture.t = new Rational(size.getWidth(), size.getHeight());
                            }
                            // When t0.w is unset it defaults to 2. Any value below 1 throws.
                            k.j.b.e.f(captureConfig.b(t0.w, 2).intValue() >= 1, "Maximum outstanding image count must be at least 1");
                            k.j.b.e.h(captureConfig.b(k.d.b.d3.e.n, k.b.a_2.n()), "The IO executor can't be null");
                            q0.a_2<Integer> flashModeOption = t0.s;
                            if (captureConfig.e(flashModeOption)) {
                                int flashMode = captureConfig.c(flashModeOption).intValue();
                                // Only flash modes 0, 1 and 2 are accepted. Any other value fails
                                // here, before anything is bound.
                                if (!(flashMode == 0 || flashMode == 1 || flashMode == 2)) {
                                    throw new IllegalArgumentException(StringFormatter.concat("The flash mode is not allowed to set: ", flashMode));
                                }
                            }
                            bindingFragment.imageCapture = imageCapture;
                            k.b.a_2.d();
                            LifecycleCameraRepository lifecycleCameraRepository = provider.b_4;
                            // Every camera in the repository is cleared before the new bind. The
                            // repository lock is always taken before each camera's lock, and that
                            // order must be kept.
                            synchronized (lifecycleCameraRepository.a) {
                                Iterator<LifecycleCameraRepository.a_2> it = lifecycleCameraRepository.b_4.keySet().iterator();
                                while (it.hasNext()) {
                                    LifecycleCameraRepository.a_2 key = it.next();
                                    LifecycleCamera lifecycleCamera = lifecycleCameraRepository.b_4.get(key);
                                    synchronized (lifecycleCamera.n) {
                                        k.d.b.d3.c value = lifecycleCamera.p;
                                        value.m(value.l());
                                    }
                                    lifecycleCameraRepository.f(lifecycleCamera.l());
                                }
                            }
                            try {
                                // Any exception from binding or from attaching the surface ends
                                // run() quietly. camera or the preview surface may then be left
                                // unset.
                                bindingFragment.camera = provider.a(bindingFragment, cameraSelector, bindingFragment.preview, bindingFragment.imageCapture);
                                r2 preview = bindingFragment.preview;
                                // The surface provider is attached only after binding, and only
                                // when a preview exists.
                                if (preview != null) {
                                    View previewRoot = bindingFragment.T;
                                    preview.x(((PreviewView) (previewRoot == null ? null : previewRoot.findViewById(R.id.view_finder))).getSurfaceProvider());
                                }
                            } catch (Exception ignored) {
                                return;
                            }
                        } else {
                            throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                        }
                    } else {
                        throw new IllegalArgumentException("Cannot use both setTargetResolution and setTargetAspectRatio on the same config.");
                    }
                } else {
                    throw new IllegalStateException("Camera initialization failed.");
                }
            }
        } catch (Throwable thrown) {
            // Every throwable, checked or not, leaves run() as the original object, without
            // wrapping.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions from the future without wrapping them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so it never fails, and the caller's exception is thrown as-is.
        // The RuntimeException return type is never produced. It only lets the call site write
        // throw.
        throw (T) thrown;
    }
}

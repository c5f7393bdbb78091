/*
 * A singleton two-argument callback that shows a long toast saying camera permission was denied.
 * Both arguments must be non-null; the fragment argument is checked but otherwise unused.
 */
package app.ui.tasks;

import android.content.Context;
import android.widget.Toast;

import com.renvodor.playscore.R;
import com.renvodor.playscore.view.DocumentFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CameraDeniedToast extends Lambda implements Function2 {
    public static final CameraDeniedToast INSTANCE = new CameraDeniedToast();

    public CameraDeniedToast() {
        super(2);
    }

    @Override
    public Object invoke(Object context, Object fragment) {
        Context context2 = (Context) context;
        DocumentFragment documentFragment = (DocumentFragment) fragment;
        Intrinsics.checkNotNullParameter(context2, "context");
        Intrinsics.checkNotNullParameter(documentFragment, "$noName_1");
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(context2, R.string.toast_permission_camera_denied, 1).show();
        return Unit.INSTANCE;
    }
}

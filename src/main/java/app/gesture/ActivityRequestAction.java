/*
 * Bundles one activity request for a fragment. launch builds an Intent from the intent factory and
 * starts it under requestCode, and onActivityResult later routes the matching result to one of
 * three handlers by result code. The constructors let callers fall back to no-op failure and
 * cancel handlers through a flag bitmask. Each instance is fixed after construction and compares
 * by all five fields, so the same handlers and code make equal actions.
 */
package app.gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ActivityRequestAction<F extends Fragment> {
    /**
     * Used both to start the activity and to filter returned results; results carrying another
     * code are ignored.
     */
    public final int requestCode;
    public final Function2<Context, F, Intent> intent;
    public final Function3<Context, F, Intent, Unit> handleResult;
    public final Function3<Context, F, Integer, Unit> handleFailure;
    public final Function2<Context, F, Unit> handleCancel;

    // The cancel handler defaults to doing nothing.
    public ActivityRequestAction(int requestCode, Function2 intent, Function3 handleResult, Function3 handleFailure) {
        // Flag 0x10 swaps in the no-op cancel handler, and bit 8 is clear, so the given failure
        // handler is kept. For example, a null handleFailure would fail the null check below.
        this(requestCode, intent, handleResult, handleFailure, null, 0x10);
    }

    // Bit 8 of handler_flag selects the default failure handler, bit 0x10 the default cancel handler.
    public ActivityRequestAction(int requestCode, Function2 intent, Function3 handleResult, Function3 handleFailure, Function2 handleCancel, int handler_flag)
    {
        // Defaults are substituted before the null checks, so a null handler is accepted whenever
        // its flag bit is set.
        if((handler_flag & 8) != 0)
            handleFailure = DefaultFailureHandler.INSTANCE;

        if((handler_flag & 0x10) != 0)
            handleCancel = DefaultCancelHandler.INSTANCE;

        Intrinsics.checkNotNullParameter(intent, "intent");
        Intrinsics.checkNotNullParameter(handleResult, "handleResult");
        Intrinsics.checkNotNullParameter(handleFailure, "handleFailure");
        Intrinsics.checkNotNullParameter(handleCancel, "handleCancel");
        this.requestCode = requestCode;
        this.intent = intent;
        this.handleResult = handleResult;
        this.handleFailure = handleFailure;
        this.handleCancel = handleCancel;
    }

    /**
     * Only results whose requestCode matches are handled, which lets several actions share one
     * fragment's result callback.
     */
    public final void onActivityResult(Context context, F fragment, int requestCode, int resultCode, Intent data) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        if (requestCode != this.requestCode) {
            return;
        }
        // -1 is Android's RESULT_OK and goes to handleResult with data, which may be null. 0 is
        // RESULT_CANCELED and goes to handleCancel. Any other code, such as a custom 1, goes to
        // handleFailure with that code.
        if (resultCode != -1) {
            if (resultCode != 0) {
                this.handleFailure.invoke(context, fragment, resultCode);
            } else {
                this.handleCancel.invoke(context, fragment);
            }
        } else {
            this.handleResult.invoke(context, fragment, data);
        }
    }


    public final void launch(Context context, F fragment) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        try {
            // The intent factory is invoked on every launch, so each launch gets a freshly built
            // Intent.
            fragment.startActivityForResult(this.intent.invoke(context, fragment), this.requestCode);
        } catch (ActivityNotFoundException throwable) {
            // No activity resolves the Intent, so failure is reported with a null code, which
            // tells it apart from a failure result code delivered later.
            this.handleFailure.invoke(context, fragment, null);
        }
    }


    /**
     * Handlers compare by their own equals; actions using the default handlers share the same
     * singletons for those slots.
     */
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof ActivityRequestAction)) {
            return false;
        }

        ActivityRequestAction that = (ActivityRequestAction) other;

        if (!(this.requestCode == that.requestCode)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.intent, that.intent)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.handleResult, that.handleResult)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.handleFailure, that.handleFailure)) {
            return false;
        }

        if (!Intrinsics.areEqual(this.handleCancel, that.handleCancel)) {
            return false;
        }

        return true;
    }


    public int hashCode() {
        return (((((((requestCode * 31) + intent.hashCode()) * 31) + handleResult.hashCode()) * 31) + handleFailure.hashCode()) * 31) + handleCancel.hashCode();
    }

    public String toString() {
        return "ActivityRequestAction(code=" + requestCode + ", intent=" + intent + ", handleResult=" + handleResult + ", handleFailure=" + handleFailure + ", handleCancel=" + handleCancel + ')';
    }


    /**
     * Failure handler selected by flag 8. It does nothing and returns Unit, whatever the code,
     * null included.
     */
    public static final class DefaultFailureHandler extends Lambda implements Function3 {
        public static final DefaultFailureHandler INSTANCE = new DefaultFailureHandler();

        @Override
        public Object invoke(Object o, Object o2, Object o3) {
            Context p1 = (Context) o;
            Fragment p2 = (Fragment) o2;
            Integer p3 = (Integer) o3;
            // The third argument is not checked, as launch passes null for it.
            Intrinsics.checkNotNullParameter(p1, "$noName_0");
            Intrinsics.checkNotNullParameter(p2, "$noName_1");
            return Unit.INSTANCE;
        }

        public DefaultFailureHandler() {
            super(3);
        }
    }


    /**
     * Cancel handler selected by flag 0x10. It does nothing and returns Unit.
     */
    public static final class DefaultCancelHandler extends Lambda implements Function2 {
        public static final DefaultCancelHandler INSTANCE = new DefaultCancelHandler();

        @Override
        public Object invoke(Object o, Object o2) {
            Context p1 = (Context) o;
            Fragment p2 = (Fragment) o2;
            Intrinsics.checkNotNullParameter(p1, "$noName_0");
            Intrinsics.checkNotNullParameter(p2, "$noName_1");
            return Unit.INSTANCE;
        }

        public DefaultCancelHandler() {
            super(2);
        }
    }
}

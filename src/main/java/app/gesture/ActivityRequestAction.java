package app.gesture;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import n.m_2;
import n.r.b.p_2;
import n.r.b.q;
import n.r.c.k_2;
import n.r.c.l_2;

/**
 * Bundles one request code with how to build the launch intent and how to handle success, failure
 * and cancel for a fragment.
 */
public final class ActivityRequestAction<F extends k.o.b.m_2> {
    public final int requestCode;
    public final p_2<Context, F, Intent> intent;
    public final q<Context, F, Intent, m_2> handleResult;
    public final q<Context, F, Integer, m_2> handleFailure;
    public final p_2<Context, F, m_2> handleCancel;

    // Bit 8 of handler_flag selects the default failure handler, bit 0x10 the default cancel handler.
    public ActivityRequestAction(int requestCode, p_2 intent, q handleResult, q handleFailure, p_2 handleCancel, int handler_flag)
    {
        // A flag replaces whatever handler was passed in before the checks below, so a flagged
        // handler argument may be null.
        if((handler_flag & 8) != 0)
            handleFailure = DefaultFailureHandler.INSTANCE;

        if((handler_flag & 0x10) != 0)
            handleCancel = DefaultCancelHandler.INSTANCE;

        k_2.e(intent, "intent");
        k_2.e(handleResult, "handleResult");
        k_2.e(handleFailure, "handleFailure");
        k_2.e(handleCancel, "handleCancel");
        this.requestCode = requestCode;
        this.intent = intent;
        this.handleResult = handleResult;
        this.handleFailure = handleFailure;
        this.handleCancel = handleCancel;
    }

    public final void onActivityResult(Context context, F fragment, int requestCode, int resultCode, Intent data) {
        k_2.e(context, "context");
        k_2.e(fragment, "fragment");
        // Results for other request codes are ignored, so each instance reacts only to its own
        // code.
        if (requestCode != this.requestCode) {
            return;
        }
        // -1 is Activity.RESULT_OK and goes to handleResult. 0 is RESULT_CANCELED and goes to
        // handleCancel. Any other code goes to handleFailure along with that code.
        if (resultCode != -1) {
            if (resultCode != 0) {
                this.handleFailure.m(context, fragment, resultCode);
            } else {
                this.handleCancel.n(context, fragment);
            }
        } else {
            // data is passed on as given and may be null.
            this.handleResult.m(context, fragment, data);
        }
    }


    public final void launch(Context context, F fragment) {
        k_2.e(context, "context");
        k_2.e(fragment, "fragment");
        try {
            fragment.D0(this.intent.n(context, fragment), this.requestCode);
        } catch (ActivityNotFoundException throwable) {
            // When no activity can handle the intent, handleFailure receives null instead of a
            // result code, so failure handlers must accept a null Integer.
            this.handleFailure.m(context, fragment, null);
        }
    }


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

        if (!k_2.a(this.intent, that.intent)) {
            return false;
        }

        if (!k_2.a(this.handleResult, that.handleResult)) {
            return false;
        }

        if (!k_2.a(this.handleFailure, that.handleFailure)) {
            return false;
        }

        if (!k_2.a(this.handleCancel, that.handleCancel)) {
            return false;
        }

        return true;
    }


    /**
     * Combines the same five fields that equals compares, with a multiplier of 31 at each step.
     */
    public int hashCode() {
        return (((((((requestCode * 31) + intent.hashCode()) * 31) + handleResult.hashCode()) * 31) + handleFailure.hashCode()) * 31) + handleCancel.hashCode();
    }

    public String toString() {
        return "ActivityRequestAction(code=" + requestCode + ", intent=" + intent + ", handleResult=" + handleResult + ", handleFailure=" + handleFailure + ", handleCancel=" + handleCancel + ')';
    }


    /**
     * Failure handler selected by flag 8. It does nothing and returns m_2.a, whatever the code,
     * null included.
     */
    public static final class DefaultFailureHandler extends l_2 implements q {
        public static final DefaultFailureHandler INSTANCE = new DefaultFailureHandler();

        @Override
        public Object m(Object o, Object o2, Object o3) {
            Context p1 = (Context) o;
            k.o.b.m_2 p2 = (k.o.b.m_2) o2;
            Integer p3 = (Integer) o3;
            k_2.e(p1, "$noName_0");
            k_2.e(p2, "$noName_1");
            return m_2.a;
        }

        public DefaultFailureHandler() {
            super(3);
        }
    }


    /**
     * Cancel handler selected by flag 0x10. It does nothing and returns m_2.a.
     */
    public static final class DefaultCancelHandler extends l_2 implements p_2 {
        public static final DefaultCancelHandler INSTANCE = new DefaultCancelHandler();

        @Override
        public Object n(Object o, Object o2) {
            Context p1 = (Context) o;
            k.o.b.m_2 p2 = (k.o.b.m_2) o2;
            k_2.e(p1, "$noName_0");
            k_2.e(p2, "$noName_1");
            return m_2.a;
        }

        public DefaultCancelHandler() {
            super(2);
        }
    }
}

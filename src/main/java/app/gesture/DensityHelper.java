/*
 * Converts dp values to pixels using the display density from the context's resources, read lazily
 * on the first conversion and reused after that.
 */
package app.gesture;

import android.content.Context;

import com.renvodor.playscore.model.FeatureModelKt;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DensityHelper {
    public final Lazy density;

    public DensityHelper(final Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        density = FeatureModelKt.lazy(new DensityReader(context));
    }


    public static final class DensityReader extends Lambda implements Function0 {
        public final Context context;

        @Override
        public Object invoke() {
            return context.getResources().getDisplayMetrics().density;
        }

        public DensityReader(Context context) {
            super(0);
            this.context = context;
        }
    }

    public final float dpToPx(float dp) {
        // At density 2.0, 16 dp gives 32.0 px.
        return dp * ((Number) density.getValue()).floatValue();
    }

    public final int dpToPxRounded(int dp) {
        // The integer is widened to float, scaled, then passed through roundToInt; at density
        // 1.75, 3 dp gives 5.25 before rounding.
        return FeatureModelKt.roundToInt(dpToPx(dp));
    }
}

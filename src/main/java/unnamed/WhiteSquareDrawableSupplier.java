/*
 * Supplies, typed as Object, either a newly built square drawable or null through invoke, with a
 * shared instance for each mode.
 */
package unnamed;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Mode 0 supplies a 10x10 white square drawable, mode 1 supplies none.
public final class WhiteSquareDrawableSupplier extends Lambda<Object> implements Function0<Object> {
    public final int mode;
    /**
     * Each invoke on this instance builds a new ShapeDrawable rather than returning a cached one.
     */
    public static final WhiteSquareDrawableSupplier squareDrawable = new WhiteSquareDrawableSupplier(0);
    /**
     * Always yields null when invoked.
     */
    public static final WhiteSquareDrawableSupplier nullDrawable = new WhiteSquareDrawableSupplier(1);

    public WhiteSquareDrawableSupplier(int i) {
        super(0);
        this.mode = i;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.setIntrinsicWidth(10);
                shapeDrawable.setIntrinsicHeight(10);
                // The color -1 is 0xFFFFFFFF as an ARGB int, opaque white.
                shapeDrawable.getPaint().setColor(-1);
                return shapeDrawable;
            case 1:
                return null;
            default:
                // Modes other than 0 and 1 throw a NullPointerException.
                throw null;
        }
    }
}

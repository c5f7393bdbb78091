/*
 * Supplies through invoke either a newly built drawable or null, with a shared instance for each
 * result.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Mode 0 supplies a 10x10 white square drawable, mode 1 supplies none.
public final class WhiteSquareDrawableFactory extends Lambda<Drawable> implements Function0<Drawable> {
    /**
     * Shared instance for mode 0; each invoke on it returns a new drawable, so callers never share
     * one.
     */
    public static final WhiteSquareDrawableFactory squareDrawable = new WhiteSquareDrawableFactory(0);
    /**
     * Shared instance for mode 1, which always yields null.
     */
    public static final WhiteSquareDrawableFactory nullDrawable = new WhiteSquareDrawableFactory(1);
    public final int mode;

    public WhiteSquareDrawableFactory(int mode) {
        super(0);
        this.mode = mode;
    }

    @Override
    public final Drawable invoke() {
        switch (this.mode) {
            case 0: {
                ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
                shapeDrawable.setIntrinsicWidth(10);
                shapeDrawable.setIntrinsicHeight(10);
                // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
                shapeDrawable.getPaint().setColor(-1);
                return shapeDrawable;
            }
            case 1:
                return null;
            default:
                // Any mode besides 0 and 1 throws a NullPointerException.
                throw null;
        }
    }
}

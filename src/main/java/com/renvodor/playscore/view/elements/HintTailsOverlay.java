/*
 * Draws a filled triangular tail from each registered hint text view toward that hint's target
 * view. On each draw it walks the weakly held hint views and skips any that are gone, detached,
 * not visible or without a target. For the rest it finds both centres in the overlay's own
 * coordinates, picks which edge of the hint and of the target the tail touches, and fills a
 * triangle between them. Reused Point and Path fields keep the loop from allocating per hint.
 */
package com.renvodor.playscore.view.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.renvodor.playscore.R;
import com.renvodor.playscore.utils.extensions.ContextExtensionsKt;
import com.renvodor.playscore.utils.extensions.ViewExtensionsKt;

import app.gesture.DensityHelper;
import app.model.flow.Corner;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;

public final class HintTailsOverlay extends View {
    private static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(HintTailsOverlay.class)).getSimpleName();

    public final Paint paint;
    public final DensityHelper sizes;
    /**
     * Weak references let hint views be collected without being unregistered; cleared ones are
     * skipped while drawing but not removed. WeakReference uses identity equality, so two
     * references to the same view are both kept, and iteration follows insertion order.
     */
    public final Set<WeakReference<HintTextView>> hintViews = new LinkedHashSet<>();

    public Point origin = new Point();
    public Point viewPoint = new Point();
    public Point targetPoint = new Point();
    public Point direction = new Point();
    public Point tipPoint = new Point();
    public Path path = new Path();

    public HintTailsOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        var paint = new Paint();
        paint.setColor(ContextExtensionsKt.getColorFromTheme(context, R.attr.colorSecondary));
        paint.setStyle(Paint.Style.FILL);
        // Setting alpha after the theme colour overrides that colour's own alpha.
        paint.setAlpha(0xE5);
        paint.setAntiAlias(true);
        this.paint = paint;

        sizes = new DensityHelper(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        var origin = this.origin;
        ViewExtensionsKt.getLocationOnScreen(this, origin);

        for (var ref : hintViews) {
            var hintText = ref.get();
            if (hintText == null) continue;
            if (!hintText.isAttachedToWindow()) continue;
            if (hintText.getVisibility() != VISIBLE) continue;
            var hint = hintText.getTarget();
            if (hint == null) continue;

            var viewPoint = this.viewPoint;
            ViewExtensionsKt.getLocationOnScreen(hintText, viewPoint);
            // Subtracting the overlay's own location puts the point in this view's drawing space,
            // and adding half the measured size (integer division) moves it to the centre.
            viewPoint.offset(-origin.x, -origin.y);
            viewPoint.offset(hintText.getMeasuredWidth()/2, hintText.getMeasuredHeight()/2);

            var targetPoint = this.targetPoint;
            ViewExtensionsKt.getLocationOnScreen(hint, targetPoint);
            targetPoint.offset(-origin.x, -origin.y);
            targetPoint.offset(hint.getMeasuredWidth()/2, hint.getMeasuredHeight()/2);

            var direction = this.direction;
            direction.set(targetPoint.x - viewPoint.x, targetPoint.y - viewPoint.y);

            // corner of the target as seen from the hint
            Corner corner;
            // A zero component counts as positive, so a target straight below, or level and to the
            // right, lands in the same branch as one down and to the right.
            if (direction.x >= 0) {
                if (direction.y >= 0) {
                    corner = Corner.BOTTOM_RIGHT;
                } else {
                    corner = Corner.TOP_RIGHT;
                }
            } else if (direction.y >= 0) {
                corner = Corner.BOTTOM_LEFT;
            } else {
                corner = Corner.TOP_LEFT;
            }

            // The switch keys on the enum ordinal, so it depends on Corner's declaration order.
            // Ordinals 0 and 1 move the base point to the hint's bottom edge and 2 and 3 to its
            // top edge, each a quarter width to one side of centre.
            switch (corner.ordinal()) {
                case 0: {
                    viewPoint.offset(hintText.getMeasuredWidth()/4, hintText.getMeasuredHeight()/2);
                    break;
                }
                case 1: {
                    viewPoint.offset(-hintText.getMeasuredWidth()/4, hintText.getMeasuredHeight()/2);
                    break;
                }
                case 2: {
                    viewPoint.offset(-hintText.getMeasuredWidth()/4, -hintText.getMeasuredHeight()/2);
                    break;
                }
                case 3: {
                    viewPoint.offset(hintText.getMeasuredWidth()/4, -hintText.getMeasuredHeight()/2);
                    break;
                }
            }
            // Shifting left 10dp and placing the tip 20dp right of that gives a base 20dp wide,
            // centred on the chosen edge point.
            viewPoint.offset(-sizes.dpToPxRounded(10), 0);

            var tipPoint = this.tipPoint;
            tipPoint.set(viewPoint.x, viewPoint.y);
            tipPoint.offset(sizes.dpToPxRounded(20), 0);

            // The target end is pulled 5dp past the target's top edge for ordinals 0 and 1 and
            // past its bottom edge for 2 and 3, matching the hint edge chosen above.
            switch (corner.ordinal()) {
                case 0:
                case 1: {
                    targetPoint.offset(0, -hint.getMeasuredHeight() / 2 - sizes.dpToPxRounded(5));
                    break;
                }
                case 2:
                case 3: {
                    targetPoint.offset(0, hint.getMeasuredHeight() / 2 + sizes.dpToPxRounded(5));
                    break;
                }
            }

            var path = this.path;
            path.reset();
            path.moveTo(viewPoint.x, viewPoint.y);
            path.lineTo(tipPoint.x, tipPoint.y);
            path.lineTo(targetPoint.x, targetPoint.y);
            path.lineTo(viewPoint.x, viewPoint.y);
            path.close();

            canvas.drawPath(path, paint);
        }
    }
}

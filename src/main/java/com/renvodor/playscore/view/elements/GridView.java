/*
 * Draws a fixed grid of two vertical border lines and ten evenly spaced horizontal lines. Both
 * sets are recomputed from the view's current size on every draw and stroked with one shared
 * translucent black paint. The coordinate arrays are kept as fields and returned by the getters,
 * so they hold the values from the last draw.
 */
package com.renvodor.playscore.view.elements;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * [GridView] draws two vertical lines and ten evenly spaced horizontal lines
 */
public final class GridView extends View {
    public static final Paint gridPaint;

    static {
        var paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setARGB(128,0,0,0);
        gridPaint = paint;
    }

    /**
     * Each segment takes four floats (startX, startY, endX, endY), the layout Canvas.drawLines
     * expects, so eight floats make two segments and forty make ten.
     */
    public final float[] verticalLines = new float[2*4];
    public final float[] horizontalLines = new float[10*4];

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final float[] getHlines() { return horizontalLines; }
    public final float[] getVlines() { return verticalLines; }

    @Override
    public void onDraw(Canvas canvas) {
        var leftGap = getWidth() * 0.0833f;
        var rightGap = getWidth() * 0.0333f;
        // The top and bottom margin is taken from the width, not the height.
        var topBottomGap = getWidth() * 0.0333f;
        var hOffset = leftGap;

        for (int i=0; i<2; i++) {
            hOffset = (i == 0) ? leftGap : getWidth() - rightGap;
            verticalLines[i * 4 + 0] = hOffset;
            verticalLines[i * 4 + 1] = topBottomGap;
            verticalLines[i * 4 + 2] = hOffset;
            verticalLines[i * 4 + 3] = getHeight() - topBottomGap;
        }
        canvas.drawLines(verticalLines, gridPaint);

        final float VERTICAL_NUM_LINES = 9;
        var vOffset = topBottomGap;
        // Nine gaps give ten lines from the top margin to the bottom one. For a 600 by 400 view
        // the margin is about 20 and the step about 40, so lines fall near 20, 60, ... 380.
        var verticalStep = (getHeight() - 2*topBottomGap)/VERTICAL_NUM_LINES;

        for (int i = 0; i< VERTICAL_NUM_LINES +1; i++) {
            vOffset = i*verticalStep + topBottomGap;

            horizontalLines[i * 4 + 0] = leftGap;
            horizontalLines[i * 4 + 1] = vOffset;
            horizontalLines[i * 4 + 2] = getWidth() - rightGap;
            horizontalLines[i * 4 + 3] = vOffset;
        }

        canvas.drawLines(horizontalLines, gridPaint);
    }
}

package com.renvodor.playscore.view.elements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.slider.Slider;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Reflection;

/**
 * [DragOnlySlider] accepts a touch down only within a ratio of 0.2 of the track from the exact value
 * position, i.e. at any point from current position -20% to current position +20%.
 * Other touch events are handled as usual.
 */
public final class DragOnlySlider extends Slider {
    public static final String TAG = ((ClassReference) Reflection.getOrCreateKotlinClass(DragOnlySlider.class)).getSimpleName();

    public DragOnlySlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return super.onTouchEvent(event);
        }
        // Touch x measured from the start of the track rather than from the view's left edge.
        float touchPosMinusOffset = (event.getX() - getTrackSidePadding());
        // Clamped to 0..1, so a touch in the side padding counts as the nearest end of the track.
        float seekBarPos = Math.min(1f, Math.max(0f, touchPosMinusOffset / getTrackWidth()));
        // Current value as a fraction of the range; e.g. range 0..10 with value 5 gives 0.5.
        float h = (getValue() - getValueFrom()) / (getValueTo() - getValueFrom());
        // Both bounds are exclusive: at h = 0.5 a down at 0.3 to 0.7 is accepted, while exactly
        // 0.3 or 0.7 is not.
        if (h - 0.2f < seekBarPos && seekBarPos < h + 0.2f) {
            return super.onTouchEvent(event);
        }
        // Returning false for the down event means this view gets none of the rest of that
        // gesture, so tapping far from the thumb does nothing.
        return false;
    }
}

package com.renvodor.rscore;

import android.graphics.Rect;
import android.util.Size;

import java.util.List;

/**
 * Handle to a native Page object
 */
public class Page {

    // Pointer to the native Page object
    private long native_ptr;
    // Size of the page Image (in pixels)
    private Size size;

    // Rectangles found by the OCR engine (debugging only)
    public final List<Rect> debugocr;

    public Page(long native_ptr, Size size) {
        this.native_ptr = native_ptr;
        this.size = size;
        // OCR rectangles are null, not an empty list, when this constructor is used.
        this.debugocr = null;
    }

    public Page(long native_ptr, Size size, List<Rect> rects) {
        this.native_ptr = native_ptr;
        this.size = size;
        this.debugocr = rects;
    }

    /**
     * Frees the native object when the handle is collected, so native_ptr must not be shared with
     * another Page.
     */
    @Override
    public void finalize() throws Throwable {
        super.finalize();
        dealloc();
    }

    private native void dealloc();

    public native int error();

    public native Status status();

    public native String uid();
}

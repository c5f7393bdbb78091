package com.renvodor.rscore;

import android.graphics.Point;

/**
 * Immutable barline placement, measured in staff line units rather than pixels.
 */
public class BarlinePos {
	public BarlinePos(Point base, int height) {
		this.base = base;
		this.height = height;
	}

	/** bottom left of barline on staff  X in lines from left margin  Y in lines from top staff */
	public final Point base;
	/** height in lines on staff */
	public final int height;
}

/*
 * Pairs a drawable with its description text as a list entry.
 */
package com.renvodor.playscore.view

import android.graphics.drawable.Drawable

class DrawableEntry(val drawable: Drawable, val description: String) : ListEntry()

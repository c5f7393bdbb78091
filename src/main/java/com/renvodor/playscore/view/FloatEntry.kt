/*
 * Wraps a single float value as an entry for the list.
 */
package com.renvodor.playscore.view

class FloatEntry(val value: Float) : ListEntry()

/*
 * Cast an untyped list to List<T> after a runtime check that every element is a T; on mismatch one
 * throws ClassCastException, the other returns null.
 */
package com.renvodor.playscore.utils.extensions

inline fun <reified T> List<*>.asListOfType(): List<T> {
    if (all { it is T })
        @Suppress("UNCHECKED_CAST")
        return this as List<T>
    else
        throw ClassCastException("Not all elements were of the given type.")
}

inline fun <reified T> List<*>.safeAsListOfType(): List<T>? {
    return if (all { it is T }) {
        @Suppress("UNCHECKED_CAST")
        this as List<T>
    } else {
        null
    }
}

/*
 * Wraps a mutable property reference as a no-argument function returning its current value.
 */
package com.renvodor.playscore.view

import kotlin.reflect.KMutableProperty0

internal class GetterFunctionReference(private val property: KMutableProperty0<*>) : () -> Any? {
    override operator fun invoke(): Any? {
        return property.get()
    }
}

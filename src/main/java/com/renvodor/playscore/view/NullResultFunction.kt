package com.renvodor.playscore.view

/**
 * Shared stateless function that always returns null.
 */
internal object NullResultFunction : () -> Any? {
    override operator fun invoke(): Any? {
        return null
    }
}

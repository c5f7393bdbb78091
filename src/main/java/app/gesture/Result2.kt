package app.gesture

/**
 * Sealed result type holding either a success value or a failure value.
 */
sealed class Result2<out T, out E> {
    /**
     * equals looks only at the payload, and a Success never equals a Failure even when both
     * payloads are equal.
     */
    data class Success<out T, out E>(@JvmField val value: T) : Result2<T, E>()

    data class Failure<out T, out E>(@JvmField val error: E) : Result2<T, E>()

    /**
     * Throwable that keeps the wrapped [Throwable]'s message and `cause`.
     */
    open class WrappedException(@JvmField val wrapped: Throwable) : Throwable(wrapped.message, wrapped.cause)

    /**
     * A failure value that carries the exception behind it.
     */
    open class ExceptionError(@JvmField val exception: Throwable)

    /**
     * Returns the success value, or throws an exception describing the failure.
     */
    fun getOrThrow(): T = when (this) {
        is Success -> value
        // The error appears only in the message text; it is not attached as the cause.
        is Failure -> throw Exception("An exception occurred: $error")
    }
}

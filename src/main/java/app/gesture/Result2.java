package app.gesture;

/**
 * Sealed result type holding either a success value or a failure value.
 */
public abstract class Result2<T, E> {
    public static final String TAG = ((n.r.c.e) n.r.c.v.a(Result2.class)).b();

    /**
     * equals looks only at the payload, and a Success never equals a Failure even when both
     * payloads are equal.
     */
    public static final class Success<T, E> extends Result2<T, E> {
        public final T value;

        public Success(T value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof Success))
                return false;
            Success<?, ?> success = (Success<?, ?>) other;
            if (!n.r.c.k_2.a(this.value, success.value))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            T t = this.value;
            return (t == null) ? 0 : t.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Success(success=");
            sb.append(this.value);
            sb.append(')');
            return sb.toString();
        }
    }

    public static final class Failure<T, E> extends Result2<T, E> {
        public final E error;

        public Failure(E error) {
            this.error = error;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other)
                return true;
            if (!(other instanceof Failure))
                return false;
            Failure<?, ?> failure = (Failure<?, ?>) other;
            if (!n.r.c.k_2.a(this.error, failure.error))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            E e = this.error;
            return (e == null) ? 0 : e.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("Failure(failure=");
            sb.append(this.error);
            sb.append(')');
            return sb.toString();
        }
    }

    /**
     * Throwable that keeps the wrapped {@link Throwable}'s message and {@code cause}.
     */
    public static class WrappedException extends Throwable {
        public final Throwable wrapped;
        public WrappedException(Throwable throwable) {
            // The message and cause are copied from the given throwable, not set to it. The
            // throwable itself is reachable only through wrapped.
            super(throwable.getMessage(), throwable.getCause());
            this.wrapped = throwable;
        }
    }

    /**
     * Returns the success value, or throws an exception describing the failure.
     */
    public final T getOrThrow() throws Exception {
        if (this instanceof Result2.Success) {
            return ((Success<? extends T, ? extends E>) this).value;
        } else {
            if (this instanceof Result2.Failure) {
                // The error appears only in the message text; it is not attached as the cause.
                throw new Exception(n.r.c.k_2.i("An exception occurred: ", ((Failure) this).error));
            }
            // Reached only by a Result2 that is neither Success nor Failure.
            throw new n.e();
        }
    }
}

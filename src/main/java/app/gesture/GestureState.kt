/*
 * Models gesture progress as actions paired with the next state of a state machine, and dispatch
 * routes each action to its matching listener callback, then hands the state back for the caller
 * to keep.
 */
package app.gesture

open class GestureState {

    /**
     * Has one callback per action kind, and cancellation carries no output.
     */
    interface GestureListener<Output> {
        fun onStarted(output: Output)

        fun onOngoing(output: Output)

        fun onResumed(output: Output)

        fun onPaused(output: Output)

        fun onFinished(output: Output)

        fun onCancelled()
    }

    /**
     * One reported gesture event. The subclasses below are the full set that dispatch recognises.
     * Actions with an output are equal when the outputs are equal.
     */
    abstract class GestureAction<Output> {
        data class GestureStarted<Output>(@JvmField val output: Output) : GestureAction<Output>()

        /**
         * This is a plain class, not a data class, so two cancellations are equal only when they
         * are the same instance.
         */
        class GestureCancelled<Output> : GestureAction<Output>()

        data class GestureFinished<Output>(@JvmField val output: Output) : GestureAction<Output>()

        data class GestureResumed<Output>(@JvmField val output: Output) : GestureAction<Output>()

        data class GesturePaused<Output>(@JvmField val output: Output) : GestureAction<Output>()

        data class GestureOngoing<Output>(@JvmField val output: Output) : GestureAction<Output>()
    }

    /**
     * State is covariant, so a pair typed with a subclass state fits where a wider state type is
     * expected.
     */
    data class StateWithAction<Output, out State>(@JvmField val state: State, @JvmField val action: GestureAction<Output>?) {
        fun dispatch(listener: GestureListener<Output>): State {
            // A null action matches no branch, so no callback runs, but the state is still
            // returned.
            when (action) {
                is GestureAction.GestureStarted -> listener.onStarted(action.output)
                is GestureAction.GestureOngoing -> listener.onOngoing(action.output)
                is GestureAction.GesturePaused -> listener.onPaused(action.output)
                is GestureAction.GestureResumed -> listener.onResumed(action.output)
                is GestureAction.GestureFinished -> listener.onFinished(action.output)
                is GestureAction.GestureCancelled -> listener.onCancelled()
            }
            return state
        }
    }
}

/** Base of the states of a gesture state machine. */
abstract class GestureFsmState

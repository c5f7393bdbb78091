/*
 * Turns a stream of Android MotionEvents into two-finger gesture callbacks by driving a small
 * state machine held in one mutable field. onTouchEvent reads the pointer behind each event and
 * asks the current GestureState for its successor. It then stores whatever dispatching the
 * returned StateWithAction gives back, so each transition yields a fresh state plus an optional
 * GestureAction for the listener. Subclasses supply only createStateData, which builds the first
 * GestureStateData when a second finger lands; later data values come from calling next on the
 * previous one. Events must arrive in the usual Android order, since several out-of-order
 * combinations throw.
 */
package app.gesture

import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import app.gesture.GestureState.GestureAction.GestureCancelled
import app.gesture.GestureState.GestureAction.GestureFinished
import app.gesture.GestureState.GestureAction.GestureOngoing
import app.gesture.GestureState.GestureAction.GesturePaused
import app.gesture.GestureState.GestureAction.GestureResumed
import app.gesture.GestureState.GestureAction.GestureStarted
import app.gesture.GestureState.GestureListener
import app.gesture.GestureState.StateWithAction

/**
 * Base detector parameterised by the Output type its listener receives. When view is null,
 * relative and absolute positions are the same values, because no matrix is applied.
 */
abstract class TwoFingerGestureDetector<Output>(
    protected val view: View?,
    protected val listener: GestureListener<Output>,
) {

    /**
     * The only mutable field: every branch of onTouchEvent reassigns it from the value that
     * dispatch returns. A fresh detector and every finished or cancelled gesture sit in IdleState.
     */
    private var state: GestureState<Output> = GestureState.IdleState()

    /**
     * Returns false for events this detector ignores, such as a third finger going down, a move
     * with fewer than two tracked fingers, or an unknown action; otherwise it returns true.
     * Calling it with ACTION_DOWN outside IdleState, ACTION_POINTER_UP with one pointer, or
     * ACTION_UP with two tracked pointers throws IllegalStateException through error().
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        // The id of the pointer that caused this event, used as the new or lifted pointer in the
        // DOWN and UP branches.
        val pointerId = event.getPointerId(event.actionIndex)
        // The same pointer read twice: once mapped through the view matrix and once as the raw
        // event coordinates, so that GestureStateData gets both forms.
        val pointerPosition = event.getPointerPositionRelativeTo(event.actionIndex, view)
        val screenPointerPosition = event.getPointerPosition(event.actionIndex)

        // Starts as true and is cleared only in the branches that leave the state unchanged.
        var handled = true

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val logMessage = "Got ACTION_DOWN event: $pointerId, $pointerPosition, ${this::class.simpleName}"
                // A primary down is only legal from IdleState; the new state records the finger's
                // id but emits no action, since a gesture needs two fingers.
                state = when (val state = state) {
                    is GestureState.IdleState -> GestureState.OnePointerState.FirstPointerDownState(pointerId)
                    is GestureState.OnePointerState -> error("Invalid gesture state for ACTION_DOWN: $state")
                    is GestureState.TwoPointerState -> error("Invalid gesture state for ACTION_DOWN: $state")
                }
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val logMessage = "Got ACTION_POINTER_DOWN event: $pointerId, $pointerPosition, ${this::class.simpleName}"
                state = when (val state = state) {
                    is GestureState.OnePointerState -> {
                        // The first finger's current position is looked up by id rather than
                        // index, because indices can shift when pointers are added.
                        val lastOnePointerPosition =
                            event.getPointerPositionRelativeTo(event.findPointerIndex(state.firstPointerId), view)
                        val lastOnePointerScreenPosition =
                            event.getPointerPosition(event.findPointerIndex(state.firstPointerId))

                        when (state) {
                            is GestureState.OnePointerState.FirstPointerDownState -> {
                                // A gesture starting from scratch asks the subclass for initial
                                // data. addPointer then decides between Active and NoGesture,
                                // depending on what that data's enter returns.
                                val createStateWithAction = state.addPointer(
                                    newPointerId = pointerId,
                                    stateData = createStateData(
                                        firstRelative = lastOnePointerPosition,
                                        secondRelative = pointerPosition,
                                        firstAbsolute = lastOnePointerScreenPosition,
                                        secondAbsolute = screenPointerPosition
                                    )
                                )
                                createStateWithAction
                            }

                            is GestureState.OnePointerState.Paused -> {
                                // Resuming after a pause continues from the last two-finger data
                                // through next, with isPointerChange set. This lets the data treat
                                // the jump in positions as a finger swap rather than movement.
                                state.addPointer(
                                    newPointerId = pointerId,
                                    stateData = state.lastTwoPointerOutput.next(
                                        firstRelative = lastOnePointerPosition,
                                        secondRelative = pointerPosition,
                                        firstAbsolute = lastOnePointerScreenPosition,
                                        secondAbsolute = screenPointerPosition,
                                        isPointerChange = true
                                    )
                                )
                            }
                        }.dispatch(listener)
                    }

                    is GestureState.TwoPointerState,
                    is GestureState.IdleState -> {
                        // A third finger landing while two are tracked is ignored, as is an
                        // ACTION_POINTER_DOWN with no prior ACTION_DOWN.
                        handled = false
                        state
                    }
                }
            }

            // Moves are only turned into data when two fingers are tracked; with one finger the
            // event is reported as unhandled.
            MotionEvent.ACTION_MOVE -> {
                val logMessage = "Got ACTION_MOVE event: $pointerId, $pointerPosition, ${this::class.simpleName}"
                state = when (val state = state) {
                    is GestureState.TwoPointerState -> {
                        // Both tracked pointers are read from the event by id, since ACTION_MOVE
                        // batches every pointer and its actionIndex does not identify a tracked
                        // finger.
                        val firstPointerPosition = event.getPointerPositionRelativeTo(
                            pointerIndex = event.findPointerIndex(state.firstPointerId),
                            view = view,
                        )
                        val screenFirstPointerPosition =
                            event.getPointerPosition(event.findPointerIndex(state.firstPointerId))

                        val secondPointerPosition =
                            event.getPointerPositionRelativeTo(event.findPointerIndex(state.secondPointerId), view)
                        val secondScreenPointerPosition =
                            event.getPointerPosition(event.findPointerIndex(state.secondPointerId))

                        // isPointerChange is false here because the same two fingers moved. Active
                        // reports GestureOngoing, while NoGesture may turn into Active on this
                        // move.
                        state.onMove(
                            stateData = state.stateData.next(
                                firstRelative = firstPointerPosition,
                                secondRelative = secondPointerPosition,
                                firstAbsolute = screenFirstPointerPosition,
                                secondAbsolute = secondScreenPointerPosition,
                                isPointerChange = false
                            )
                        ).dispatch(listener)
                    }

                    is GestureState.OnePointerState,
                    is GestureState.IdleState -> {
                        handled = false
                        state
                    }
                }
            }

            // Lifting a finger while two are tracked either swaps in an untracked finger still on
            // screen or drops to a one-finger state.
            MotionEvent.ACTION_POINTER_UP -> {
                val logMessage = "Got ACTION_POINTER_UP event: $pointerId, $pointerPosition, ${this::class.simpleName}"
                state = when (val state = state) {
                    is GestureState.OnePointerState -> error("Invalid gesture state for ACTION_POINTER_UP: $state")
                    is GestureState.IdleState -> {
                        handled = false
                        state
                    }
                    is GestureState.TwoPointerState -> {
                        // A when on a value compares against each branch expression, so this picks
                        // the first branch whose tracked id equals the lifted one.
                        val requestedUpId = pointerId
                        when (requestedUpId) {
                            state.firstPointerId -> {
                                // Scans pointer indices for a finger that is neither tracked one.
                                // The lifted finger is still present in an ACTION_POINTER_UP event
                                // but is excluded as a tracked id. Example: with ids 0 and 1
                                // tracked and id 2 also down, lifting id 0 selects the index of id
                                // 2. The result is an index, not an id.
                                val pointerToPromote = (0..<event.pointerCount).firstOrNull {
                                    event.getPointerId(it) !in listOf(
                                        state.firstPointerId,
                                        state.secondPointerId
                                    )
                                }
                                // With a spare finger the gesture keeps two pointers and emits no
                                // action; without one, removeFirstPointer pauses an Active gesture
                                // or drops a NoGesture back to FirstPointerDownState.
                                val newState = if (pointerToPromote != null) {
                                    val lastPointerPosition = event.getPointerPositionRelativeTo(
                                        pointerIndex = event.findPointerIndex(state.secondPointerId),
                                        view = view,
                                    )
                                    val screenLastPointerPosition =
                                        event.getPointerPosition(event.findPointerIndex(state.secondPointerId))
                                    val promotedPointerPosition =
                                        event.getPointerPositionRelativeTo(pointerToPromote, view)
                                    val screenPromotedPointerPosition =
                                        event.getPointerPosition(pointerToPromote)

                                    // The promoted pointer goes in as first and the surviving
                                    // tracked one as second, flagged as a pointer change because
                                    // the pair's positions jump when a finger is swapped.
                                    val data = state.stateData.next(
                                        firstRelative = promotedPointerPosition,
                                        secondRelative = lastPointerPosition,
                                        firstAbsolute = screenPromotedPointerPosition,
                                        secondAbsolute = screenLastPointerPosition,
                                        isPointerChange = true,
                                    )
                                    // getPointerId turns the promoted index back into the id that
                                    // later events are looked up by.
                                    state.replaceFirstPointer(
                                        newPointerId = event.getPointerId(pointerToPromote),
                                        stateData = data,
                                    )
                                } else {
                                    state.removeFirstPointer()
                                }

                                // dispatch runs only for a tracked finger; the else branch below
                                // leaves the state untouched.
                                newState.dispatch(listener)
                            }
                            state.secondPointerId -> {
                                // Same search as for the first pointer; the surviving first finger
                                // keeps its place and the promoted one becomes second.
                                val pointerToPromote = (0..<event.pointerCount).firstOrNull {
                                    event.getPointerId(it) !in listOf(
                                        state.firstPointerId,
                                        state.secondPointerId
                                    )
                                }
                                val newState = if (pointerToPromote != null) {
                                    val lastPointerPosition = event.getPointerPositionRelativeTo(
                                        pointerIndex = event.findPointerIndex(state.firstPointerId),
                                        view = view,
                                    )
                                    val screenLastPointerPosition =
                                        event.getPointerPosition(event.findPointerIndex(state.firstPointerId))
                                    val promotedPointerPosition =
                                        event.getPointerPositionRelativeTo(pointerToPromote, view)
                                    val screenPromotedPointerPosition =
                                        event.getPointerPosition(pointerToPromote)

                                    // Positions keep their roles, with the surviving first finger
                                    // still first, and isPointerChange marks the swap so the data
                                    // can absorb the jump.
                                    val data = state.stateData.next(
                                        firstRelative = lastPointerPosition,
                                        secondRelative = promotedPointerPosition,
                                        firstAbsolute = screenLastPointerPosition,
                                        secondAbsolute = screenPromotedPointerPosition,
                                        isPointerChange = true,
                                    )
                                    state.replaceSecondPointer(
                                        newPointerId = event.getPointerId(pointerToPromote),
                                        stateData = data,
                                    )
                                } else {
                                    state.removeSecondPointer()
                                }

                                newState.dispatch(listener)
                            }
                            else -> {
                                // An untracked extra finger lifting does not affect the gesture.
                                handled = false
                                state
                            }
                        }
                    }
                }
            }

            // The last finger leaving ends the gesture: a paused gesture reports GestureFinished,
            // while a single finger that never became a gesture ends silently.
            MotionEvent.ACTION_UP -> {
                val logMessage = "Got ACTION_UP event: $pointerId, $pointerPosition, ${this::class.simpleName}"
                state = when (val state = state) {
                    is GestureState.OnePointerState -> state.endGesture().dispatch(listener)
                    is GestureState.IdleState -> {
                        handled = false
                        state
                    }
                    is GestureState.TwoPointerState -> error("Invalid gesture state for ACTION_UP: $state")
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                // Cancellation from any state goes through enter, which returns IdleState; only
                // Active and Paused attach GestureCancelled.
                val logMessage = "Got ACTION_CANCEL event, ${this::class.simpleName}"
                state = state.enter().dispatch(listener)
            }

            else -> handled = false
        }

        return handled
    }

    /**
     * Returns the state data for a new two-pointer gesture, given the current pointer positions.
     *
     * @param firstRelative the first pointer position mapped through the view's matrix
     * @param secondRelative the second pointer position mapped through the view's matrix
     * @param firstAbsolute the first pointer position as reported by the event
     * @param secondAbsolute the second pointer position as reported by the event
     */
    protected abstract fun createStateData(
        firstRelative: PointF,
        secondRelative: PointF,
        firstAbsolute: PointF,
        secondAbsolute: PointF,
    ): GestureStateData<Output>

    /**
     * Three families of states, grouped by how many fingers are tracked. Each transition method
     * returns a StateWithAction instead of mutating, and the new state is what onTouchEvent keeps.
     */
    sealed class GestureState<Output> : GestureFsmState() {

        /**
         * An entry-state of the gesture FSM, "nothing is happening"
         */
        class IdleState<Output> : GestureState<Output>() {
            /**
             * Already idle, so it returns itself with no action, which makes a cancel in IdleState
             * a no-op.
             */
            override fun enter(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                state = this,
                action = null,
            )
        }

        /**
         * The state when 1 pointer is down (on the touchscreen) with [firstPointerId].
         */
        sealed class OnePointerState<Output>(
            open val firstPointerId: Int
        ) : GestureState<Output>() {

            /**
             * The state when the first pointer is down (on the touchscreen) with [firstPointerId], the
             * entry-state of the expected flow for gestures
             */
            class FirstPointerDownState<Output>(override val firstPointerId: Int) : OnePointerState<Output>(firstPointerId) {
                /**
                 * No gesture has started yet, so resetting reports nothing to the listener.
                 */
                override fun enter(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = null,
                )

                /**
                 * The data's enter gates the start. For example, a subclass could return false
                 * until the fingers are far enough apart, leaving the pair in NoGesture without
                 * any callback.
                 */
                override fun addPointer(
                    newPointerId: Int,
                    stateData: GestureStateData<Output>
                ): StateWithAction<Output, TwoPointerState<Output>> = if (stateData.enter()) {
                    StateWithAction(
                        state = TwoPointerState.Active(
                            firstPointerId = firstPointerId,
                            secondPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = GestureStarted(
                            output = stateData.getOutput(),
                        ),
                    )
                } else {
                    StateWithAction<Output, TwoPointerState<Output>>(
                        state = TwoPointerState.NoGesture(
                            firstPointerId = firstPointerId,
                            secondPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = null,
                    )
                }

                /**
                 * A single tap or drag with one finger ends without any action.
                 */
                override fun endGesture(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = null,
                )
            }

            /**
             * The state when the first pointer is down with [firstPointerId] but the gesture is paused.
             */
            data class Paused<Output>(
                override val firstPointerId: Int,
                val lastTwoPointerOutput: GestureStateData<Output>,
            ) : OnePointerState<Output>(firstPointerId) {
                /**
                 * A paused gesture had already started, so resetting it reports GestureCancelled.
                 */
                override fun enter(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = GestureCancelled(),
                )

                /**
                 * No enter check here: a paused gesture always resumes as Active when a second
                 * finger lands, reporting the resumed output.
                 */
                override fun addPointer(
                    newPointerId: Int,
                    stateData: GestureStateData<Output>
                ): StateWithAction<Output, TwoPointerState.Active<Output>> = StateWithAction(
                    state = TwoPointerState.Active(
                        firstPointerId = firstPointerId,
                        secondPointerId = newPointerId,
                        stateData = stateData,
                    ),
                    action = GestureResumed(
                        output = stateData.getOutput(),
                    ),
                )

                /**
                 * Ending while paused finishes with the output stored when the second finger
                 * lifted, since no two-finger data exists any more.
                 */
                override fun endGesture(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = GestureFinished(
                        output = lastTwoPointerOutput.getOutput(),
                    ),
                )
            }

            /**
             * Called on ACTION_UP of the last finger; the result is always IdleState.
             */
            abstract fun endGesture(): StateWithAction<Output, IdleState<Output>>
            /**
             * Called on ACTION_POINTER_DOWN with the data already built by the caller, either
             * fresh or continued via next.
             */
            abstract fun addPointer(
                newPointerId: Int,
                stateData: GestureStateData<Output>,
            ): StateWithAction<Output, TwoPointerState<Output>>
        }

        /**
         * The state when 2 pointers are down (on the touchscreen) with [firstPointerId] and [secondPointerId].
         */
        sealed class TwoPointerState<Output>(
            open val firstPointerId: Int,
            open val secondPointerId: Int,
            open val stateData: GestureStateData<Output>
        ) : GestureState<Output>() {

            /**
             * A started gesture with two tracked fingers; every move reports GestureOngoing.
             */
            data class Active<Output>(
                override val firstPointerId: Int,
                override val secondPointerId: Int,
                override val stateData: GestureStateData<Output>
            ) : TwoPointerState<Output>(firstPointerId, secondPointerId, stateData) {
                /**
                 * Resetting a started gesture reports GestureCancelled.
                 */
                override fun enter(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = GestureCancelled(),
                )

                /**
                 * The surviving second finger becomes the Paused state's first pointer, and the
                 * current data is kept so that a resume or finish can build on it.
                 */
                override fun removeFirstPointer() = StateWithAction<Output, OnePointerState.Paused<Output>>(
                    state = OnePointerState.Paused(
                        firstPointerId = secondPointerId,
                        lastTwoPointerOutput = stateData,
                    ),
                    action = GesturePaused(
                        output = stateData.getOutput()
                    ),
                )

                /**
                 * The first finger survives in place; the pause still reports the current output.
                 */
                override fun removeSecondPointer() = StateWithAction<Output, OnePointerState.Paused<Output>>(
                    state = OnePointerState.Paused(
                        firstPointerId = firstPointerId,
                        lastTwoPointerOutput = stateData,
                    ),
                    action = GesturePaused(
                        output = stateData.getOutput()
                    ),
                )

                /**
                 * copy keeps both ids and replaces only the data.
                 */
                override fun onMove(stateData: GestureStateData<Output>) =
                    StateWithAction<Output, Active<Output>>(
                        state = copy(
                            stateData = stateData
                        ),
                        action = GestureOngoing(
                            output = stateData.getOutput()
                        ),
                    )

                /**
                 * A finger swap keeps the gesture running without a callback; the listener sees
                 * the change only on the next move.
                 */
                override fun replaceFirstPointer(newPointerId: Int, stateData: GestureStateData<Output>) =
                    StateWithAction<Output, Active<Output>>(
                        state = copy(
                            firstPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = null,
                    )

                /**
                 * Mirror of replaceFirstPointer for the second slot.
                 */
                override fun replaceSecondPointer(newPointerId: Int, stateData: GestureStateData<Output>) =
                    StateWithAction<Output, Active<Output>>(
                        state = copy(
                            secondPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = null,
                    )
            }

            /**
             * The state when [stateData] [GestureStateData.enter] returns false.
             */
            data class NoGesture<Output>(
                override val firstPointerId: Int,
                override val secondPointerId: Int,
                override val stateData: GestureStateData<Output>
            ) : TwoPointerState<Output>(firstPointerId, secondPointerId, stateData) {
                /**
                 * Nothing was started, so resetting is silent.
                 */
                override fun enter(): StateWithAction<Output, IdleState<Output>> = StateWithAction(
                    state = IdleState(),
                    action = null,
                )

                /**
                 * With no started gesture there is nothing to pause, so the remaining finger
                 * starts over as a plain first pointer, and the next second finger calls
                 * createStateData again.
                 */
                override fun removeFirstPointer() = StateWithAction<Output, OnePointerState.FirstPointerDownState<Output>>(
                    state = OnePointerState.FirstPointerDownState(
                        firstPointerId = secondPointerId
                    ),
                    action = null,
                )

                /**
                 * The first finger stays as the one remaining pointer.
                 */
                override fun removeSecondPointer() = StateWithAction<Output, OnePointerState.FirstPointerDownState<Output>>(
                    state = OnePointerState.FirstPointerDownState(
                        firstPointerId = firstPointerId
                    ),
                    action = null,
                )

                /**
                 * The start condition is re-checked on every move, so a gesture can start late
                 * once the data's enter turns true, reporting GestureStarted at that point.
                 */
                override fun onMove(stateData: GestureStateData<Output>) =
                    if (stateData.enter()) {
                        StateWithAction<Output, TwoPointerState<Output>>(
                            state = Active(
                                firstPointerId = firstPointerId,
                                secondPointerId = secondPointerId,
                                stateData = stateData,
                            ),
                            action = GestureStarted(
                                output = stateData.getOutput(),
                            ),
                        )
                    } else {
                        // Still below the start condition: the new data is kept so the next move
                        // continues from it.
                        StateWithAction<Output, TwoPointerState<Output>>(
                            state = copy(
                                stateData = stateData,
                            ),
                            action = null,
                        )
                    }

                /**
                 * Swaps stay in NoGesture and never trigger a start; only onMove does.
                 */
                override fun replaceFirstPointer(newPointerId: Int, stateData: GestureStateData<Output>) =
                    StateWithAction<Output, NoGesture<Output>>(
                        state = copy(
                            firstPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = null,
                    )

                override fun replaceSecondPointer(newPointerId: Int, stateData: GestureStateData<Output>) =
                    StateWithAction<Output, NoGesture<Output>>(
                        state = copy(
                            secondPointerId = newPointerId,
                            stateData = stateData,
                        ),
                        action = null,
                    )
            }

            /**
             * Called when a tracked finger lifts and no untracked finger is left to promote.
             */
            abstract fun removeFirstPointer(): StateWithAction<Output, OnePointerState<Output>>
            abstract fun removeSecondPointer(): StateWithAction<Output, OnePointerState<Output>>
            /**
             * Called on every ACTION_MOVE while two fingers are tracked.
             */
            abstract fun onMove(stateData: GestureStateData<Output>): StateWithAction<Output, TwoPointerState<Output>>
            /**
             * Called when a tracked finger lifts and another finger takes its slot.
             */
            abstract fun replaceFirstPointer(
                newPointerId: Int,
                stateData: GestureStateData<Output>
            ): StateWithAction<Output, TwoPointerState<Output>>

            abstract fun replaceSecondPointer(
                newPointerId: Int,
                stateData: GestureStateData<Output>
            ): StateWithAction<Output, TwoPointerState<Output>>
        }


        // Reset hook shared by every state and used on ACTION_CANCEL. Each override returns
        // IdleState and decides whether the listener hears a cancellation.
        abstract fun enter(): StateWithAction<Output, IdleState<Output>>
    }

    /**
     * Per-gesture data supplied by subclasses. It is immutable as far as this class uses it: every
     * update calls next and stores the new value in the state.
     */
    abstract class GestureStateData<Output> {
        /**
         * `true` if the gesture may progress, `false` to not start.
         */
        abstract fun enter(): Boolean

        /**
         * Returns the output of this gesture state.
         */
        abstract fun getOutput(): Output

        /**
         * Constructs the next gesture state data.
         */
        abstract fun next(
            firstRelative: PointF,
            secondRelative: PointF,
            firstAbsolute: PointF,
            secondAbsolute: PointF,
            isPointerChange: Boolean
        ): GestureStateData<Output>
    }

    /**
     * Position helpers used by onTouchEvent for both raw and view-mapped coordinates.
     */
    companion object {
        private val TAG = TwoFingerGestureDetector::class.simpleName
        /**
         * Raw coordinates as the event reports them for the pointer at this index.
         */
        private fun MotionEvent.getPointerPosition(pointerIndex: Int): PointF = PointF(
            this.getX(pointerIndex),
            this.getY(pointerIndex)
        )

        /**
         * Applies the view's transform matrix to the raw coordinates; for example, a matrix
         * scaling by 2 maps (10, 20) to (20, 40), and an identity matrix leaves the point as it
         * is.
         */
        private fun MotionEvent.getPointerPositionRelativeTo(pointerIndex: Int, view: View?): PointF {
            val position = PointF(this.getX(pointerIndex), this.getY(pointerIndex))
            return if (view != null) {
                // mapPoints works in place on a float array of x, y pairs, so the point is copied
                // in and read back out.
                val floats = floatArrayOf(position.x, position.y)
                view.matrix.mapPoints(floats)
                PointF(floats[0], floats[1])
            } else {
                position
            }
        }

    }

}

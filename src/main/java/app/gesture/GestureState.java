package app.gesture;

import n.r.c.k_2;

/**
 * Gesture event types, plus the pairing of a next state with the event to report.
 */
public class GestureState {


    /**
     * One callback per gesture phase. Every phase except cancel carries the output at that moment.
     */
    public interface GestureListener<Output> {
        void onStarted(Output output);

        void onOngoing(Output output);

        void onResumed(Output output);

        void onPaused(Output output);

        void onFinished(Output output);

        void onCancelled();
    }


    /**
     * One reported gesture event. The subclasses below are the full set that dispatch recognises.
     */
    public static abstract class GestureAction<Output> {


        /**
         * Equal when the outputs are equal, null included. A null output hashes to 0. The generic
         * type is not compared, so instances with equal outputs match across type arguments.
         */
        public static final class GestureStarted<Output> extends GestureAction<Output> {
            public final Output output;

            public GestureStarted(Output output) {
                this.output = output;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof GestureStarted)) {
                    return false;
                }

                GestureStarted that = (GestureStarted) other;

                if (!k_2.a(this.output, that.output)) {
                    return false;
                }

                return true;
            }


            public int hashCode() {
                Output output = this.output;
                return output == null ? 0 : output.hashCode();
            }


            public String toString() {
                return "GestureStarted(output=" + this.output + ')';
            }
        }


        /**
         * Has no fields and keeps Object identity equality, so two separate instances are never
         * equal, unlike the other actions.
         */
        public static final class GestureCancelled<Output> extends GestureAction<Output> {
        }


        /**
         * Same equality and hash rules as GestureStarted.
         */
        public static final class GestureFinished<Output> extends GestureAction<Output> {
            public final Output output;

            public GestureFinished(Output output) {
                this.output = output;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof GestureFinished)) {
                    return false;
                }

                GestureFinished that = (GestureFinished) other;

                if (!k_2.a(this.output, that.output)) {
                    return false;
                }

                return true;
            }


            public int hashCode() {
                Output output = this.output;
                return output == null ? 0 : output.hashCode();
            }


            public String toString() {
                return "GestureFinished(output=" + this.output + ')';
            }
        }


        /**
         * Same equality and hash rules as GestureStarted.
         */
        public static final class GestureResumed<Output> extends GestureAction<Output> {
            public final Output output;

            public GestureResumed(Output output) {
                this.output = output;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof GestureResumed)) {
                    return false;
                }

                GestureResumed that = (GestureResumed) other;

                if (!k_2.a(this.output, that.output)) {
                    return false;
                }

                return true;
            }


            public int hashCode() {
                Output output = this.output;
                return output == null ? 0 : output.hashCode();
            }


            public String toString() {
                return "GestureResumed(output=" + this.output + ')';
            }
        }


        /**
         * Same equality and hash rules as GestureStarted.
         */
        public static final class GesturePaused<Output> extends GestureAction<Output> {
            public final Output output;

            public GesturePaused(Output output) {
                this.output = output;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof GesturePaused)) {
                    return false;
                }

                GesturePaused that = (GesturePaused) other;

                if (!k_2.a(this.output, that.output)) {
                    return false;
                }

                return true;
            }


            public int hashCode() {
                Output output = this.output;
                return output == null ? 0 : output.hashCode();
            }


            public String toString() {
                return "GesturePaused(output=" + this.output + ')';
            }
        }


        /**
         * Same equality and hash rules as GestureStarted.
         */
        public static final class GestureOngoing<Output> extends GestureAction<Output> {
            public final Output output;

            public GestureOngoing(Output output) {
                this.output = output;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof GestureOngoing)) {
                    return false;
                }

                GestureOngoing that = (GestureOngoing) other;

                if (!k_2.a(this.output, that.output)) {
                    return false;
                }

                return true;
            }


            public int hashCode() {
                Output output = this.output;
                return output == null ? 0 : output.hashCode();
            }


            public String toString() {
                return "GestureOngoing(output=" + this.output + ')';
            }
        }
    }


    /**
     * Pairs the next state with the action to report. Either one may be null.
     */
    public static final class StateWithAction<Output, State> {
        public final State state;
        public final GestureAction<Output> action;

        public StateWithAction(State state, GestureAction<Output> action) {
            this.state = state;
            this.action = action;
        }


        /**
         * Calls at most one listener method, picked by the action's class, and returns state
         * unchanged. A null action calls nothing.
         */
        public final State dispatch(GestureListener<Output> listener) {
            k_2.e(listener, "listener");
            GestureAction<Output> gestureAction = this.action;
            // The order of these checks does not matter, because the action classes are final and
            // none extends another.
            if (gestureAction instanceof GestureAction.GestureStarted) {
                listener.onStarted((Output) ((GestureAction.GestureStarted) gestureAction).output);
            } else if (gestureAction instanceof GestureAction.GestureOngoing) {
                listener.onOngoing((Output) ((GestureAction.GestureOngoing) gestureAction).output);
            } else if (gestureAction instanceof GestureAction.GesturePaused) {
                listener.onPaused((Output) ((GestureAction.GesturePaused) gestureAction).output);
            } else if (gestureAction instanceof GestureAction.GestureResumed) {
                listener.onResumed((Output) ((GestureAction.GestureResumed) gestureAction).output);
            } else if (gestureAction instanceof GestureAction.GestureFinished) {
                listener.onFinished((Output) ((GestureAction.GestureFinished) gestureAction).output);
            } else if (gestureAction instanceof GestureAction.GestureCancelled) {
                listener.onCancelled();
            }
            return this.state;
        }


        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }

            if (!(other instanceof StateWithAction)) {
                return false;
            }

            StateWithAction that = (StateWithAction) other;

            // Because GestureCancelled compares by identity, two values holding separate cancel
            // instances are unequal even when their states match.
            if (!k_2.a(this.state, that.state)) {
                return false;
            }

            if (!k_2.a(this.action, that.action)) {
                return false;
            }

            return true;
        }


        public int hashCode() {
            State state = this.state;
            int actionHash = 0;
            // Hash is 31 times the state hash plus the action hash, with 0 for null. For example,
            // state hash 2 and action hash 5 give 67.
            int result = (state == null ? 0 : state.hashCode()) * 31;
            GestureAction<Output> gestureAction = this.action;
            if (gestureAction != null) {
                actionHash = gestureAction.hashCode();
            }
            return result + actionHash;
        }


        public String toString() {
            return "StateWithAction(state=" + this.state + ", action=" + this.action + ')';
        }
    }
}

/*
 * Orders values by ascending priority with Kotlin's compareValues, casting both arguments to
 * CallbackInfo, so other element types throw ClassCastException.
 */
package app.midi2;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class TickComparator<T> implements Comparator<T> {
  @Override
  public final int compare(T o1, T o2) {
    return ComparisonsKt.compareValues(((MidiPlayer2.CallbackInfo) o1).priority, ((MidiPlayer2.CallbackInfo) o2).priority);
  }
}

/*
 * Advances a MidiPlayer2 by one timer step. It turns the owner's playback speed and tempo into a
 * tick budget, then moves the position forward in jumps to the nearest point of interest until
 * that budget is spent. At each stop it handles loop boundaries first, then runs the callbacks
 * registered at that tick, any of which may redirect playback, and then forwards every due MIDI
 * event from each track to the owner's event forwarder. The progress state lives in the owner and
 * persists between runs: position, per-track event indices, the loop count and the carried tick
 * fraction.
 */
package app.midi2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.collections.CollectionsKt;

public final class TickRunner implements Runnable {
    public final MidiPlayer2 owner;
 
    public TickRunner(MidiPlayer2 midiPlayer) {
      this.owner = midiPlayer;
    }

    @Override
    public final void run() {
      MidiPlayer2 toRun = owner;
      // The tempo function maps the current microseconds per beat to a rate, and that rate divides
      // the step's budget below.
      float ticksPerSecond = ((Number) toRun.tempoFunction.invoke(toRun.microsecondsPerBeat)).floatValue();

      // The budget is 10000 times playbackSpeed divided by that rate, and the fraction carries
      // over in pendingFraction. For example, a quotient of 2.6 plus a carried 0.5 gives 3.1, so 3
      // ticks run and 0.1 is kept.
      float newTicks = 10000L * toRun.playbackSpeed / ticksPerSecond;
      newTicks += toRun.pendingFraction;
      int ticksToProcess = (int)newTicks;
      toRun.pendingFraction = newTicks - ((float)ticksToProcess);
      // This counts only forward movement; loop jumps and callback seeks add nothing, so the loop
      // runs until the full budget is advanced or playback stops.
      long processedTicks = 0L;

      while (processedTicks < (long)ticksToProcess) {
         Log.v(MidiPlayer2.TAG, "Processing tick " + toRun.position + " (" + processedTicks + " of " + ticksToProcess + ')');
         long tick = toRun.position;
         // This is the furthest tick this pass may reach. Every later check can only lower it, so
         // a pass never goes beyond the remaining budget.
         long ticksLimit = (long)ticksToProcess - processedTicks + tick;

         Triple loopDestination;
         // Past the loop end means beyond a non-negative markedTick or, when markedTick is -1, at
         // or beyond endTick. A null endTick counts as 0, so any tick from 0 up matches. For
         // example, endTick 480 and tick 480 take this branch.
         if (toRun.markedTick >= 0L && tick > toRun.markedTick || toRun.markedTick == -1L && tick > (toRun.endTick != null ? toRun.endTick : 0L) - 1L) {
            int loopsDone = toRun.tempoIndex;
            int loopLimit = toRun.counter;
            // tempoIndex counts the passes already done and counter is the limit. A counter of -1
            // never stops here, so playback always jumps back to lastTick.
            if (loopsDone >= loopLimit && loopLimit != -1) {
               loopDestination = new Triple<>(null, Boolean.TRUE, toRun.markedTick);
            } else {
               loopDestination = new Triple<>(toRun.lastTick, Boolean.FALSE, toRun.markedTick);
            }
         } else {
            // Nearest loop point still ahead of the current tick
            Iterable loopPoints = CollectionsKt.listOf(toRun.lastTick, toRun.markedTick);
            ArrayList upcomingPoints = new ArrayList<>();
            for (Object point : loopPoints) {
               if (((Number) point).longValue() > tick) {
                  upcomingPoints.add(point);
               }
            }
            // The nearest point becomes endRegion, which later caps ticksLimit so the pass stops
            // exactly at the boundary instead of stepping past it.
            loopDestination = new Triple<>(null, Boolean.FALSE, upcomingPoints.isEmpty() ? null : (Long) Collections.min(upcomingPoints));
         }

         Long loopJump = (Long)loopDestination.getFirst();
         boolean shouldStop = (Boolean)loopDestination.getSecond();
         Long endRegion = (Long)loopDestination.getThird();
         if (loopJump != null) {
            Log.d(MidiPlayer2.TAG, "Moving to tick " + loopJump + " from " + toRun.position + " due to the loop");
            // The jump counts no ticks; the next pass re-runs the loop and callback checks at the
            // new position.
            toRun.seek(loopJump);
            toRun.tempoIndex++;
         } else {
            if (shouldStop) {
               Log.d(MidiPlayer2.TAG, "Stopping due to reaching end of last loop");
               toRun.pause();
               // This leaves the budget loop at once, so no more ticks are processed in this run.
               break;
            }

            if (endRegion != null) {
               ticksLimit = Math.min(ticksLimit, endRegion);
            }

            long oldPosition = toRun.position;
            boolean justSeeked = toRun.seeked;
            // Callbacks are keyed by tick; only those registered at exactly the current position
            // run.
            Object callbacksToRun = toRun.callbacks.get(oldPosition);
            if (callbacksToRun == null) {
               callbacksToRun = CollectionsKt.emptyList();
            }

            // Lower priority values run first.
            List localInfo = CollectionsKt.sortedWith((Iterable)callbacksToRun, new TickComparator<>());

            // Right after a seek, only callbacks marked invokeOnSeeks fire, so landing on a tick
            // by a jump does not trigger the others.
            if (justSeeked) {
               ArrayList destination = new ArrayList<>();
               Iterator infoIterator = localInfo.iterator();

               while(infoIterator.hasNext()) {
                  Object element = infoIterator.next();
                  if (((MidiPlayer2.CallbackInfo)element).invokeOnSeeks) {
                     destination.add(element);
                  }
               }

               localInfo = destination;
            }

            Iterator callbackIterator = localInfo.iterator();
            Pair callbackResult;

            while(true) {
               if (!callbackIterator.hasNext()) {
                  // No callback asked for a seek: stop at the next tick that has callbacks
                  Iterable callbackTicks = toRun.callbacks.keySet();
                  ArrayList laterTicks = new ArrayList<>();
                  for (Object callbackTick : callbackTicks) {
                     if (((Number) callbackTick).longValue() > oldPosition) {
                        laterTicks.add(callbackTick);
                     }
                  }
                  // Only ticks strictly after the current one count, so the callbacks just run do
                  // not cap the pass at zero length.
                  callbackResult = new Pair<>(null, laterTicks.isEmpty() ? null : (Long) Collections.min(laterTicks));
                  break;
               }

               MidiPlayer2.CallbackInfo info = (MidiPlayer2.CallbackInfo)callbackIterator.next();
               Log.d(MidiPlayer2.TAG, "Applying callback: " + info.friendlyName + " (" + info.id + ')');
               // A non-null return asks for a seek. The first such return ends this tick's
               // callbacks, so the lower-priority ones after it are skipped.
               Long newPosition = (Long)info.callback.invoke();
               if (newPosition != null) {
                  Log.d(MidiPlayer2.TAG, "Callback requested to seek to tick " + newPosition);
                  callbackResult = new Pair<>(newPosition, null);
                  break;
               }
            }

            Long destinationTick = (Long)callbackResult.getFirst();
            Long nextCallbackTick = (Long)callbackResult.getSecond();
            if (destinationTick != null) {
               Log.d(MidiPlayer2.TAG, "Moving to tick " + destinationTick + " from " + toRun.position + " due to a callback");
               toRun.seek(destinationTick);
               // This restarts the pass at the destination without counting ticks, so the loop
               // checks and that tick's callbacks apply there.
               continue;
            }

            if (nextCallbackTick != null) {
               // The pass stops on the next callback tick, so those callbacks run before any event
               // beyond it.
               ticksLimit = Math.min(ticksLimit, nextCallbackTick);
            }

            long oldMidiPosition = toRun.position;
            Sequence theSequence = toRun.sequence;
            int trackCount = theSequence.getTracks().length;
            Long nextMidiTick = null;

            for (int trackNum = 0; trackNum < trackCount; trackNum++) {
               Track track = theSequence.getTracks()[trackNum];
               // The track reads its event list under the list's own lock.
               int eventCount = track.size();

               // pendingNotes holds, per track, the index of the first event not yet handled. A
               // track without an entry starts at 0, and a track whose index has reached its event
               // count is skipped.
               Integer pendingIndex = toRun.pendingNotes.get(trackNum);
               if ((pendingIndex != null ? pendingIndex.intValue() : 0) <= eventCount - 1) {
                  Integer startIndex = toRun.pendingNotes.get(trackNum);
                  int j;
                  if (startIndex != null) {
                     j = startIndex;
                  } else {
                     j = 0;
                  }

                  for (; j < eventCount; j++) {
                     javax.sound.midi.MidiEvent event = track.get(j);
                     long eventTick = event.getTick();
                     // Events due now are forwarded. readTempoMessage takes tempo meta messages,
                     // the other messages go out, and short messages are wrapped with their track
                     // number.
                     if (eventTick == oldMidiPosition) {
                        MidiMessage message = event.getMessage();
                        if (message instanceof MetaMessage) {
                           if (!toRun.readTempoMessage((MetaMessage)message)) {
                              Receiver receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.send(message, 0L);
                              }
                           }
                        } else if (message instanceof ShortMessage) {
                           Receiver receiver = toRun.eventForwarder.getCallback();
                           if (receiver != null) {
                              receiver.send(new MidiPlayer2.ExtendedShortMessage((ShortMessage)message, trackNum), 0L);
                           }
                        } else {
                           Receiver receiver = toRun.eventForwarder.getCallback();
                           if (receiver != null) {
                              receiver.send(message, 0L);
                           }
                        }
                     } else if (eventTick < oldMidiPosition) {
                        // Events behind the position are reached when the stored index lags it.
                        // Meta messages and non-note short messages are applied to catch up state,
                        // while other message kinds are dropped in this branch.
                        MidiMessage message = event.getMessage();
                        if (message instanceof MetaMessage) {
                           if (!toRun.readTempoMessage((MetaMessage)message)) {
                              Receiver receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.send(message, 0L);
                              }
                           }
                        } else if (message instanceof ShortMessage) {
                           ShortMessage shortMessage = (ShortMessage)message;
                           // Past note on/off events are not replayed
                           if (shortMessage.getCommand() != 144 && shortMessage.getCommand() != 128) {
                              Receiver receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.send(new MidiPlayer2.ExtendedShortMessage(shortMessage, trackNum), 0L);
                              }
                           }
                        }
                     } else if (eventTick > oldMidiPosition) {
                        // This saves where the track resumes and keeps the earliest such tick over
                        // all tracks, so the pass ends exactly on the next event.
                        toRun.pendingNotes.put(trackNum, j);
                        nextMidiTick = nextMidiTick != null ? Math.min(nextMidiTick.longValue(), event.getTick()) : event.getTick();
                        break;
                     }
                  }
                  // A track read to its end is marked exhausted so later passes skip it.
                  if (j == eventCount) {
                     toRun.pendingNotes.put(trackNum, eventCount);
                  }
               }
            }

            if (nextMidiTick != null) {
               ticksLimit = Math.min(ticksLimit, nextMidiTick);
            }

            // The position jumps straight to the nearest stopping point. For example, at tick 100
            // with 50 ticks left and the next event at 120, the position becomes 120 and 20 ticks
            // are counted.
            processedTicks += ticksLimit - toRun.position;
            // The seek flag is cleared after a real advance, so callbacks at later ticks are not
            // filtered by invokeOnSeeks.
            toRun.seeked = false;
            toRun.position = ticksLimit;
         }
      }

      // This is checked once after the budget loop, so the player pauses whenever isFinished
      // reports the end, even if the loop handling did not stop it.
      if (toRun.isFinished()) {
         toRun.pause();
      }

   }
 }

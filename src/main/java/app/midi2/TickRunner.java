package app.midi2;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import m.a.a.a.a.h_2;

import n.i;
import n.n.j_2;

/**
 * Each run advances playback by a tick budget. Loop bounds, callback ticks and MIDI event ticks
 * split the budget into segments.
 */
public final class TickRunner implements Runnable {
    public final MidiPlayer2 owner;
 
    public TickRunner(MidiPlayer2 midiPlayer) {
      this.owner = midiPlayer;
    }

    @Override
    public final void run() {
      MidiPlayer2 toRun = owner;
      float ticksPerSecond = ((Number) toRun.tempoFunction.p(toRun.microsecondsPerBeat)).floatValue();

      // Example: speed 1.0 and a tempo function result of 4000 give 2.5 ticks.
      float newTicks = 10000L * toRun.playbackSpeed / ticksPerSecond;
      newTicks += toRun.pendingFraction;
      int ticksToProcess = (int)newTicks;
      // The fraction carries into the next run, so with 2.5 per run the runs alternate 2 and 3
      // ticks and none are lost.
      toRun.pendingFraction = newTicks - ((float)ticksToProcess);
      long processedTicks = 0L;

      while (processedTicks < (long)ticksToProcess) {
         Log.v(MidiPlayer2.TAG, "Processing tick " + toRun.position + " (" + processedTicks + " of " + ticksToProcess + ')');
         long tick = toRun.position;
         // This is the furthest tick this segment may reach with the remaining budget.
         long ticksLimit = (long)ticksToProcess - processedTicks + tick;

         i loopDestination;
         // Past the loop end: markedTick, or the last tick (endTick - 1) when markedTick is -1. A
         // null endTick counts as 0.
         if (toRun.markedTick >= 0L && tick > toRun.markedTick || toRun.markedTick == -1L && tick > (toRun.endTick != null ? toRun.endTick : 0L) - 1L) {
            int loopsDone = toRun.tempoIndex;
            int loopLimit = toRun.counter;
            // A counter of -1 means loop forever.
            if (loopsDone >= loopLimit && loopLimit != -1) {
               loopDestination = new i<>(null, Boolean.TRUE, toRun.markedTick);
            } else {
               loopDestination = new i<>(toRun.lastTick, Boolean.FALSE, toRun.markedTick);
            }
         } else {
            // Nearest loop point still ahead of the current tick
            Iterable loopPoints = n.n.g.p(new Long[]{toRun.lastTick, toRun.markedTick});
            ArrayList upcomingPoints = new ArrayList<>();
            for (Object point : loopPoints) {
               if (((Number) point).longValue() > tick) {
                  upcomingPoints.add(point);
               }
            }
            // Null when no loop point lies ahead, so nothing limits this segment.
            loopDestination = new i<>(null, Boolean.FALSE, (Long) n.n.g.r(upcomingPoints));
         }

         Long loopJump = (Long)loopDestination.n_3;
         boolean shouldStop = (Boolean)loopDestination.o;
         Long endRegion = (Long)loopDestination.p;
         if (loopJump != null) {
            Log.d(MidiPlayer2.TAG, "Moving to tick " + loopJump + " from " + toRun.position + " due to the loop");
            // Seeking consumes no budget. tempoIndex counts loops completed.
            toRun.seek(loopJump);
            toRun.tempoIndex++;
         } else {
            if (shouldStop) {
               Log.d(MidiPlayer2.TAG, "Stopping due to reaching end of last loop");
               toRun.pause();
               // Any remaining budget of this run is dropped.
               break;
            }

            if (endRegion != null) {
               // Stop at the loop point so the next segment handles the jump.
               ticksLimit = Math.min(ticksLimit, endRegion);
            }

            long oldPosition = toRun.position;
            // Read before callbacks run. At a tick just reached by a seek, only callbacks flagged
            // invokeOnSeeks fire.
            boolean justSeeked = toRun.seeked;
            Object callbacksToRun = toRun.callbacks.get(oldPosition);
            if (callbacksToRun == null) {
               callbacksToRun = j_2.n_3;
            }

            List localInfo = n.n.g.w((Iterable)callbacksToRun, new TickComparator<>());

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
            n.f_2 callbackResult;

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
                  callbackResult = new n.f_2<>(null, (Long) n.n.g.r(laterTicks));
                  break;
               }

               MidiPlayer2.CallbackInfo info = (MidiPlayer2.CallbackInfo)callbackIterator.next();
               Log.d(MidiPlayer2.TAG, "Applying callback: " + info.friendlyName + " (" + info.id + ')');
               // The first callback in priority order that returns a tick wins, and later
               // callbacks at this tick are skipped.
               Long newPosition = (Long)info.callback.e();
               if (newPosition != null) {
                  Log.d(MidiPlayer2.TAG, "Callback requested to seek to tick " + newPosition);
                  callbackResult = new n.f_2<>(newPosition, null);
                  break;
               }
            }

            Long destinationTick = (Long)callbackResult.n_3;
            Long nextCallbackTick = (Long)callbackResult.o;
            if (destinationTick != null) {
               Log.d(MidiPlayer2.TAG, "Moving to tick " + destinationTick + " from " + toRun.position + " due to a callback");
               toRun.seek(destinationTick);
               // The new position is processed from scratch in the next segment without consuming
               // budget.
               continue;
            }

            if (nextCallbackTick != null) {
               ticksLimit = Math.min(ticksLimit, nextCallbackTick);
            }

            long oldMidiPosition = toRun.position;
            m.a.a.a.a.f_2 theSequence = toRun.sequence;
            int trackCount = theSequence.c.size();
            h_2[] tracks = new h_2[trackCount];
            theSequence.c.toArray(tracks);
            Long nextMidiTick = null;

            for (int trackNum = 0; trackNum < trackCount; trackNum++) {
               h_2[] currentTracks = new h_2[theSequence.c.size()];
               theSequence.c.toArray(currentTracks);
               h_2 track = currentTracks[trackNum];
               int eventCount;
               // Event lists are read under the track's own lock.
               synchronized (track.c) {
                  eventCount = track.c.size();
               }

               // Saved index of the first event not yet reached, so scanning resumes there rather
               // than at 0.
               Integer pendingIndex = toRun.pendingNotes.get(trackNum);
               // Tracks whose saved index is past their last event are skipped.
               if ((pendingIndex != null ? pendingIndex.intValue() : 0) <= eventCount - 1) {
                  Integer startIndex = toRun.pendingNotes.get(trackNum);
                  int j;
                  if (startIndex != null) {
                     j = startIndex;
                  } else {
                     j = 0;
                  }

                  for (; j < eventCount; j++) {
                     m.a.a.a.a.c event;
                     synchronized (track.c) {
                        event = track.c.get(j);
                     }
                     long eventTick = event.b;
                     if (eventTick == oldMidiPosition) {
                        m.a.a.a.a.d message = event.a;
                        if (message instanceof m.a.a.a.a.b) {
                           // Tempo messages consumed by readTempoMessage are not forwarded.
                           if (!toRun.readTempoMessage((m.a.a.a.a.b)message)) {
                              m.a.a.a.a.e receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.a(message, 0L);
                              }
                           }
                        } else if (message instanceof m.a.a.a.a.g) {
                           m.a.a.a.a.e receiver = toRun.eventForwarder.getCallback();
                           if (receiver != null) {
                              receiver.a(new MidiPlayer2.ExtendedShortMessage((m.a.a.a.a.g)message, trackNum), 0L);
                           }
                        } else {
                           m.a.a.a.a.e receiver = toRun.eventForwarder.getCallback();
                           if (receiver != null) {
                              receiver.a(message, 0L);
                           }
                        }
                     } else if (eventTick < oldMidiPosition) {
                        m.a.a.a.a.d message = event.a;
                        if (message instanceof m.a.a.a.a.b) {
                           if (!toRun.readTempoMessage((m.a.a.a.a.b)message)) {
                              m.a.a.a.a.e receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.a(message, 0L);
                              }
                           }
                        } else if (message instanceof m.a.a.a.a.g) {
                           m.a.a.a.a.g shortMessage = (m.a.a.a.a.g)message;
                           // Past note on/off events are not replayed
                           if (shortMessage.d() != 144 && shortMessage.d() != 128) {
                              m.a.a.a.a.e receiver = toRun.eventForwarder.getCallback();
                              if (receiver != null) {
                                 receiver.a(new MidiPlayer2.ExtendedShortMessage(shortMessage, trackNum), 0L);
                              }
                           }
                        }
                     } else if (eventTick > oldMidiPosition) {
                        // Remember where this track stops. nextMidiTick becomes the earliest
                        // upcoming event over all tracks.
                        toRun.pendingNotes.put(trackNum, j);
                        nextMidiTick = nextMidiTick != null ? Math.min(nextMidiTick.longValue(), event.b) : event.b;
                        break;
                     }
                  }
               }
            }

            if (nextMidiTick != null) {
               ticksLimit = Math.min(ticksLimit, nextMidiTick);
            }

            // Every clamp value lies after the current tick, so each normal segment advances by at
            // least one tick.
            processedTicks += ticksLimit - toRun.position;
            // Cleared only after a normal advance, so the seek filter applies to the landing tick
            // alone.
            toRun.seeked = false;
            toRun.position = ticksLimit;
         }
      }

      if (toRun.isFinished()) {
         toRun.pause();
      }

   }
 }

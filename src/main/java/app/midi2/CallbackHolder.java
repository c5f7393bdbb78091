/*
 * Holds a Receiver only through a weak reference, so the holder does not keep it reachable;
 * getCallback returns null when none was set or it was collected.
 */
package app.midi2;

import java.lang.ref.WeakReference;

import javax.sound.midi.Receiver;

public final class CallbackHolder {
    public WeakReference<Receiver> callback;
    
    public final Receiver getCallback() {
         WeakReference<Receiver> weakReference = callback;
         return weakReference != null ? weakReference.get() : null;
      }
    
    public final void setCallback(Receiver receiver) {
         callback = receiver != null ? new WeakReference<>(receiver) : null;
      }
}

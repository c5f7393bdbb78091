package app.midi2;

import java.lang.ref.WeakReference;

public final class CallbackHolder {
    /**
     * Held weakly so this holder never keeps the receiver alive. Once it is collected, getCallback
     * returns null.
     */
    public WeakReference<m.a.a.a.a.e> callback;
    
    public final m.a.a.a.a.e getCallback() {
         WeakReference<m.a.a.a.a.e> weakReference = callback;
         return weakReference != null ? weakReference.get() : null;
      }
    
    public final void setCallback(m.a.a.a.a.e receiver) {
         callback = receiver != null ? new WeakReference<>(receiver) : null;
      }
}

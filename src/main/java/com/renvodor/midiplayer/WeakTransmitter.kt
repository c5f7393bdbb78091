/*
 * Holds its receiver only weakly, so getReceiver returns null once that receiver is garbage
 * collected or if none was set.
 */
package com.renvodor.midiplayer

import jp.kshoji.javax.sound.midi.Receiver
import jp.kshoji.javax.sound.midi.Transmitter
import java.lang.ref.WeakReference

public class WeakTransmitter : Transmitter {
    private var destination: WeakReference<Receiver>? = null

    override fun getReceiver(): Receiver? {
        return destination?.get()
    }

    override fun setReceiver(r: Receiver?) {
        destination = r?.let { WeakReference(it) }
    }

    override fun close() {
    }
}

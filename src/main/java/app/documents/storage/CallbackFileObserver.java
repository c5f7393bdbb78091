/*
 * Forwards every event from the watched files to a Kotlin function taking the event mask and path,
 * so callers can react without subclassing FileObserver.
 */
package app.documents.storage;

import android.os.FileObserver;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Adds a callback to FileObserver
 */
public final class CallbackFileObserver extends FileObserver {

    public final Function2<Integer, String, Unit> listener;

    public CallbackFileObserver(Function2<? super Integer, ? super String, Unit> listener, List<? extends File> files, int mask) {
        // The unchecked cast only changes the generic type; the caller's list object itself is
        // passed on.
        super((List<File>) files, mask);
        this.listener = (Function2<Integer, String, Unit>) listener;
    }

    @Override
    public void onEvent(int event, String path) {
        // Runs on whatever thread FileObserver delivers events on, so the listener must not assume
        // the main thread.
        listener.invoke(event, path);
    }
}

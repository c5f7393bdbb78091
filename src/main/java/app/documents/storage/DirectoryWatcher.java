/*
 * Keeps two FileObservers with the same event mask in step: the outer one watches directory, and
 * an inner one built in the constructor watches subdirectory, since a FileObserver does not see
 * events in nested directories. startWatching and stopWatching act on both. Paths from directory
 * are passed through as FileObserver gives them, while paths from subdirectory are made absolute,
 * so the callback can tell the two sources apart.
 */
package app.documents.storage;

import android.os.FileObserver;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

// Watches a directory and a subdirectory and reports the events of both to one callback
public final class DirectoryWatcher extends FileObserver {
    public DirectoryWatcher(final File subdirectory, File directory, Function2<? super Integer, ? super String, Unit> onEvent) {
        super(directory.getAbsolutePath(), MODIFY | CREATE | DELETE | DELETE_SELF);
        this.subdirectory = subdirectory;
        this.directory = directory;
        this.onEvent = (Function2<Integer, String, Unit>) onEvent;

        subdirectoryObserver = new FileObserver(subdirectory.getAbsolutePath(), MODIFY | CREATE | DELETE | DELETE_SELF) {
            @Override
            public void onEvent(int event, String path) {
                DirectoryWatcher.this.onEvent.invoke(
                    event,
                    path == null ? null : new File(subdirectory, path).getAbsolutePath()
                );
            }
        };
    }

    public final File subdirectory;
    public final File directory;
    public final Function2<Integer, String, Unit> onEvent;
    public final FileObserver subdirectoryObserver;

    @Override
    public void onEvent(int event, String path) {
        onEvent.invoke(event, path);
    }

    @Override
    public void startWatching() {
        super.startWatching();
        // Both observers start together, so events from either directory reach the callback only
        // after this call.
        subdirectoryObserver.startWatching();
    }

    @Override
    public void stopWatching() {
        super.stopWatching();
        // Stopping both keeps the inner observer from sending events after the watcher is stopped.
        subdirectoryObserver.stopWatching();
    }
}

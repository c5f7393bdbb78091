package app.gesture;

import java.io.File;

import n.m_2;
import n.o.d;

public final class FileSaver {
    // Always throws a NullPointerException.
    public final Object save(File file, d<? super m_2> continuation) {
        throw null;
    }
}

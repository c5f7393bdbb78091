package app.gesture

import java.io.File

class FileSaver {
    // Always throws a NullPointerException.
    suspend fun save(file: File): Unit = throw NullPointerException()
}

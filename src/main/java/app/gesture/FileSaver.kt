package app.gesture

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** Saves what the app has logged (the device log of its own process, as logcat prints it) into a zip file. */
class FileSaver {
    suspend fun save(file: File): Unit = withContext(Dispatchers.IO) {
        val logcat = ProcessBuilder("logcat", "-d").redirectErrorStream(true).start()
        ZipOutputStream(file.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("logcat.txt"))
            logcat.inputStream.use { it.copyTo(zip) }
            zip.closeEntry()
        }
        logcat.waitFor()
    }
}

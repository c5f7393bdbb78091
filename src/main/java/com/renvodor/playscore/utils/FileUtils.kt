package com.renvodor.playscore.utils

import android.util.Log
import com.commonsware.cwac.security.ZipUtils
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileUtils {
    private val TAG = FileUtils::class.simpleName
    private const val BUFFER = 4096

    /**
     * Reads the bytes from the inputStream and copies them to the outputFile.
     * Flushes output. Closes both InputStream and OutputStream and bubbles up
     * any Exceptions thrown.
     *
     * @param inputStream stream we read bytes from
     * @param outputFile file we write bytes to
     * @throws java.io.IOException on copy failures
     */
    fun copyStreamToFile(inputStream: InputStream, outputFile: File) {
        // The outer use closes the input even if opening outputFile throws; the inner use closes
        // the output before the input.
        inputStream.use { input ->
            outputFile.outputStream().use { output ->
                val buffer = ByteArray(BUFFER) // use 4K buffer
                while (true) {
                    val byteCount = input.read(buffer)
                    // read returns -1 only at end of stream, and only the byteCount bytes actually
                    // read are written, so a short final read adds no stale buffer bytes.
                    if (byteCount < 0) break
                    output.write(buffer, 0, byteCount)
                }
                output.flush()
            }
        }
    }

    /**
     * Reads the bytes from an InputStream and returns them as a ByteArray.
     * Closes the InputStream and bubbles up any Exceptions thrown.
     *
     * @param inputStream stream we read bytes from
     * @return ByteArray
     * @throws java.io.IOException on read failures
     */
    fun readStreamIntoMemory(inputStream: InputStream): ByteArray {
        return inputStream.use { it.readBytes() }
    }

    /**
     * Unzips a file to a directory and bubbles up any exceptions that occur.
     *
     * @param zipFile A valid zip file.
     * @param directory A directory to unzip contents to.
     * @throws IOException on failure
     */
    suspend fun unzipFile(zipFile: File, directory: File) {
        Log.i(TAG, "Unzipping file: $zipFile to $directory")

        // Unzipping blocks on disk I/O, so it runs on the IO dispatcher and callers may suspend
        // from the main thread.
        withContext(Dispatchers.IO) {
            try {
                ZipUtils.unzip(zipFile, directory)
            } catch (ioe: IOException) {
                Log.e(TAG, "The destination directory $directory was non-empty", ioe)
                throw ioe
            } catch (unzipException: ZipUtils.UnzipException) {
                Log.e(TAG, "Unexpected exception while unzipping", unzipException)
                // Wrapping UnzipException keeps IOException the only exception type callers need
                // to handle.
                throw IOException("Zip failed", unzipException)
            }
        }
    }

    /**
     * Creates a zip file at the specified path with the specified files.
     *
     * @param outputFile A valid zip file.
     * @param filesToInclude Pairs where the key is the file to add and the
     *     value is the path to use for the file in the zip.
     */
    suspend fun createZipFile(outputFile: File, filesToInclude: Map<File, String>) {
        withContext(Dispatchers.IO) {
            // Closing zout through use writes the zip's central directory, so the archive is
            // complete only once this block exits.
            ZipOutputStream(BufferedOutputStream(outputFile.outputStream())).use { zout ->
                for ((fileToInclude, pathInZip) in filesToInclude.entries) {
                    Log.v(TAG, "createZipFile(): adding file $fileToInclude to $pathInZip")
                    FileInputStream(fileToInclude).buffered(BUFFER).use { fi ->
                        val resultEntryInZip = ZipEntry(pathInZip)
                        // Each entry is opened before its bytes are written; the next putNextEntry
                        // closes the previous entry.
                        zout.putNextEntry(resultEntryInZip)
                        val buffer = ByteArray(BUFFER)
                        while (true) {
                            val byteCount = fi.read(buffer)
                            if (byteCount < 0) break
                            zout.write(buffer, 0, byteCount)
                        }
                        zout.flush()
                    }
                }
            }
        }
    }

    /**
     * Keeps only ASCII letters, digits, dot, hyphen and space, then trims, e.g. " a/b:c.pdf "
     * becomes "abc.pdf".
     */
    fun String.sanitize() = this.replace(Regex("[^a-zA-Z0-9.\\- ]"), "").trim()

    /**
     * Returns the size of a directory or file (if called upon a file) in bytes.
     */
    val File.size: Double
        get() {
            var length = 0.0
            val file = this
            // A path that does not exist counts as 0 bytes.
            if (file.exists()) {
                if (file.isDirectory) {
                    // listFiles returns null for an unreadable directory, which then counts as 0.
                    file.listFiles()?.forEach { length += it.size } // recursive count fragments sizes
                } else {
                    length += file.length()
                }
            }

            return length
        }

    /**
     * Returns the size of a directory or file (if called upon a file) in
     * kilobytes.
     */
    val File.sizeInKb: Double
        get() = bToKb(size)

    /**
     * Returns the size of a directory or file (if called upon a file) in
     * megabytes.
     */
    val File.sizeInMb: Double
        get() = bToMb(size)

    /**
     * Returns the size of a directory or file (if called upon a file) in
     * gigabytes.
     */
    val File.sizeInGb: Double
        get() = bToGb(size)

    /**
     * Returns the size of a directory or file (if called upon a file) in
     * terabytes.
     */
    val File.sizeInTb: Double
        get() = bToTb(size)

    /**
     * Each step divides by a further 1024, e.g. 1048576.0 bytes gives 1.0 MB.
     */
    fun bToMb(bytes: Double) : Double = bToKb(bytes) / (1 shl 10)
    fun bToGb(bytes: Double) : Double = bToMb(bytes) / (1 shl 10)
    fun bToTb(bytes: Double) : Double = bToGb(bytes) / (1 shl 10)
    /**
     * 1 shl 10 is 1024, so 2048.0 bytes gives 2.0 KB.
     */
    fun bToKb(bytes: Double) : Double = bytes / (1 shl 10)
}

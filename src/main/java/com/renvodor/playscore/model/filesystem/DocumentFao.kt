/*
 * Resolves the app's private document, export and temporary folders, creating each one when it is
 * asked for, and builds DocumentDirectory snapshots of a single document folder.
 * getSnapshotFromDirectory reads the folder size, maps each page file in the pages subfolder by
 * name to its modification date, and pairs each fixed output file with its date, or with null when
 * the file is absent. DocumentDirectoryLiveData posts a first snapshot from a background
 * coroutine. While it has active observers, it posts a fresh snapshot whenever a FileObserver
 * reports a content change in the document folder or its pages folder.
 */
package com.renvodor.playscore.model.filesystem

import android.content.Context
import android.os.Build
import android.os.FileObserver
import android.util.Log
import androidx.lifecycle.LiveData
import com.renvodor.playscore.utils.FileUtils
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Gives access to the document, export and temporary directories of the app.
 */
class DocumentFao(
    val context: Context
) {

    fun getDocumentsDirectory(): File {
        return DOCUMENTS_DIRECTORY(context)
    }

    /**
     * Creates the document folder if it is missing, since mkdir on an existing folder just returns
     * false. It then builds the snapshot on the calling thread, so the call does disk reads.
     */
    fun getDocumentDirectory(documentId: String): DocumentDirectory {
        return getSnapshotFromDirectory(
            File(DOCUMENTS_DIRECTORY(context), documentId).apply { mkdir() }
        )
    }

    fun getDocumentDirectoryLive(documentId: String): LiveData<DocumentDirectory> {
        return DocumentDirectoryLiveData(context, documentId)
    }

    fun getExportsDirectory(): File {
        return EXPORTS_DIRECTORY(context)
    }

    fun getExportFile(filename: String): File {
        return File(getExportsDirectory(), filename)
    }

    fun getTemporariesDirectory(): File {
        return TEMPORARIES_DIRECTORY(context)
    }

    /**
     * Only a unique path under temp is returned and nothing is created on disk, unlike
     * getTemporaryDirectory, which creates the folder.
     */
    fun getTemporaryFile(): File {
        return File(getTemporariesDirectory(), UUID.randomUUID().toString())
    }

    fun getTemporaryDirectory(): File {
        return File(getTemporariesDirectory(), UUID.randomUUID().toString()).apply { mkdir() }
    }

    data class FileWithModificationDate(val file: File, val modificationDate: Long)

    class DocumentDirectoryLiveData(context: Context, documentId: String) :
        LiveData<DocumentDirectory>() {
        /**
         * Both folders are made at construction, before the observer below is built, so the
         * observer is given existing paths to watch.
         */
        private val documentDir = File(DOCUMENTS_DIRECTORY(context), documentId).apply { mkdir() }
        private val pagesDir = File(documentDir, PAGES_SUBDIR_NAME).apply { mkdir() }

        init {
            // The first snapshot is built on the IO dispatcher and handed over with postValue.
            // Observers therefore get a value only after this background read finishes.
            GlobalScope.launch(Dispatchers.IO) {
                postValue(getSnapshotFromDirectory(documentDir))
            }
        }

        private val fileObserver =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) object : FileObserver(
                listOf(documentDir, pagesDir),
                CHANGE_EVENTS
            ) {
                // Every event rebuilds the whole snapshot, whatever the event type or path.
                // postValue is used because FileObserver delivers events on its own thread, not
                // the main thread.
                override fun onEvent(event: Int, path: String?) {
                    postValue(getSnapshotFromDirectory(documentDir))
                }
            } else {
                // Before Q a FileObserver watches a single path, so the pages directory gets its own
                class LegacyFileObserver : FileObserver(documentDir.absolutePath, CHANGE_EVENTS) {
                    val pagesFileObserver =
                        object : FileObserver(pagesDir.absolutePath, CHANGE_EVENTS) {
                            override fun onEvent(event: Int, path: String?) {
                                // Pages events are forwarded to the outer observer, so a change in
                                // either folder leads to the same snapshot repost.
                                this@LegacyFileObserver.onEvent(event, path)
                            }
                        }

                    override fun onEvent(event: Int, path: String?) {
                        postValue(getSnapshotFromDirectory(documentDir))
                    }

                    /**
                     * Starting or stopping the outer observer also starts or stops the pages
                     * observer, so the two always watch together.
                     */
                    override fun startWatching() {
                        super.startWatching()
                        pagesFileObserver.startWatching()
                    }

                    override fun stopWatching() {
                        super.stopWatching()
                        pagesFileObserver.stopWatching()
                    }
                }
                LegacyFileObserver()
            }

        /**
         * Watching happens only while the LiveData has active observers. No snapshot is posted
         * here, so a change made while it was inactive shows up only after the next change event.
         */
        override fun onActive() {
            Log.v(TAG, "Start watching directory for changes: $documentDir")
            fileObserver.startWatching()
        }

        override fun onInactive() {
            fileObserver.stopWatching()
        }
    }

    companion object {
        private val TAG = DocumentFao::class.simpleName
        private const val DOCUMENTS_DIR_NAME = "documents"
        private const val PDF_FILENAME = "doc.pdf"
        private const val MUSICXML_FILENAME = "doc.xml"
        private const val MIDI_FILENAME = "doc.mid"
        private const val SINGLE_PAGE_MIDI_FILENAME = "doc_single.mid"
        private const val PAGES_SUBDIR_NAME = "pages"
        private const val EXPORTS_DIR_NAME = "export"
        private const val TEMPORARIES_DIR_NAME = "temp"

        // Only events that change directory contents; opens and reads made while building a
        // snapshot are not included.
        private val CHANGE_EVENTS = FileObserver.CREATE or FileObserver.DELETE or
            FileObserver.MOVED_FROM or FileObserver.MOVED_TO or FileObserver.CLOSE_WRITE

        /**
         * Documents live under filesDir, while exports and temporaries live under cacheDir. Each
         * lambda creates its folder on every call.
         */
        private val DOCUMENTS_DIRECTORY: (Context) -> File = { context ->
            File(context.filesDir, DOCUMENTS_DIR_NAME).apply { mkdir() }
        }

        val EXPORTS_DIRECTORY: (Context) -> File = { context ->
            File(context.cacheDir, EXPORTS_DIR_NAME).apply { mkdir() }
        }

        private val TEMPORARIES_DIRECTORY: (Context) -> File = { context ->
            File(context.cacheDir, TEMPORARIES_DIR_NAME).apply { mkdir() }
        }

        /**
         * Returns null for a missing file, so a snapshot can tell an output that has not been
         * written yet from one that exists.
         */
        fun File.toFileWithModificationDate(): FileWithModificationDate? =
            if (exists()) FileWithModificationDate(
                this,
                lastModified()
            ) else null

        /**
         * A page named 1.png maps to "1.png" paired with that file and its lastModified value.
         * mapNotNull drops a page that is gone by the time of the exists check. Each output file
         * is passed twice: its path always, and its dated entry only when it exists.
         */
        fun getSnapshotFromDirectory(documentDir: File) =
            File(documentDir, PAGES_SUBDIR_NAME).apply { mkdir() }.let { pagesDir ->
                DocumentDirectory(
                    documentDir,
                    FileUtils.getSizeInMb(documentDir),
                    pagesDir,
                    pagesDir
                        .listFiles()!!.mapNotNull { pageFile ->
                            pageFile.toFileWithModificationDate()
                                ?.let { pageFileWithModificationDate ->
                                    pageFile.name to pageFileWithModificationDate
                                }
                        }
                        .toMap(),
                    File(documentDir, PDF_FILENAME),
                    File(documentDir, PDF_FILENAME).toFileWithModificationDate(),
                    File(documentDir, MUSICXML_FILENAME),
                    File(documentDir, MUSICXML_FILENAME).toFileWithModificationDate(),
                    File(documentDir, MIDI_FILENAME),
                    File(documentDir, MIDI_FILENAME).toFileWithModificationDate(),
                    File(documentDir, SINGLE_PAGE_MIDI_FILENAME),
                    File(documentDir, SINGLE_PAGE_MIDI_FILENAME).toFileWithModificationDate()
                )
            }
    }
}

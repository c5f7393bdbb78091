/*
 * Builds DocumentDirectory snapshots from files in app-private storage. Companion helpers resolve
 * the documents, export and temp directories, creating each one on every call. createDocument
 * records the directory size in megabytes and the page files keyed by name without extension. It
 * also records the fixed PDF, MusicXML, MIDI and single-page MIDI paths, each with a stamp only
 * when that file exists. Instance members resolve per-document, export and temp paths against the
 * application context.
 */
package app.documents.storage

import android.app.Application
import android.content.Context
import app.gesture.FileUtils
import kotlinx.coroutines.flow.Flow
import java.io.File
import java.util.UUID

class DocumentStorage(val application: Application) {
    companion object {
        /**
         * A missing file yields null, so an absent output shows up as a null stamp in the
         * snapshot.
         */
        private fun getFileStamp(file: File): FileWithModificationDate? {
            return if (file.exists()) {
                FileWithModificationDate(file, file.lastModified())
            } else null
        }

        fun createDocument(directory: File): DocumentDirectory {
            val pagesDirectory = File(directory, "pages").apply { mkdir() }
            // The size covers the whole directory, pages included, before conversion to megabytes.
            val fileSize = FileUtils.bytesToMegabytes(FileUtils.directorySize(directory))

            // listFiles can return null, which orEmpty turns into an empty map. Pages sharing a
            // base name collapse to one key, and toMap keeps the last one listed; for example,
            // 1.png and 1.jpg both map to key "1".
            val pageFiles = pagesDirectory.listFiles().orEmpty().mapNotNull { page ->
                getFileStamp(page)?.let { stamp ->
                    page.nameWithoutExtension to stamp
                }
            }.toMap()

            val pdfFileLocation = File(directory, "doc.pdf")
            val musicXmlFileLocation = File(directory, "doc.xml")
            val midiFileLocation = File(directory, "doc.mid")
            val singlePageMidiFileLocation = File(directory, "doc_single.mid")

            return DocumentDirectory(
                directory,
                fileSize,
                pagesDirectory,
                pageFiles,
                pdfFileLocation,
                getFileStamp(pdfFileLocation),
                musicXmlFileLocation,
                getFileStamp(musicXmlFileLocation),
                midiFileLocation,
                getFileStamp(midiFileLocation),
                singlePageMidiFileLocation,
                getFileStamp(singlePageMidiFileLocation)
            )
        }

        /**
         * mkdir creates only the last path level and runs on every call, so the directory exists
         * after any lookup.
         */
        val DOCUMENTS_DIR: (Context) -> File = { context ->
            File(context.filesDir, "documents").apply { mkdir() }
        }
        val EXPORT_DIR: (Context) -> File = { context ->
            File(context.cacheDir, "export").apply { mkdir() }
        }
        val TEMP_DIR: (Context) -> File = { context ->
            File(context.cacheDir, "temp").apply { mkdir() }
        }
    }

    data class FileWithModificationDate(
        val file: File,
        val modificationDate: Long
    )

    // One shared directory flow per open document, filled by DocumentRepository.observeDocument.
    val directoryFlows: MutableMap<String, Flow<DocumentDirectory>> =
        linkedMapOf()

    /**
     * Ensures the per-document directory exists before taking the snapshot, since createDocument
     * only creates the pages subdirectory.
     */
    fun openDocument(documentId: String): DocumentDirectory {
        val file = File(DOCUMENTS_DIR(application), documentId).apply { mkdir() }
        val doc = createDocument(file)
        return doc
    }

    fun getExportFile(filename: String): File = File(EXPORT_DIR(application), filename)

    val tempDirectory: File get() = TEMP_DIR(application)

    /**
     * Only a random UUID path is returned; no file is created on disk.
     */
    fun newTempFile(): File = File(tempDirectory, UUID.randomUUID().toString())
}

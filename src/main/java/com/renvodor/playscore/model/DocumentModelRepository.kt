/*
 * Keeps a score document's pieces in step: the configuration and processing results in the
 * database, the document's files through documentFao, and journaling lists and an import counter
 * in appPreferences. Imports write files under a fresh UUID, insert the configuration, read the
 * document back as a DocumentModel and hand it to DocumentProcessor. Edits to the configuration go
 * through updateDocumentConfig, which wipes generated files and stored results and restarts
 * processing when the processor reports that the change needs it. Live processing progress is held
 * in memory in documentProcessingProgress and merged into every DocumentModel built here. Page
 * edits first cancel the running task and wait for it, and only then change the configuration.
 */
package com.renvodor.playscore.model

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.paging.Config
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.renvodor.playscore.R
import com.renvodor.playscore.model.database.AppDatabase
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.database.DocumentConfigWithProcessResults
import com.renvodor.playscore.model.database.DocumentDao
import com.renvodor.playscore.model.database.DocumentQuarantineInfo
import com.renvodor.playscore.model.database.FullDocumentProcessResults
import com.renvodor.playscore.model.database.SinglePageDocumentProcessResults
import com.renvodor.playscore.model.filesystem.DocumentDirectory
import com.renvodor.playscore.model.filesystem.DocumentFao
import com.renvodor.playscore.model.json.DocumentJson
import com.renvodor.playscore.model.json.MoshiInstance
import com.renvodor.playscore.model.preferences.AppPreferences
import com.renvodor.playscore.utils.FileUtils
import com.renvodor.playscore.utils.ImageUtils
import com.renvodor.playscore.work.DocumentProcessor
import com.shockwave.pdfium.PdfPasswordException
import com.squareup.moshi.JsonDataException
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This is the "Model" in MVVM, but it involves more files than
 * you'd expect because:
 * - Data on documents is stored across several locations:
 *     - The Song: On disk as a set of files
 *     - The Song's metadata: In a database for fast querying
 *     - Various app-wide settings: In flags that are serialized to storage
 * - Complex, long-running processes on those files are handled
 *   elsewhere and are reported on by this class
 */
class DocumentModelRepository(
    internal val app: Application,
    private val appPreferences: AppPreferences,
) {
    companion object {
        private val TAG = DocumentModelRepository::class.simpleName
        /**
         * Caps how many leading PDF pages become document pages on import: a 25-page PDF gets
         * pages 1 to 10, and a 4-page PDF gets all 4.
         */
        private const val DEFAULT_PDF_PAGES_SELECTED = 10
        /**
         * Entry name of the metadata JSON inside an exported archive; on import, any file with a
         * .json extension is taken instead, whatever its name.
         */
        private const val ZIP_JSON_FILENAME = "doc.json"

        // Paging configuration for the document list
        private val config = Config(pageSize = 30, enablePlaceholders = true, maxSize = 100)
    }

    /**
     * Chooses which DAO ordering getDocumentsByFilterAndSortOptions uses, in both the filtered and
     * the unfiltered case.
     */
    sealed class SortOption {
        object RECENT: SortOption()
        object COMPOSER: SortOption()
        object TITLE: SortOption()
    }

    /**
     * An empty filter selects the unfiltered queries; any other text is wrapped in % on both sides
     * before it reaches the DAO.
     */
    data class FilterOption(val filter: String)

    /**
     * Progress of a task made of several cycles: cycle is the current cycle counted from 0, and
     * percent is the progress within that cycle.
     */
    data class Progress(val cycle: Int, val percent: Int, val totalCycles: Int) {
        companion object {
            fun new(totalCycles: Int) = Progress(0, 0, totalCycles)
            /**
             * Last cycle at 100 percent, so totalProgress works out to exactly 100.
             */
            fun finished(totalCycles: Int) = Progress(totalCycles - 1, 100, totalCycles)
        }
        /**
         * Computed once at construction, and left out of data-class equality because it is not a
         * constructor parameter. Example: cycle 1 of 3 at 50 percent gives (100 + 50) / 3 = 50;
         * new(3) gives 0.
         */
        val totalProgress = (cycle.toFloat() * 100 + percent) / totalCycles
    }

    private val documentDao: DocumentDao = AppDatabase.getInstanceOrCreate(app).documentDao()
    internal val documentFao = DocumentFao(app)
    /**
     * SupervisorJob keeps one failed cleanup job from cancelling the others. No dispatcher is
     * given, so launches here run on Dispatchers.Default, independent of the caller's lifetime.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob())

    /**
     * Maps document id to Progress. It starts as an empty map, so the value!! reads below always
     * find a map. It is replaced with a new map on every change, so observers see each update.
     */
    internal val documentProcessingProgress = MutableLiveData<Map<String, Progress>>(mapOf())

    suspend fun addSamples() {
        Log.v(TAG, "addSamples()")
        // The sample import runs on the IO dispatcher.
        return withContext(Dispatchers.IO) { addSamplesTask(this@DocumentModelRepository) }
    }

    /**
     * Returns false when the document is missing or the DAO refuses the update. Returns true both
     * when no processing is needed and when processing has been started.
     */
    suspend fun updateDocumentConfig(documentId: String, features: Set<FeatureModel>, mutation: (DocumentConfig) -> DocumentConfig): Boolean {
        // The DAO applies the mutation and hands back the configuration from before and after, or
        // null.
        val oldAndNewDocument = documentDao.updateDocument(documentId) {
            return@updateDocument mutation.invoke(it)
        }
        if (oldAndNewDocument == null) {
            Log.w(TAG, "Failed to update document $documentId: didn't exist or was not writeable.")
            return false
        }
        val (documentBefore, documentAfter) = oldAndNewDocument
        // A null result means the before and after configurations differ in no way that affects
        // processing.
        val requiresProcessing = DocumentProcessor.compareDocumentsForRequiringProcessing(documentBefore, documentAfter)
        if (requiresProcessing == null) { return true } // we don't care about any remaining differences

        // If something changed then we need to process it:
        deleteGeneratedFiles(documentId)
        // Deleting generated files and clearing stored results together keeps outputs from the old
        // configuration from surviving next to the new one.
        documentDao.clearDocumentProcessingResults(documentId)
        // Read back after the change, so the model given to the processor carries the new
        // configuration and the cleared results.
        val document = getDocumentSuspend(documentId)
        if (document == null) {
            Log.e(TAG, "Failed to start processing on $documentId: didn't exist.")
            return false
        }

        // An added JPEG page also gets single-page processing, and full-document processing is
        // started after it either way.
        if (requiresProcessing.singleJpegPageAdded != null) {
            DocumentProcessor.processSinglePage(app, document, features, requiresProcessing.singleJpegPageAdded)
        }
        DocumentProcessor.processDocument(app, document, features)
        return true
    }

    suspend fun updateSinglePageDocumentProcessResults(results: SinglePageDocumentProcessResults) {
        documentDao.updateSinglePageDocumentProcessResults(results)
    }

    suspend fun updateFullDocumentProcessResults(results: FullDocumentProcessResults) {
        documentDao.updateFullDocumentProcessResults(results)
    }

    suspend fun updateDocumentQuarantineInfo(info: DocumentQuarantineInfo) {
        documentDao.updateDocumentQuarantineInfo(info)
    }

    /**
     * Does the same reset as updateDocumentConfig, but always. It passes on the caller's model as
     * is, without reading the document back first.
     */
    suspend fun processDocument(documentModel: DocumentModel, features: Set<FeatureModel>) {
        deleteGeneratedFiles(documentModel.id)
        documentDao.clearDocumentProcessingResults(documentModel.id)
        DocumentProcessor.processDocument(app, documentModel, features)
    }

    /**
     * Only asks the task to stop and does not wait for it; deletePage and addJpgPageToDocument use
     * cancelTaskAndJoin instead.
     */
    fun cancelProcessing(documentId: String) {
        DocumentProcessor.cancelTask(documentId)
    }

    /**
     * A null progress removes the document's entry, and anything else adds or replaces it. Because
     * the map is written through the LiveData value setter, this must run on the main thread.
     */
    fun updateDocumentProcessingProgress(documentId: String, progress: Progress?) {
        documentProcessingProgress.value!!.toMutableMap().also { map ->
            @Suppress("IfThenToElvis")
            if (progress != null) { map[documentId] = progress } else { map.remove(documentId) }
            documentProcessingProgress.value = map
        }
    }

    /**************************
     * Document retrieval from the database:
     * - - - - - - - - - - - -
     */
    fun getDocumentsByFilterAndSortOptions(filterOption: FilterOption, sortOption: SortOption): LiveData<PagedList<DocumentModel>> {
        // An empty filter string selects the unfiltered queries; otherwise each sort option has a
        // matching filtered query.
        val pagedList = if (filterOption.filter == "") {
            when (sortOption) {
                SortOption.RECENT ->
                    documentDao.getAllDocumentsByLastModified()
                SortOption.COMPOSER ->
                    documentDao.getAllDocumentsByComposer()
                SortOption.TITLE ->
                    documentDao.getAllDocumentsByTitle()
            }
        } else {
            when (sortOption) {
                SortOption.RECENT ->
                    documentDao.getAllDocumentsByLastModifiedWithFilter("%${filterOption.filter}%")
                SortOption.COMPOSER ->
                    documentDao.getAllDocumentsByComposerWithFilter("%${filterOption.filter}%")
                SortOption.TITLE ->
                    documentDao.getAllDocumentsByTitleWithFilter("%${filterOption.filter}%")
            }
        }

        // I'm not entirely sure how this works, but in order to get all PagedList.Items to update
        // their `progress` field whenever `documentProcessingProgress` changes, they need to switchMap:
        return documentProcessingProgress.switchMap { progress ->
            return@switchMap pagedList.map { document ->
                val thisProgress = progress.get(document.document.config.id)
                // Each progress change rebuilds the paged LiveData through toLiveData(config), so
                // every list item is mapped again with the new map. Progress is looked up by the
                // configuration id, and the directory comes from documentFao.
                return@map DocumentModel(
                    document = document.document,
                    progress = thisProgress,
                    directory = documentFao.getDocumentDirectory(document.id),
                )
            }.toLiveData(config)
        }
    }

    /**
     * Recomputed whenever the DAO's id list emits. Example: three ids whose directories report
     * file sizes of 1.5, 2.0 and 0.5 give count 3 and filesize 4.0.
     */
    fun getDocumentCountAndFileSizeByFilterOptions(filterOption: FilterOption): LiveData<DocumentCountAndFileSize> {
        val docIds =  if (filterOption.filter == "") {
            documentDao.getDocumentIds()
        } else {
            documentDao.getDocumentIdsWithFilter("%${filterOption.filter}%")
        }
        return docIds.map { docs ->
            return@map DocumentCountAndFileSize(
                count = docs.size,
                filesize = docs.map { documentFao.getDocumentDirectory(it).fileSize }.sum()
            )
        }
    }

    data class DocumentCountAndFileSize(
        val count: Int,
        val filesize: Double
    )

    /**
     * Returns the DAO's count of documents, without any filter.
     */
    suspend fun getDocumentsCount(): Int {
        return documentDao.getDocumentsCount()
    }

    /**
     * Layers four sources: configuration, stored results, in-memory progress and the live
     * directory. A missing configuration or missing results emits null. Each layer is rebuilt when
     * the one above it emits, so a progress change for any document also rebuilds this document's
     * directory LiveData.
     */
    fun getDocument(documentId: String): LiveData<DocumentModel?> {
        // Document metadata, coming from the database:
        return documentDao.getDocument(documentId).switchMap { document ->
            if (document == null) {
                return@switchMap MutableLiveData(null)
            }
            // Document processing results, coming from both memory and disk:
            documentDao.getDocumentProcessResults(documentId).switchMap { results ->
                if (results == null) {
                    return@switchMap MutableLiveData(null)
                }
                val documentWithProcessResults =
                    DocumentConfigWithProcessResults(document, results.results)
                documentProcessingProgress.switchMap { progress ->
                    getDocumentDirectoryLive(documentId).map { directory ->
                        DocumentModel(
                            document = documentWithProcessResults,
                            progress = progress[documentId],
                            directory = directory,
                        )
                    }
                }
            }
        }
    }
    /**
     * Returns null when the DAO has no row for the id. The configuration and results come from one
     * DAO call. Progress is read on Main because it is a LiveData value, and the directory is read
     * on IO.
     */
    suspend fun getDocumentSuspend(documentId: String): DocumentModel? {
        // Document metadata, coming from the database:
        return documentDao.getDocumentWithProcessResultsSuspend(documentId)?.let { document ->
            val progress = withContext(Dispatchers.Main) { documentProcessingProgress.value!! }
            val directory = withContext(Dispatchers.IO) { getDocumentDirectory(documentId) }
            return@let DocumentModel(
                document = document,
                progress = progress[document.config.id],
                directory = directory,
            )
        }
    }

    /**
     * Removes only the three generated outputs: MIDI, MusicXML and single-page MIDI. The PDF and
     * the page images stay, and results from File.delete are ignored.
     */
    internal suspend fun deleteGeneratedFiles(documentId: String) {
        withContext(Dispatchers.IO) {
            val directory = getDocumentDirectory(documentId)
            if (directory.midiFile != null) {
                val file = directory.midiFile!!.file
                file.delete()
            }
            if (directory.musicXmlFile != null) {
                val file = directory.musicXmlFile!!.file
                file.delete()
            }
            if (directory.singlePageMidiFile != null) {
                val file = directory.singlePageMidiFile!!.file
                file.delete()
            }
        }
    }

    /**************************
     * Journaling/interruption helper tools:
     * - - - - - - - - - - - -
     */
    fun setPageProcessingFlag(documentId: String, pageIndex: Int) {
        // Stores in preferences which page index of the document is being worked on;
        // getPageProcessingFlag returns null when none is recorded for that id.
        appPreferences.pageProcessingList.modify(pageProcessingFlagMutation(documentId, pageIndex))
    }
    fun clearPageProcessingFlag(documentId: String) {
        appPreferences.pageProcessingList.modify(clearPageProcessingFlagMutation(documentId))
    }
    fun getPageProcessingFlag(documentId: String): Int? {
        return appPreferences.pageProcessingList.get()[documentId]
    }
    fun registerDocumentProcessing(documentId: String) {
        // Paired with unregisterDocumentProcessing; the ids left in documentProcessingList are
        // what getOutstandingDocumentsProcessing reports.
        appPreferences.documentProcessingList.modify(registerDocumentProcessingMutation(documentId))
    }
    fun unregisterDocumentProcessing(documentId: String) {
        appPreferences.documentProcessingList.modify(unregisterDocumentProcessingMutation(documentId))
    }
    fun getOutstandingDocumentsProcessing(): Set<String> {
        return appPreferences.documentProcessingList.get()
    }

    /**************************
     * Filesystem and database helper tools:
     * - - - - - - - - - - - -
     */
    private fun getDocumentDirectory(documentId: String): DocumentDirectory {
        return documentFao.getDocumentDirectory(documentId)
    }
    private fun getDocumentDirectoryLive(documentId: String): LiveData<DocumentDirectory> {
        return documentFao.getDocumentDirectoryLive(documentId)
    }
    suspend fun storeDocumentInDatabase(results: DocumentConfigWithProcessResults) {
        // The configuration, both result sets and the quarantine info are passed to the DAO in a
        // single call.
        documentDao.insertDocumentAndResults(
            results.config,
            results.fullResultsInternal,
            results.singlePageResultsInternal,
            results.documentQuarantineInfo,
        )
    }
    suspend fun deleteDocument(documentId: String) {
        Log.i(TAG, "deleteDocument $documentId")
        // Database rows go first. File cleanup is then launched on the repository's own scope, so
        // this returns before the files are gone, and the cleanup is not cancelled along with the
        // caller.
        documentDao.clearDocumentProcessingResults(documentId)
        documentDao.deleteDocumentConfig(documentId)
        coroutineScope.launch { deleteDocumentCleanup(this@DocumentModelRepository, documentId) }
    }

    /**************************
     * Exporting content from this app -
     * i.e. copying it to an external location out our filesystem:
     *   - serializing or copying to an external location
     *   - 'build up' calls that may include auxiliary files:
     *       JSON+audio files, or generating a document
     * - - - - - - - - - - - -
     */

    suspend fun getEmptyExportableMidiFile(documentModel: DocumentModel): File {
        // Only builds the export location and writes nothing; the caller fills the file. The name
        // is "title - composer", or just the title when there is no composer, then sanitized; for
        // example "Etude" by "Anon" gives "Etude - Anon.mid" before sanitizing.
        return withContext(Dispatchers.IO) {
            val exportableMetadataName = documentModel.document.config.metadata.let { metadata ->
                FileUtils.sanitize(if (metadata.composer != null) {
                    "${metadata.workTitle} - ${metadata.composer!!}"
                } else {
                    metadata.workTitle
                })
            }
            val exportable = documentFao.getExportFile("$exportableMetadataName.mid")
            return@withContext exportable
        }
    }

    /**
     * Copies the document's MusicXML to an export file named like the MIDI export, overwriting any
     * earlier copy. Returns null when the document has no MusicXML.
     */
    suspend fun exportMusicXmlFile(documentModel: DocumentModel): File? {
        return withContext(Dispatchers.IO) {
            val exportableMetadataName = documentModel.document.config.metadata.let { metadata ->
                FileUtils.sanitize(if (metadata.composer != null) {
                    "${metadata.workTitle} - ${metadata.composer!!}"
                } else {
                    metadata.workTitle
                })
            }
            val exportable = documentFao.getExportFile("$exportableMetadataName.xml")
            if (documentModel.directory.musicXmlFile != null) {
                documentModel.directory.musicXmlFile!!.file.copyTo(exportable, true)
                return@withContext exportable
            } else {
                return@withContext null
            }
        }
    }

    /**
     * Unlike the other exports, this runs on the caller's dispatcher. Metadata JSON is written to
     * a temporary file, then the archive is built from a map of file to entry name, and the
     * temporary JSON is deleted once the archive exists.
     */
    suspend fun exportDocumentToZip(context: Context, documentModel: DocumentModel): File {
        // First create the json:
        val documentWithResults = DocumentConfigWithProcessResults(
            documentModel.document.config,
            documentModel.document.fullResultsInternal,
            documentModel.document.singlePageResultsInternal,
            documentModel.document.documentQuarantineInfo
        )
        val documentJson = DocumentJson.fromDocument(context, documentWithResults)
        val documentJsonText =
            MoshiInstance.moshi
                .adapter(DocumentJson::class.java)
                .nonNull()
                .toJson(documentJson)
        val documentJsonFile = documentFao.temporaryFile
        FileUtils.copyStreamToFile(documentJsonText.byteInputStream(), documentJsonFile)

        // Create zip file:
        val exportableMetadataName = documentModel.document.config.metadata.let { metadata ->
            FileUtils.sanitize(if (metadata.composer != null) {
                "${metadata.workTitle} - ${metadata.composer!!}"
            } else {
                metadata.workTitle
            })
        }
        val exportable = documentFao.getExportFile("$exportableMetadataName.playscore")

        // Keys are File objects, so each file is added at most once. The JSON goes in under
        // ZIP_JSON_FILENAME, and every other file keeps its own file name as its entry name.
        val zipFiles = mutableMapOf<File, String>()
        zipFiles[documentJsonFile] = ZIP_JSON_FILENAME
        if (documentModel.directory.midiFile != null) {
            zipFiles[documentModel.directory.midiFile!!.file] = documentModel.directory.midiFile!!.file.name
        }
        if (documentModel.directory.musicXmlFile != null) {
            zipFiles[documentModel.directory.musicXmlFile!!.file] = documentModel.directory.musicXmlFile!!.file.name
        }
        if (documentModel.directory.pdfFile != null) {
            zipFiles[documentModel.directory.pdfFile!!.file] = documentModel.directory.pdfFile!!.file.name
        }
        documentModel.directory.pagesFiles.values.forEach { page ->
            zipFiles[page.file] = page.file.name
        }
        FileUtils.createZipFile(exportable, zipFiles)
        documentJsonFile.delete()

        return exportable
    }

    /**
     * Takes a `.playscore` file as a zip archive and attempts to unzip it
     * and creates a new document from its contents.
     *
     * Does not verify that the archive can be deserialised first and so leaves
     * arbitrary leftover files on failure.
     */
    @Throws(FileNotFoundException::class)
    suspend fun importDocumentFromZip(zip: InputStream, features: Set<FeatureModel>, incrementImportedCount: Boolean = true): DocumentModel? {
        Log.v(TAG, "importDocumentFromZip($zip)")

        // Unzip into a temporary directory:
        val zipTempFile = documentFao.temporaryFile
        // The stream is first saved to a temporary file, because unzipping works from a file; that
        // copy is deleted right after extraction.
        FileUtils.copyStreamToFile(zip, zipTempFile)
        val tempUnzipDirectory = documentFao.temporaryDirectory
        FileUtils.unzipFile(zipTempFile, tempUnzipDirectory)
        zipTempFile.delete()  // no longer needed

        // A fresh UUID means imported content never lands in an existing document's directory.
        val documentId = UUID.randomUUID().toString()
        val documentDirectory = getDocumentDirectory(documentId)

        // Gather the files:
        var jsonFile: File? = null
        // Files are sorted by extension. XML, MIDI and PDF go to fixed locations with overwrite
        // on, so if the archive holds two of a kind the one listed last wins. JPEGs keep their
        // names in the pages directory, and only the last .json seen is kept.
        for (file in tempUnzipDirectory.listFiles()!!) {
            when (file.extension) {
                "xml" -> { file.copyTo(documentDirectory.musicXmlFileLocation, true) }
                "mid" -> { file.copyTo(documentDirectory.midiFileLocation, true) }
                "pdf" -> { file.copyTo(documentDirectory.pdfFileLocation, true) }
                "jpg" -> { file.copyTo(File(documentDirectory.pagesDir, file.name), true) }
                "json" -> { jsonFile = file }
                else -> {
                    Log.w(TAG, "Unrecognized file in .playscore document: $file")
                    // TAI: zombie bestiary of unknown files.
                    //      We can either delete them and wait for the user to ask us to re-add a
                    //      processing result or we can keep them around in a corner of the
                    //      filesystem and keeps log of them so they can be recovered if needed.
                }
            }
        }
        if (jsonFile == null) {
            Log.e(TAG, "No JSON file found in zip archive")
            return null
        }

        // Read the JSON file:
        val documentJsonText = FileUtils.readStreamIntoMemory(jsonFile.inputStream()).toString(Charsets.UTF_8)
        // The extracted files are no longer needed once the JSON text is held in memory.
        tempUnzipDirectory.deleteRecursively()
        Log.v(TAG, "Got JSON: ${documentJsonText}")

        // Parse data from the JSON form into our typical internal form:
        var documentWithResults: DocumentConfigWithProcessResults? = null
        // Parsing runs on IO and takes the new id, so the stored configuration belongs to the new
        // directory. Only JsonDataException is caught; it leaves documentWithResults null.
        try {
            documentWithResults = withContext(Dispatchers.IO) {
                zipDocumentResults(documentJsonText, documentId)
            }
        } catch (e: JsonDataException) {
            Log.e(TAG, "PlayScore document JSON was not deserializable", e)
        }

        // Additional logic based on feature support:
        if (documentWithResults != null && (documentWithResults.config.isPdf) && !(features.isFeatureEnabled(FeatureModel.pdf))) {
            Log.i(TAG, "Document was a PDF but PDF feature is not enabled - locking")
            documentWithResults = documentWithResults.copy(
                config = documentWithResults.config.setWriteable(false)
            )
        }
        // Additional logic based on feature support:
        if (documentWithResults != null && (documentWithResults.config.numPages > 1) && !(features.isFeatureEnabled(FeatureModel.multipage))) {
            Log.i(TAG, "Document was multi-page but multi-page feature is not enabled - locking")
            documentWithResults = documentWithResults.copy(
                config = documentWithResults.config.setWriteable(false)
            )
        }

        if (documentWithResults == null) {
            Log.e(TAG, "We couldn't deserialize a document from json: $documentJsonText")
            return null
        }

        // Store into the database:
        this.storeDocumentInDatabase(documentWithResults)
        if (incrementImportedCount) {
            appPreferences.documentsCreatedOrImported.modify { it + 1 }
        }
        // Read back, so the caller gets progress and directory merged in, the same way as for
        // other documents.
        return this.getDocumentSuspend(documentId)
    }

    /**
     * Throws PdfPasswordException from the PDF library when the file is protected. On success it
     * never returns null: it returns a processing-started model or throws IllegalStateException.
     */
    @Throws(PdfPasswordException::class)
    suspend fun importDocumentFromPdf(pdf: InputStream, filename: String?, previewOnly: Boolean, features: Set<FeatureModel>, incrementImportedCount: Boolean = true): DocumentModel? {
        Log.v(TAG, "importDocumentFromPdf($pdf)")
        val documentId = UUID.randomUUID().toString()
        val tempCopyOfPdfFile = withContext(Dispatchers.IO) {
            val documentDirectory = getDocumentDirectory(documentId)

            // The PDF is copied straight into the new document's directory, even though the
            // variable is named as a temporary copy.
            val providedPdfFile = documentDirectory.pdfFileLocation
            FileUtils.copyStreamToFile(pdf, providedPdfFile)
            return@withContext providedPdfFile
        }
        // Title from the PDF metadata, falling back to the file name:
        val documentTitle: String? = ImageUtils.Pdf.create(app, tempCopyOfPdfFile).use {
            // A non-blank title from the PDF metadata is used first. Otherwise the file name
            // without its extension is used, so "scores/Minuet.pdf" gives "Minuet". With neither,
            // the untitled string resource is used further down.
            val metadata = it.pdfiumCore.getDocumentMeta(it.pdfDocument)
            if (!metadata.title.isBlank()) {
                return@use metadata.title
            } else {
                return@use null
            }
        } ?: filename?.let { File(it).nameWithoutExtension }

        // Local holders for what the second PDF pass returns.
        data class PageInfo(
            val pageId: String,
            val sourcePageIndex: Int,
        )
        data class Result(
            val pageCount: Int,
            val pageInfos: List<PageInfo>,
            val selectedPages: List<Int>,
        )

        val importPdfResult = ImageUtils.Pdf.create(app, tempCopyOfPdfFile).use {
            val pageCount = it.pdfiumCore.getPageCount(it.pdfDocument)
            val selectedPages = mutableListOf<Int>()
            /**
             * PDF page indexes start at 0 and document pages at 1. For a 3-page PDF, indexes 0, 1
             * and 2 become source pages 1, 2 and 3, and selectedPages is [1, 2, 3]. A 0-page PDF
             * yields no pages.
             */
            val pageInfos = (0 until DEFAULT_PDF_PAGES_SELECTED.coerceAtMost(pageCount)).map { pdfPageIndex ->
                val documentPageIndex = pdfPageIndex + 1 // document pages are 1-indexed
                selectedPages.add(documentPageIndex)
                return@map PageInfo(
                    sourcePageIndex = documentPageIndex,
                    pageId = DocumentConfig.getPageIdForPdfPage(pdfPageIndex),
                )
            }
            return@use Result(
                pageCount,
                pageInfos,
                selectedPages,
            )
        }

        // Create the document entry:
        val now = Date()
        // Creation, import and last-modified dates all share one timestamp, and the PDF info
        // records the total page count next to the selected pages.
        val documentConfig = DocumentConfig(
            id = documentId,
            previewOnly = previewOnly,
            creationDate = now,
            importDate = now,
            lastModified = now,
            metadata = DocumentConfig.Metadata(
                workTitle = documentTitle ?: app.getString(R.string.untitled),
            ),
            pages = importPdfResult.pageInfos.map { page ->
                DocumentConfig.Page(
                    pageId = page.pageId,
                    sourcePageIndex = page.sourcePageIndex,
                )
            },
            importedFromPdf = DocumentConfig.PdfInfo(
                fileName = tempCopyOfPdfFile.name,
                totalPageCount = importPdfResult.pageCount,
                selectedPages = importPdfResult.selectedPages,
            )
        )
        documentDao.insertDocumentSuspend(documentConfig)
        if (incrementImportedCount) {
            appPreferences.documentsCreatedOrImported.modify { it + 1 }
        }

        // The document is read back once, then once more after 100 ms if it is missing. Still
        // missing means an IllegalStateException, so processing only ever starts on a model that
        // was read back.
        var documentFlow = this.getDocumentSuspend(documentId)

        if (documentFlow == null) {
            Log.w(TAG, "Failed to get recently created document $documentId: didn't exist yet, retrying.")
            delay(100)
            documentFlow = this.getDocumentSuspend(documentId)
            documentFlow ?: throw IllegalStateException("Failed to get recently created document $documentId: didn't exist yet, giving up.")
        }

        DocumentProcessor.processDocument(app, documentFlow, features)

        return documentFlow
    }

    /**
     * Creates a one-page document from a JPEG stored as page-<uuid>.jpg. Unlike PDF import, the
     * title is the literal "Untitled" rather than the string resource. The read-back, retry and
     * processing steps are the same as for PDFs.
     */
    suspend fun importDocumentFromImage(jpg: InputStream, features: Set<FeatureModel>, incrementImportedCount: Boolean = true): DocumentModel? {
        Log.v(TAG, "importDocumentFromJpg($jpg)")
        val documentId = UUID.randomUUID().toString()

        // First, the JPG file:
        val pageId = withContext(Dispatchers.IO) {
            val documentDirectory = getDocumentDirectory(documentId)
            val pageId = "page-${UUID.randomUUID()}"
            val page = File(documentDirectory.pagesDir, "$pageId.jpg")
            FileUtils.copyStreamToFile(jpg, page)
            return@withContext pageId
        }

        // Then the document entry:
        val now = Date()
        val documentConfig = DocumentConfig(
            id = documentId, creationDate = now, importDate = now, lastModified = now,
            metadata = DocumentConfig.Metadata(workTitle = "Untitled"),
            pages = listOf(DocumentConfig.Page(pageId, null, now)),
        )
        documentDao.insertDocumentSuspend(documentConfig)
        if (incrementImportedCount) {
            appPreferences.documentsCreatedOrImported.modify { it + 1 }
        }

        var documentFlow = this.getDocumentSuspend(documentId)

        if (documentFlow == null) {
            Log.w(TAG, "Failed to get recently created document $documentId: didn't exist yet, retrying.")
            delay(100)
            documentFlow = this.getDocumentSuspend(documentId)
            documentFlow ?: throw IllegalStateException("Failed to get recently created document $documentId: didn't exist yet, giving up.")
        }

        DocumentProcessor.processDocument(app, documentFlow, features)

        return documentFlow
    }

    /**
     * Waits for any running task on the document to finish cancelling before the configuration
     * changes. pageRemoved relies on the mutation returning the very same instance when nothing
     * was removed, which is why it compares identity.
     */
    suspend fun deletePage(documentId: String, pageId: String, features: Set<FeatureModel>) {
        DocumentProcessor.cancelTaskAndJoin(documentId)

        var pageRemoved = false
        this.updateDocumentConfig(documentId, features) { config ->
            deletePageMutation(documentId, pageId)(config).also { pageRemoved = it !== config }
        }

        // clean up old files, once the config no longer holds the page
        if (pageRemoved) {
            // Page files are deleted only after the configuration no longer refers to the page,
            // and only when a page was actually removed.
            withContext(Dispatchers.IO) { deletePageFiles(this@DocumentModelRepository, documentId, pageId) }
        }
    }

    /**
     * A non-null replacePageId swaps that page for the new image; otherwise the image is added.
     * The order is cancel and wait, write the image, update the configuration (which may restart
     * processing), and only then tidy the old files.
     */
    suspend fun addJpgPageToDocument(documentId: String, jpg: InputStream, features: Set<FeatureModel>, replacePageId: String? = null) {
        Log.v(TAG, "addJpgPageToDocument($jpg)")
        DocumentProcessor.cancelTaskAndJoin(documentId)

        val pageName = withContext(Dispatchers.IO) { addJpgPageName(this@DocumentModelRepository, documentId, jpg) }

        val now = Date()
        val mutation = addJpgPageMutation(pageName, now, replacePageId)
        this.updateDocumentConfig(documentId, features, mutation)

        // clean up old files
        withContext(Dispatchers.IO) { addJpgPageFinish(this@DocumentModelRepository, replacePageId, documentId) }
    }

    /**************************
     * Tools:
     * - - - - - - - - - - - -
     */

    suspend fun tidyFilesystem() {
        // Runs on IO and makes one pass over three folders: document directories, exports and
        // temporaries. Anything older than 24 hours by last-modified time is deleted.
        // listFiles()!! throws if one of these directories cannot be listed.
        withContext(Dispatchers.IO) {
            Log.i(TAG, "tidyFilesystem started")

            val nowMs = Date().time
            // 1000 * 60 * 60 * 24 = 86,400,000 ms. A directory last modified 30 hours ago falls
            // before nowMs minus this, so it counts as stale.
            val _24hMs = 1000 * 60 * 60 * 24

            // delete document items that aren't in our table:
            documentFao.getDocumentsDirectory().listFiles()!!.forEach { path ->
                val docId = path.name
                // The directory name is taken as the document id.
                val doc = documentDao.getDocumentSuspend(docId)
                if (doc == null) {
                    Log.w(TAG, "Found empty directory: $docId...")
                    // Recent directories with no row are left alone, since PDF and image imports
                    // write files before inserting the row.
                    if (path.lastModified() < nowMs - _24hMs) {
                        Log.w(TAG, ".. and it was stale, so deleting it")
                        path.deleteRecursively()
                    } else {
                        Log.w(TAG, "... but it is recent, so leaving it be")
                    }
                } else {
                    if (doc.previewOnly) {
                        Log.w(TAG, "Found previewOnly document $docId")
                        if (path.lastModified() < nowMs - _24hMs) {
                            Log.w(TAG, ".. and it was stale, so deleting it")
                            // deleteDocument also launches its own file cleanup, and the directory
                            // is then deleted directly as well.
                            deleteDocument(docId)
                            path.deleteRecursively()
                        } else {
                            Log.w(TAG, "... but it is recent, so leaving it be")
                        }
                    } else if (doc.numPages == 0) {
                        Log.e(TAG, "Found document with 0 pages! Deleting")
                        deleteDocument(docId)
                        path.deleteRecursively()
                    }
                }
            }

            // delete export cache:
            documentFao.getExportsDirectory().listFiles()!!.forEach { path ->
                val lastModifiedMs = path.lastModified()
                // Exports are removed with a plain delete, while temporaries below use
                // deleteRecursively because they include unzip directories.
                if (lastModifiedMs < nowMs - _24hMs) {
                    Log.w(TAG, "Found old export file: $lastModifiedMs")
                    path.delete()
                }
            }

            // delete temporary files and directories:
            documentFao.getTemporariesDirectory().listFiles()!!.forEach { path ->
                val lastModifiedMs = path.lastModified()
                if (lastModifiedMs < nowMs - _24hMs) {
                    Log.w(TAG, "Found old temporary file: $lastModifiedMs")
                    path.deleteRecursively()
                }
            }

            Log.i(TAG, "tidyFilesystem finished")

            return@withContext
        }
    }

    fun getTemporaryFile(): File {
        // The same temporary-file source that zip export and import use.
        return documentFao.temporaryFile
    }

}

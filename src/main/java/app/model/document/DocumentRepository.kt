/*
 * Stores documents across a Room database, which holds their configs and processing results, and a
 * per-document directory on disk, and hands them to DocumentProcessor for processing. The image,
 * ZIP and PDF imports each pick a fresh UUID, write files into that document's directory, save the
 * config and read the document back, retrying once after 100 ms. Image and PDF imports then start
 * processing, while ZIP imports keep the results saved in the archive. Processing progress lives
 * in progressFlow, a map keyed by document id that is merged into every DocumentModel built here.
 * Config edits go through updateDocumentConfig, which clears the generated output and reprocesses
 * when the comparison calls for it.
 */
package app.model.document

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import app.database.migration.DatabaseMigration1To2
import app.database.migration.DocumentRepository as DatabaseDocumentRepository
import app.documents.storage.DocumentStorage
import app.gesture.FileUtils
import app.gesture.ImageFormat
import app.gesture.ImageUtils
import app.gesture.PageRenderer
import app.gesture.Result2
import app.model.document.json.BarlineEncoder
import app.codec.MoshiProvider
import app.prefs.PreferenceStore
import app.processing.DocumentProcessor
import com.renvodor.playscore.R
import com.renvodor.playscore.model.ImageImportIncrement
import com.renvodor.playscore.model.PdfImportIncrement
import com.renvodor.playscore.model.ZipImportIncrement
import com.renvodor.playscore.model.database.AppDatabase
import com.renvodor.playscore.model.database.DocumentConfig
import com.renvodor.playscore.model.json.DocumentJson
import com.renvodor.playscore.model.json.DocumentJson1
import com.renvodor.playscore.model.json.MetadataJson1_0
import com.squareup.moshi.JsonDataException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date
import java.util.UUID

/** Represents a connection to a backing store for persisting [DocumentModel]s. */
class DocumentRepository(
    val application: Application,
    val preferences: PreferenceStore
) {
    companion object {
        val logTag = DocumentRepository::class.simpleName
    }

    /**
     * Data access object of the single shared AppDatabase, used for configs, process results and
     * quarantine info.
     */
    val database: DatabaseDocumentRepository
    /**
     * Gives access to each document's directory, plus the temporary and export files.
     */
    val fileManager: DocumentStorage
    /**
     * With a SupervisorJob, one failed launched deletion does not cancel the others. No dispatcher
     * is given, so launched work runs on Dispatchers.Default.
     */
    private val scope = CoroutineScope(SupervisorJob())

    init {
        // Locking on AppDatabase means that when two repositories are built at the same time, only
        // one database is built and both share it. The database file is named "playscore2", and
        // the 1-to-2 migration is registered.
        val appDatabase = synchronized(AppDatabase) {
            if (AppDatabase.instance == null) {
                AppDatabase.instance = Room
                    .databaseBuilder(
                        application,
                        AppDatabase::class.java,
                        "playscore2"
                    )
                    .addMigrations(DatabaseMigration1To2(application))
                    .build()
            }
            // This cannot be null here, because it was set just above while the same lock was
            // held.
            AppDatabase.instance!!
        }

        this.database = appDatabase.dao()
        this.fileManager = DocumentStorage(application)
    }

    data class FilterOption(val filter: String)

    /**
     * Retrieves an existing document based on its [id], or null if it does not exist.
     */
    suspend fun getDocumentSuspend(id: String): DocumentModel? {
        /**
         * Returns null when the database has no row for the id. The progress entry is null when
         * the document has no entry in progressFlow.
         */
        val document = database.loadDocument(id) ?: return null
        val progress = withContext(Dispatchers.Main) { progressFlow.value }
        /**
         * The directory is opened on the IO dispatcher, because opening it touches the filesystem.
         */
        val directory = withContext(Dispatchers.IO) { fileManager.openDocument(id) }

        return DocumentModel(
            document,
            progress[document.config.id],
            directory
        )
    }

    /**
     * Same as getDocumentSuspend and kept for callers that use this name.
     */
    suspend fun getDocument(id: String): DocumentModel? = getDocumentSuspend(id)

    /** Imports the sample documents into an empty library. */
    suspend fun addSamples() = AddSamplesCoroutine(this).run()

    /** Renders a page for display, or null if it could not be rendered. */
    suspend fun getPreviewBitmap(input: PageRenderer.RenderPageInput): Bitmap? =
        (PageRenderer(application).renderPage(input) as? Result2.Success)?.value

    /**
     * Emits nothing until the document row exists. After that it emits again whenever the row, the
     * directory or any entry of the progress map changes, including the progress of other
     * documents.
     */
    fun observeDocument(id: String): Flow<DocumentModel> {
        val documentFlow = database.observeDocument(id).filterNotNull()

        // One shared directory flow per document, read again whenever the document changes (a page
        // added), kept alive by the process lifecycle
        val directoryFlow = synchronized(fileManager.directoryFlows) {
            // The cache is keyed by document id, so later callers reuse the first flow, which
            // keeps collecting the documentFlow of the first call.
            fileManager.directoryFlows.getOrPut(id) {
                // conflate keeps only the newest directory when the collector is slow. A replay of
                // 1 gives each new subscriber the last directory, and WhileSubscribed stops
                // collecting once no one subscribes.
                channelFlow { documentFlow.collect { send(fileManager.openDocument(id)) } }
                    .conflate()
                    .shareIn(
                        ProcessLifecycleOwner.get().lifecycleScope,
                        SharingStarted.WhileSubscribed(),
                        1
                    )
            }
        }

        // combine emits only after each of the three flows has emitted at least once.
        return combine(documentFlow, progressFlow, directoryFlow) { document, progress, directory ->
            DocumentModel(document, progress[document.config.id], directory)
        }
    }

    /** Deletes an existing [DocumentModel]. */
    suspend fun deleteDocument(id: String) {
        // Processing of the document is stopped before anything of it is deleted.
        DocumentProcessor.cancelTaskAndJoin(id)
        // The process results are removed first, then the document row.
        database.deleteProcessResults(id)
        database.deleteDocument(id)

        // The files are deleted in the repository scope, so this method returns before the
        // directory is gone, and a failure there does not reach the caller.
        scope.launch { fileManager.openDocument(id).documentDirectory.deleteRecursively() }
    }

    /** Deletes the generated output files for an existing [DocumentModel]. */
    suspend fun deleteGeneratedFiles(id: String) {
        // Each generated output is deleted only if it exists, so missing files are skipped. The
        // page images and the PDF stay.
        withContext(Dispatchers.IO) {
            val dir = fileManager.openDocument(id)
            dir.midiFile?.file?.delete()
            dir.musicXmlFile?.file?.delete()
            dir.singlePageMidiFile?.file?.delete()
        }
    }

    /** Forgets an existing [DocumentModel] from the observable set of processing tasks. */
    fun forgetDocument(id: String) {
        // Removes only this id from the stored list of documents being processed and leaves the
        // other ids.
        preferences.documentProcessingList.getAndSet { ids -> ids - id }
    }

    /**
     * Imports a [DocumentModel] from an image.
     *
     * @param inputStream the [InputStream] of the image
     * @return the newly created [DocumentModel]
     */
    suspend fun importDocumentFromImage(
        inputStream: InputStream,
        mimeType: ImageFormat?,
        enabledFilters: Set<ScoreFeature>,
        createdFromJpeg: Boolean,
    ): Result2<DocumentModel, ImageError> {
        val documentId = UUID.randomUUID().toString()

        // A null type is accepted. Any other type outside ImageFormat.imageFormats throws an
        // IllegalStateException before anything is written.
        check(mimeType == null || mimeType in ImageFormat.imageFormats) {
            "Not an image mimetype: $mimeType"
        }
        // The stream is copied into a temporary file first, because the image info is read from a
        // file.
        val tempFile = withContext(Dispatchers.IO) {
            val temp = fileManager.newTempFile()
            FileUtils.copyToFile(
                inputStream,
                temp
            )
            temp
        }

        // If the image cannot be read, the import ends with ImageIoFailure before a document
        // directory is used.
        val image = when (val result = ImageUtils.getImageInfo(tempFile)) {
            is Result2.Success -> result.value
            is Result2.Failure -> return Result2.Failure(ImageIoFailure)
        }

        val extension = ImageFormat.JPG.extension
        // Only an IOException from the copy becomes IOErr. Other exceptions propagate to the
        // caller.
        val pageId = try {
            withContext(Dispatchers.IO) {
                val newPageId = UUID.randomUUID().toString()
                val pagesDirectory = fileManager.openDocument(documentId).pagesDirectory
                tempFile.copyTo(File(pagesDirectory, "$newPageId.$extension"), overwrite = true)
                newPageId
            }
        } catch (e: IOException) {
            return Result2.Failure(IOErr(e))
        }

        // The page size stored in the config is the image's pixel width and height.
        val dimensions = image.dimensions
        val now = Date()

        val config = DocumentConfig(
            id = documentId,
            date = now,
            modificationDate = now,
            importDate = now,
            metadata = DocumentConfig.Metadata(
                workTitle = "Untitled"
            ),
            pages = listOf(
                DocumentConfig.Page(
                    pageId = pageId,
                    captureTime = now,
                    fullPageSize = DocumentConfig.Page.PageSize(
                        width = dimensions.width,
                        height = dimensions.height
                    )
                )
            )
        )

        // The new config holds exactly one page and the title "Untitled", with every date set to
        // the same moment.
        database.saveConfig(config)
        // The import counter is raised only when the caller marks the document as created from a
        // JPEG.
        if (createdFromJpeg) {
            preferences.documentsCreatedImported.getAndSet(ImageImportIncrement)
        }

        // The saved document may not be readable straight away, so try once more after a short wait
        val documentModel = getDocumentSuspend(documentId) ?: run {
            delay(100L)
            getDocumentSuspend(documentId)
        } ?: return Result2.Failure(DocumentNotFound)

        // Processing starts only once the document has been read back from the database.
        DocumentProcessor.processDocument(
            application = application,
            document = documentModel,
            enabledFilters = enabledFilters
        )

        return Result2.Success(documentModel)
    }

    /**
     * Imports a [DocumentModel] from a PlayScore ZIP file.
     *
     * @param inputStream the [InputStream] of the ZIP file
     * @return the newly created [DocumentModel]
     */
    @Throws(IOException::class)
    suspend fun importDocumentFromZip(
        inputStream: InputStream,
        enabledFilters: Set<ScoreFeature>,
        createdFromJpeg: Boolean,
    ): Result2<DocumentModel, ZipError> {
        // The id is chosen first, but nothing is written to the document directory until the
        // archive has been unpacked.
        val documentId = UUID.randomUUID().toString()

        val tempFile = fileManager.newTempFile()
        FileUtils.copyToFile(
            inputStream,
            tempFile
        )

        val tempDir = File(fileManager.tempDirectory, UUID.randomUUID().toString())
        tempDir.mkdir()

        val unzipResult = FileUtils.unzip(
            tempFile,
            tempDir
        )

        // The copied archive is deleted whether or not the unzip succeeded.
        tempFile.delete()

        // UnzipFailure is the only error kind handled, and it becomes NotAZipErr carrying its
        // cause.
        when (unzipResult) {
            is Result2.Success -> Unit
            is Result2.Failure -> when (val error = unzipResult.error) {
                is FileUtils.UnzipFailure -> return Result2.Failure(NotAZipErr(error.cause))
            }
        }

        val documentFileManager = fileManager.openDocument(documentId)

        var docJsonFile: File? = null
        // Only the top level of the unpacked folder is scanned. Matching by extension is
        // case-sensitive, so "JPG" or a folder falls to the else branch. When several files share
        // an extension, the last one listed wins.
        for (file in tempDir.listFiles()!!) {
            when (file.extension) {
                "json" -> {
                    docJsonFile = file
                }
                "mid" -> {
                    file.copyTo(documentFileManager.midiFileLocation, overwrite = true)
                }
                "xml" -> {
                    file.copyTo(documentFileManager.musicXmlFileLocation, overwrite = true)
                }
                "jpg", "jpeg", "png" -> {
                    // Page images keep their file names from the archive.
                    val outFile = File(documentFileManager.pagesDirectory, file.name)
                    file.copyTo(outFile, overwrite = true)
                }
                "pdf" -> {
                    // The PDF is stored at the fixed PDF location, whatever its name was in the
                    // archive.
                    file.copyTo(documentFileManager.pdfFileLocation, overwrite = true)
                }

                else -> Unit
            }
        }

        // The directory is opened a second time, after the copies, and handed to createDocument.
        val documentDirectory = fileManager.openDocument(documentId)
        val jsonFile = docJsonFile ?: return Result2.Failure(MissingJson)

        // The JSON is read before tempDir is deleted, because the file lives inside it.
        val docJson = String(
            FileUtils.readBytes(FileInputStream(jsonFile)),
            Charsets.UTF_8
        )

        tempDir.deleteRecursively()

        // Three cases all end in MissingJson: malformed data (JsonDataException), JSON of a type
        // other than DocumentJson1, and createDocument returning null. Other parse exceptions
        // propagate, in line with the @Throws declaration.
        val storedDocument = try {
            withContext(Dispatchers.IO) {
                (MoshiProvider.moshi.adapter(DocumentJson::class.java).fromJson(docJson) as? DocumentJson1)?.let {
                    DocumentJson1.createDocument(application, it, documentId, documentDirectory)
                }
            }
        } catch (e: JsonDataException) {
            return Result2.Failure(MissingJson)
        } ?: return Result2.Failure(MissingJson)

        // Features that are not enabled make the imported document read-only
        var document = if (storedDocument.config.pdfPresent && ScoreFeature.pdf !in enabledFilters) {
            storedDocument.copy(storedDocument.config.withWriteable(false))
        } else {
            storedDocument
        }
        if (document.config.pageCount > 1 && ScoreFeature.multipage !in enabledFilters) {
            document = document.copy(document.config.withWriteable(false))
        }

        // The config is saved together with the archived results and quarantine info. No
        // processing is started, unlike the image and PDF imports.
        database.saveDocument(
            document.config,
            document.fullResultsInternal,
            document.singlePageResultsInternal,
            document.documentQuarantineInfo
        )

        if (createdFromJpeg) {
            preferences.documentsCreatedImported.getAndSet(ZipImportIncrement)
        }

        val documentModel = getDocumentSuspend(documentId) ?: run {
            delay(100L)
            getDocumentSuspend(documentId)
        } ?: return Result2.Failure(DocumentNotFound)

        return Result2.Success(documentModel)
    }

    /**
     * Imports a [DocumentModel] from a PDF file.
     *
     * @param inputStream the [InputStream] of the PDF file
     * @param filename the filename of the PDF file
     * @return the newly created [DocumentModel]
     */
    suspend fun importDocumentFromPdf(
        inputStream: InputStream,
        filename: String?,
        previewOnly: Boolean,
        enabledFilters: Set<ScoreFeature>,
        createdFromJpeg: Boolean,
    ): Result2<DocumentModel, PdfError> {
        val documentId = UUID.randomUUID().toString()

        val pdfFile = withContext(Dispatchers.IO) {
            // The PDF is copied straight into the new document's directory, with no temporary
            // file.
            val file = fileManager.openDocument(documentId).pdfFileLocation

            FileUtils.copyToFile(
                inputStream,
                file
            )

            file
        }

        val pdfResult = withContext(Dispatchers.IO) {
            // Reads the title and page layout from the PDF. The when below maps each of the three
            // error kinds to a PdfError.
            ImportPdfTitleCoroutine(this@DocumentRepository, pdfFile, filename)()
        }
        val (title, fileInfo) = when (pdfResult) {
            is Result2.Success -> pdfResult.value
            is Result2.Failure -> return Result2.Failure(
                when (pdfResult.error) {
                    is ImageUtils.PasswordError -> EncryptedPdf
                    is ImageUtils.IoError -> InvalidPdf
                    is ImageUtils.FileNotFoundFailure -> UnknownPdfError
                }
            )
        }

        val now = Date()

        val pdfInfo = DocumentConfig.PdfInfo(
            pdfFilename = pdfFile.name,
            totalPages = fileInfo.pageCount,
            selectedPages = fileInfo.selectedPages
        )

        // Every page gets the width pdfInfo.pageWidth, and its height keeps the pixel aspect
        // ratio. For example, a width of 600 and pixels of 1000 by 1414 give a height of 600 ×
        // 1414 / 1000 = 848.4.
        val pages = fileInfo.pageInfos.map { pageInfo ->
            val width = pdfInfo.pageWidth.toFloat()
            DocumentConfig.Page(
                pageId = pageInfo.pageId,
                sourcePageIndex = pageInfo.sourcePageIndex,
                fullPageSize = DocumentConfig.Page.PageSize(
                    width = width,
                    height = pageInfo.pixelHeight * width / pageInfo.pixelWidth
                )
            )
        }

        // previewOnly is stored in the config. tidyFilesystem removes preview-only documents once
        // their directory is more than a day old.
        val config = DocumentConfig(
            id = documentId,
            date = now,
            modificationDate = now,
            importDate = now,
            metadata = DocumentConfig.Metadata(
                workTitle = title
            ),
            pages = pages,
            pdf = pdfInfo,
            previewOnly = previewOnly
        )

        database.saveConfig(config)

        if (createdFromJpeg) {
            preferences.documentsCreatedImported.getAndSet(PdfImportIncrement)
        }

        val documentModel = getDocumentSuspend(documentId) ?: run {
            delay(100L)
            getDocumentSuspend(documentId)
        } ?: return Result2.Failure(DocumentNotFound)

        DocumentProcessor.processDocument(
            application = application,
            document = documentModel,
            enabledFilters = enabledFilters
        )
        return Result2.Success(documentModel)
    }

    /** Forces a re-import and processing of the renderings of a [DocumentModel]. */
    suspend fun processDocument(
        document: DocumentModel,
        enabledFilters: Set<ScoreFeature>
    ) {
        // The old outputs and results are cleared before processing starts again.
        deleteGeneratedFiles(document.documentId)
        database.deleteProcessResults(document.documentId)

        DocumentProcessor.processDocument(
            application = application,
            document = document,
            enabledFilters = enabledFilters
        )
    }

    /** Deletes the specified page in an existing [DocumentModel]. */
    suspend fun deletePage(
        id: String,
        pageId: String,
        enabledFilters: Set<ScoreFeature>,
    ) {
        // Any running processing is cancelled and awaited before the pages change.
        DocumentProcessor.cancelTaskAndJoin(id)

        // The flag is set inside the lambda and reset at the start of each call, so the last call
        // of the lambda decides whether the file is deleted.
        var pageRemoved = false
        updateDocumentConfig(id, enabledFilters) { oldConfig ->
            pageRemoved = false
            // The only page of a document is never removed, and the config is returned unchanged.
            if (oldConfig.pageCount == 1) return@updateDocumentConfig oldConfig
            val newPages = oldConfig.pages.filterNot { oldPage ->
                oldPage.pageId == pageId
            }

            // This becomes true whenever the document has more than one page, even if no page
            // matched pageId. In that case the file lookup below finds nothing.
            pageRemoved = true
            oldConfig.copy(pages = newPages)
        }

        // The page file is deleted only after the config update has removed the page. A missing
        // file is ignored.
        if (pageRemoved) {
            withContext(Dispatchers.IO) { fileManager.openDocument(id).pageFiles[pageId]?.file?.delete() }
        }
    }

    /** Deletes the JPEG page files of a document that its pages no longer refer to. */
    suspend fun deleteUnusedJpegPagesFromFilesystem(documentId: String) {
        // Returns quietly when the document does not exist.
        val existingDocumentModel = getDocumentSuspend(documentId) ?: return

        withContext(Dispatchers.IO) {
            // Any page file whose id is not in the config is deleted. This includes a file left by
            // addJpgPageToDocument when its image check failed.
            val pageIds = existingDocumentModel.document.config.pages.map { it.pageId }.toSet()
            existingDocumentModel.directory.pageFiles.forEach { (pageId, page) ->
                if (pageId !in pageIds) {
                    page.file.delete()
                }
            }
        }
    }

    data class DocumentStats(
        val count: Int,
        val filesize: Double,
    )

    sealed class SortOrder {
        object Oldest : SortOrder()
        object Newest : SortOrder()
        object Largest : SortOrder()
    }

    /**
     * Turns a [DocumentModel] into a file suitable for sharing.
     *
     * @param documentModel the [DocumentModel] in question
     * @return the exported `.playscore` file
     */
    suspend fun exportDocumentToZip(
        context: Context,
        documentModel: DocumentModel
    ): File {
        val document = documentModel.document
        val config = document.config
        // Results are read by position, so each page is matched to the result at the same index.
        val processResults = document.fullResultsInternal

        val barlineEncoder = BarlineEncoder()

        val metadata = config.metadata
        val metadataJson = MetadataJson1_0(
            work_number = metadata.workNumber,
            work_title = metadata.workTitle,
            movement_number = metadata.movementNumber,
            movement_title = metadata.movementTitle,
            composer = metadata.composer,
            lyricist = metadata.lyricist,
            arranger = metadata.arranger
        )

        val pagesJson = config.pages.mapIndexed { index, page ->
            val pageResults = processResults?.pages?.get(index)

            // Both the crop mask and the excluded areas are written in bottom, top, left, right
            // order.
            val cropArea = page.mask?.let {
                DocumentJson1.Page.FractionSize(it.bottom, it.top, it.left, it.right)
            }
            val excludedAreas = page.innerMasks?.map {
                DocumentJson1.Page.FractionSize(it.bottom, it.top, it.left, it.right)
            }

            // Each bar has two barlines, numbered consecutively within the page
            var barlineIndex = 0
            val bars = (pageResults?.bars ?: emptyList()).map { bar ->
                barlineEncoder.setIndex(barlineIndex)
                val start = DocumentJson1.Page.DocumentBar.DocumentBarline(
                    barlineEncoder.encode(
                        BarlineEncoder.BarlinePosition(bar.leftBarline.x, bar.leftBarline.bottom - bar.leftBarline.height, bar.leftBarline.bottom)
                    )
                )
                barlineEncoder.setIndex(barlineIndex + 1)
                val end = DocumentJson1.Page.DocumentBar.DocumentBarline(
                    barlineEncoder.encode(
                        BarlineEncoder.BarlinePosition(bar.rightBarline.x, bar.rightBarline.bottom - bar.rightBarline.height, bar.rightBarline.bottom)
                    )
                )
                val barJson = DocumentJson1.Page.DocumentBar(
                    start,
                    end,
                    bar.startBeat,
                    bar.numBeats,
                    bar.page,
                    bar.playStartFraction,
                    bar.flags
                )
                barlineIndex += 2
                barJson
            }

            DocumentJson1.Page(
                page.pageId,
                if (config.pdf != null) config.getSourcePageIndex(index) else null,
                page.captureTime,
                cropArea,
                excludedAreas,
                bars,
                pageResults?.processError,
                DocumentJson1.Page.PageSize(page.fullPageSize.width, page.fullPageSize.height),
                pageResults?.processedPageSize?.let { DocumentJson1.Page.PageSize(it.width, it.height) },
                pageResults?.processStatusBits,
                pageResults?.staffCount,
                page.rotateAngle
            )
        }

        val pdfJson = config.pdf?.let {
            DocumentJson1.PdfInfo(it.pdfFilename, it.totalPages, it.selectedPages?.toSet(), it.pageWidth)
        }

        val readScoreFlags = config.readScoreFlags?.let {
            DocumentJson1.ReadScoreFlags(it.suppressOptimization, it.swing)
        }

        val readScoreInfo = processResults?.readScoreInfo?.let {
            DocumentJson1.ReadScoreInfo(
                DocumentJson1.ReadScoreInfo.Version(it.readScoreVersion.hi, it.readScoreVersion.lo),
                it.processDate,
                it.processFlags
            )
        }

        val staffPlayOptions = config.staffPlayOptions?.map {
            DocumentJson1.StaffPlayOptions(it.staffIndex, it.midiPreset, it.transpose, it.staffLowerVoiceVolume, it.staffVolume, it.soundFont)
        }

        val playOptions = config.playOptions?.let {
            DocumentJson1.PlayOptions(it.dynamicsCompression, it.playRepeats)
        }

        val platformName = context.resources.getString(R.string.platform_name)
        // The platform name comes from resources. The other two source fields are fixed strings.
        val sourceInfo = DocumentJson1.SourceInfo(platformName, "com.example.scores", "1.5.8")

        val documentJson = DocumentJson1(
            writeable = config.writeable,
            date = config.date,
            metadata = metadataJson,
            pages = pagesJson,
            pdf = pdfJson,
            userTitle = config.userTitle,
            userTempo = config.userTempo,
            readScoreFlags = readScoreFlags,
            readScoreInfo = readScoreInfo,
            processResult = processResults?.processResult,
            staffPlayOptions = staffPlayOptions,
            playOptions = playOptions,
            possibleCrashDuringProcessing = document.documentQuarantineInfo != null,
            lastPageProcessed = document.documentQuarantineInfo?.possibleCrashProcessingPage,
            autoDetectTransposingInstruments = config.autoDetectTransposingInstruments,
            multiVoiceStaves = config.multiVoiceStaves,
            sourceInfo = sourceInfo
        )

        // serializeNulls writes absent fields as explicit nulls, and the output is indented by two
        // spaces.
        val json = MoshiProvider.moshi
            .adapter(DocumentJson::class.java)
            .indent("  ")
            .serializeNulls()
            .toJson(documentJson)

        // The JSON goes into a temporary file, because zipFiles takes files mapped to entry names.
        val tempJson = withContext(Dispatchers.IO) {
            fileManager.newTempFile().also { file ->
                FileUtils.copyToFile(
                    ByteArrayInputStream(json.toByteArray(Charsets.UTF_8)),
                    file
                )
            }
        }

        val exportFile = fileManager.getExportFile(filename = config.buildFileName("-", true) + ".playscore")

        val documentFileManager = documentModel.directory
        // Keys are source files and values are entry names. The JSON is always "doc.json", the PDF
        // uses its stored original name and pages keep their file names.
        val toZip = buildMap {
            put(tempJson, "doc.json")

            documentFileManager.midiFile?.let { put(it.file, it.file.name) }
            documentFileManager.musicXmlFile?.let { put(it.file, it.file.name) }
            documentFileManager.pdfFile?.let {
                val filename = config.pdf?.pdfFilename ?: it.file.name
                put(it.file, filename)
            }

            documentFileManager.pageFiles.values.forEach { page ->
                put(page.file, page.file.name)
            }
        }

        FileUtils.zipFiles(
            exportFile,
            toZip
        )

        // The temporary JSON is deleted only after the archive has been written.
        tempJson.delete()
        return exportFile
    }

    /** Copies the MusicXML file of a [DocumentModel] to an export file; null if none was generated yet. */
    suspend fun exportMusicXmlFile(documentModel: DocumentModel): File? = withContext(Dispatchers.IO) {
        // The name uses " - " as its separator, while the ZIP export uses "-". Returns null when
        // no MusicXML exists, and an existing export file is overwritten.
        val name = documentModel.document.config.buildFileName(" - ", true)
        documentModel.directory.musicXmlFile?.file?.copyTo(fileManager.getExportFile("$name.xml"), true)
    }

    /** Removes abandoned documents and old export and temporary files. */
    suspend fun tidyFilesystem() {
        withContext(Dispatchers.IO) {
            // Each cutoff below is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. This fits in an
            // Int and is subtracted from the Long now.
            val now = Date().time
            val root = DocumentStorage.DOCUMENTS_DIR(application)

            // The name of each directory is taken as a document id.
            root.listFiles()!!.forEach { documentDir ->
                val documentId = documentDir.name

                val document = database.loadConfig(documentId)
                // A directory with no config is kept for a day. A PDF import, for example, writes
                // its file before the config is saved.
                if (document == null) {
                    val lastModified = documentDir.lastModified()

                    if (lastModified < now - 24 * 60 * 60 * 1000) {
                        documentDir.deleteRecursively()
                    }
                } else if (document.previewOnly) {
                    if (documentDir.lastModified() < now - 24 * 60 * 60 * 1000) {
                        deleteDocument(documentId)
                        documentDir.deleteRecursively()
                    }
                } else if (document.pageCount == 0) {
                    deleteDocument(documentId)
                    documentDir.deleteRecursively()
                }
            }

            // Export files older than a day are deleted.
            DocumentStorage.EXPORT_DIR(application).listFiles()!!.forEach { file ->
                if (file.lastModified() < now - 24 * 60 * 60 * 1000) {
                    file.delete()
                }
            }

            // Temporary files and folders older than a day are deleted, including unzip folders.
            fileManager.tempDirectory.listFiles()!!.forEach { file ->
                if (file.lastModified() < now - 24 * 60 * 60 * 1000) {
                    file.deleteRecursively()
                }
            }
        }
    }

    /**
     * Each import returns its own error type. DocumentNotFound implements all three, because every
     * import can fail to read its document back.
     */
    interface ImageError

    interface ZipError

    interface PdfError

    object ImageIoFailure : ImageError

    object MissingJson : ZipError

    object EncryptedPdf : PdfError

    object InvalidPdf : PdfError

    object UnknownPdfError : PdfError

    object DocumentNotFound : ZipError, PdfError, ImageError

    /**
     * Wraps the IOException from copying an image page.
     */
    data class IOErr(val e: IOException) : Result2.ExceptionError(e), ImageError

    data class NotAZipErr(val e: Exception) : Result2.ExceptionError(e), ZipError

    /**
     * Maps document id to its current progress. The map is always replaced as a whole by
     * setProgress, never changed in place.
     */
    val progressFlow = MutableStateFlow<Map<String, Progress>>(emptyMap())

    data class Progress(val cycle: Int, val percent: Int, val totalCycles: Int) {
        // Percent across all cycles, 0 to 100. For example, cycle 1 at 50 percent of 3 cycles
        // gives (1 × 100 + 50) / 3 = 50. A totalCycles of 0 gives an infinite or NaN percentage.
        val totalPercent = (cycle.toFloat() * 100 + percent) / totalCycles
    }

    /**
     * A null progress removes the document's entry. The map is copied and swapped with
     * compareAndSet, and the loop retries when another thread changed the map in between. This
     * way, updates to different documents running at the same time are not lost.
     */
    fun setProgress(
        documentId: String,
        progress: Progress?
    ) {
        var oldMap: Map<String, Progress>
        var newMap: MutableMap<String, Progress>

        do {
            oldMap = progressFlow.value
            newMap = oldMap.toMutableMap()
            if (progress != null) {
                newMap[documentId] = progress
            } else {
                newMap.remove(documentId)
            }
        } while (!progressFlow.compareAndSet(oldMap, newMap))
    }

    /**
     * Updates a [DocumentModel] configuration.
     *
     * @param documentId the document to modify
     * @param enabledFilters the features enabled for processing
     * @param update a lambda to update the [DocumentConfig]
     * @return false if the document could not be updated
     */
    suspend fun updateDocumentConfig(
        documentId: String,
        enabledFilters: Set<ScoreFeature>,
        update: (DocumentConfig) -> DocumentConfig
    ): Boolean {
        // A null from the database means the update did not happen, and false is returned.
        val documents = database.updateConfig(documentId, update) ?: return false

        // A null comparison means no reprocessing is needed, so the files and results are left
        // alone.
        val comparison = DocumentProcessor.compareDocumentsForRequiringProcessing(
            documents.first,
            documents.second
        ) ?: return true

        // Generated files and results are cleared before the changed document is read back.
        deleteGeneratedFiles(documentId)
        database.deleteProcessResults(documentId)

        val changed = getDocumentSuspend(documentId) ?: return false

        // When a single JPEG page was added, that page is processed on its own first, and then the
        // whole document is processed.
        val singlePageIndex = comparison.singleJpegPageAdded
        if (singlePageIndex != null) {
            // We should be able to process only a single page
            DocumentProcessor.processSinglePage(
                application,
                changed,
                singlePageIndex,
                enabledFilters
            )
        }

        DocumentProcessor.processDocument(
            application = application,
            document = changed,
            enabledFilters = enabledFilters
        )

        return true
    }

    /** Adds a JPEG page to an existing [DocumentModel] and returns the new page's id. */
    suspend fun addJpgPageToDocument(
        documentId: String,
        inputStream: InputStream,
        enabledFilters: Set<ScoreFeature>,
        replacePageId: String?,
    ): String? {
        // Any running processing is stopped before the new page is written.
        DocumentProcessor.cancelTaskAndJoin(documentId)

        // The page is written under a new UUID before it is checked, so a rejected image leaves an
        // unreferenced file that deleteUnusedJpegPagesFromFilesystem can remove.
        val (pageId, jpegPath) = withContext(Dispatchers.IO) {
            val newPageId = UUID.randomUUID().toString()
            val pagesDirectory = fileManager.openDocument(documentId).pagesDirectory
            val pageFile = File(pagesDirectory, "$newPageId.${ImageFormat.JPG.extension}")
            FileUtils.copyToFile(
                inputStream,
                pageFile
            )
            newPageId to pageFile
        }

        val jpegPage = when (val result = ImageUtils.getImageInfo(jpegPath)) {
            is Result2.Success -> result.value
            is Result2.Failure -> return null
        }

        // Only JPEG data is accepted. Any other readable image returns null.
        if (ImageFormat.fromMimeType(jpegPage.mimeType) != ImageFormat.JPG) {
            return null
        }

        val now = Date()
        // A replaced page takes the old page's position; otherwise the page goes at the end.
        val updated = updateDocumentConfig(documentId, enabledFilters, AddPageToConfigFunction(pageId, now, jpegPage, replacePageId))
        if (!updated) {
            // The document stopped being writable while the page was being added
            return null
        }

        // Removes the file of the replaced page, if any.
        withContext(Dispatchers.IO) {
            ReplacePageCoroutine(replacePageId, this@DocumentRepository, documentId)()
        }

        // Returns the id of the new page, not the id of any page it replaced.
        return pageId
    }
}

/*
 * Adds a fullPageSize width/height object to each page entry in a document's pages JSON while
 * migrating the Room schema from version 1 to 2. It also strips fullPageSize from the document's
 * stored full-document and single-page process results. Each document is handled in its own
 * transaction, with FullPageSizeCoroutine sizing the pages from the page image or from doc.pdf. A
 * shared Ref holds one opened PDF per document, and it is closed once that document's page loop
 * ends. If any page cannot be sized, the document's rows are deleted from four tables and a report
 * built by describeDocument is sent to Crashlytics.
 */
package app.database.migration

import android.content.Context
import androidx.core.database.getLongOrNull
import androidx.core.database.getStringOrNull
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.gesture.ImageUtils
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * applicationContext supplies filesDir for the document folders, and FullPageSizeCoroutine uses it
 * to reach the application's pdfiumCore.
 */
class DatabaseMigration1To2(val applicationContext: Context) : Migration(1, 2) {
    /**
     * The flag lives on this instance, so it only detects a repeat call on the same migration
     * object.
     */
    private var attempted = false

    override fun migrate(database: SupportSQLiteDatabase) {
        if (attempted) {
            throw IllegalStateException("This migration has already been attempted in this app "
                    + "process - potential infinite loop")
        }
        attempted = true

        // Preview-only documents are deleted up front and are never sized.
        database.execSQL("DELETE FROM documentconfig WHERE previewOnly IS 1")

        // All ids are read first so this cursor is closed before the per-document queries, updates
        // and deletes run.
        val idList = mutableListOf<String>()
        database.query("SELECT id FROM documentconfig").use { cursor ->
            while (cursor.moveToNext()) {
                idList.add(cursor.getString(0))
            }
        }
        for (id in idList) {
            // setTransactionSuccessful is reached only if nothing throws, so an exception makes
            // endTransaction roll back this document's changes and then leaves migrate.
            database.beginTransaction()
            try {
                // PDF info
                val pdfInfo = database.query("SELECT pdf FROM documentconfig where id = ?", arrayOf(id))?.use { cursor ->
                    if (cursor.moveToNext()) {
                        // A NULL pdf column gives a null pdfInfo, and FullPageSizeCoroutine then
                        // fails for any document whose doc.pdf exists.
                        val pdfInfoString = if (cursor.isNull(0)) null else cursor.getString(0)
                        pdfInfoString?.let { JSONObject(it) }
                    } else null
                }

                // Page info
                val pages = mutableListOf<JSONObject>()
                database.query("SELECT pages FROM documentconfig where id = ?", arrayOf(id)).use { cursor ->
                    if (!cursor.moveToNext()) {
                        throw IllegalStateException("no pages field for document")
                    }
                    // The parsed page objects are kept by reference, so the put below changes the
                    // entries that JSONArray(pages) writes back.
                    val pagesArray = JSONArray(cursor.getString(0))
                    for (i in 0 until pagesArray.length()) {
                        val pageInfo = pagesArray.getJSONObject(i)
                        pages.add(pageInfo)
                    }
                }

                val documentFolder = File(File(applicationContext.filesDir, "documents"), id)
                val pdfFile = File(documentFolder, "doc.pdf")
                var pageFolder = File(documentFolder, "pages")
                // The first PDF page to be sized opens the source into this Ref, and later pages
                // of the same document reuse it.
                val pdfSource = Ref.ObjectRef<ImageUtils.PdfSource?>()
                var hadFailure = false

                // Determine full page sizes
                for ((pageIndex, page) in pages.withIndex()) {
                    // The page index is the fallback position. For example, with no
                    // sourcePageIndex, selectedPages [3,5] and index 1, PDF page 5 (pdfium index
                    // 4) is used; without selectedPages it would be page 2.
                    val coroutine = FullPageSizeCoroutine(
                        pdfFile,
                        pdfInfo,
                        id,
                        pdfSource,
                        this,
                        page,
                        pageFolder,
                        pageIndex,
                    )
                    // migrate is synchronous while the coroutine's invoke is suspend, so the call
                    // blocks here.
                    val sizeResult = runBlocking { coroutine() }
                    if (sizeResult != null) {
                        // An 800×600 image gives width 800.0 and height 600.0. For a PDF with
                        // pageWidth 1000 and a 612×792 page, it gives width 1000.0 and height
                        // 1000×792/612 ≈ 1294.1.
                        page.put("fullPageSize", sizeResult)
                    } else {
                        hadFailure = true
                        // The first page that cannot be sized skips the rest, since the whole
                        // document is erased below.
                        break
                    }
                }

                // Close PDF
                pdfSource.element?.let { pdfImpl ->
                    pdfImpl.close()
                }

                // Full document process results
                val pageProcessResults: MutableMap<String, JSONObject>? =
                    database.query("SELECT pages FROM fulldocumentprocessresults where documentId = ?", arrayOf(id))?.use { cursor ->
                        if (cursor.moveToNext()) {
                            val pageProcessResultsStr = if (cursor.isNull(0)) null else cursor.getString(0)
                            if (pageProcessResultsStr != null) {
                                val o = JSONObject(pageProcessResultsStr)
                                val result = mutableMapOf<String, JSONObject>()
                                for (key in o.keys()) {
                                    // Every value must be a JSON object; otherwise the cast throws
                                    // and this document's transaction rolls back.
                                    result[key] = o.get(key) as JSONObject
                                }
                                result
                            } else null
                        } else null
                    }
                // The size now lives on the page entries in documentconfig, so the copies in the
                // process results are dropped.
                pageProcessResults?.values?.forEach { it.remove("fullPageSize") }

                var pageProcessResult: JSONObject? = null
                // Only the first matching row is read.
                database.query("SELECT page FROM singlepagedocumentprocessresults where documentId = ?", arrayOf(id))?.use { cursor ->
                    val str = if (cursor.moveToNext()) {
                        if (cursor.isNull(0)) null else cursor.getString(0)
                    } else null
                    if (str != null) {
                        pageProcessResult = JSONObject(str)
                    }
                }
                pageProcessResult?.remove("fullPageSize")

                if (hadFailure) {
                    // This runs before the deletes so that describeDocument still finds the
                    // documentconfig row.
                    val debugInfo = runBlocking { describeDocument(database, id) }
                    val error = Exception("Failed to migrate document $id, erasing it:\n" +
                            "    $debugInfo")
                    Firebase.crashlytics.recordException(error)
                    // Only database rows are removed; the document folder on disk is left as it
                    // is.
                    database.execSQL("DELETE FROM documentconfig WHERE id = ?", arrayOf(id))
                    database.execSQL("DELETE FROM fulldocumentprocessresults WHERE documentId = ?", arrayOf(id))
                    database.execSQL("DELETE FROM singlepagedocumentprocessresults WHERE documentId = ?", arrayOf(id))
                    database.execSQL("DELETE FROM documentquarantineinfo WHERE documentId = ?", arrayOf(id))
                } else {
                    database.execSQL(
                        "UPDATE documentconfig SET pages = ? WHERE id = ?",
                        arrayOf(JSONArray(pages).toString(), id)
                    )
                    // Results are written back only when a row with non-null pages existed.
                    pageProcessResults?.let {
                        database.execSQL(
                            "UPDATE fulldocumentprocessresults SET pages = ? WHERE documentId = ?",
                            arrayOf(JSONObject(it).toString(), id)
                        )
                    }
                    pageProcessResult?.let {
                        database.execSQL(
                            "UPDATE singlepagedocumentprocessresults SET page = ? WHERE documentId = ?",
                            arrayOf(it.toString(), id)
                        )
                    }
                }
                // This is reached in both branches, so it commits either the deletions or the
                // updates.
                database.setTransactionSuccessful()
            } finally {
                database.endTransaction()
            }
        }
    }

    /**
     * Describes the stored configuration and the files of a document, for error reports
     */
    private fun describeDocument(database: SupportSQLiteDatabase, id: String): String {
        // When no row exists, the return inside use leaves describeDocument directly with a short
        // text, and the cursor is still closed.
        return database.query("SELECT * FROM documentconfig where id = ?", arrayOf(id)).use { cursor ->
            if (!cursor.moveToNext()) {
                return "id=$id NOT FOUND"
            }
            // Each value is read by column name through getColumnIndex, and nullable columns use
            // the OrNull getters.
            val documentId = cursor.getString(cursor.getColumnIndex("id"))
            val writeable = cursor.getInt(cursor.getColumnIndex("writeable"))
            val date = cursor.getLongOrNull(cursor.getColumnIndex("date"))
            val modificationDate = cursor.getLongOrNull(cursor.getColumnIndex("modificationDate"))
            val importDate = cursor.getLongOrNull(cursor.getColumnIndex("importDate"))
            val workTitle = cursor.getString(cursor.getColumnIndex("metadata_workTitle"))
            val composer = cursor.getStringOrNull(cursor.getColumnIndex("metadata_composer"))
            val pages = cursor.getStringOrNull(cursor.getColumnIndex("pages"))
            val pdf = cursor.getStringOrNull(cursor.getColumnIndex("pdf"))
            val userTitle = cursor.getStringOrNull(cursor.getColumnIndex("userTitle"))
            val userTempo = cursor.getInt(cursor.getColumnIndex("userTempo"))
            val readScoreFlags = cursor.getStringOrNull(cursor.getColumnIndex("readScoreFlags"))
            val staffPlayOptions = cursor.getStringOrNull(cursor.getColumnIndex("staffPlayOptions"))
            val playOptions = cursor.getStringOrNull(cursor.getColumnIndex("playOptions"))
            val autoDetectTransposingInstruments = cursor.getInt(cursor.getColumnIndex("autoDetectTransposingInstruments"))
            val multiVoiceStaves = cursor.getInt(cursor.getColumnIndex("multiVoiceStaves"))
            val previewOnly = cursor.getInt(cursor.getColumnIndex("previewOnly"))
            // listFiles gives null when the folder is missing or is not a directory, so the report
            // shows null there.
            val directory = File(File(applicationContext.filesDir, "documents"), id)
            val pagesDir = File(directory, "pages")
            """
                id=$documentId
                writeable=$writeable
                date=$date
                modificationDate=$modificationDate
                importDate=$importDate
                workTitle=$workTitle
                composer=$composer
                pages=$pages
                pdf=$pdf
                userTitle=$userTitle
                userTempo=$userTempo
                readScoreFlags=$readScoreFlags
                staffPlayOptions=$staffPlayOptions
                playOptions=$playOptions
                autoDetectTransposingInstruments=$autoDetectTransposingInstruments
                multiVoiceStaves=$multiVoiceStaves
                previewOnly=$previewOnly
                directory=${directory.path},${directory.exists()},${directory.isDirectory}
                files=${directory.listFiles()?.map { it.name }}
                pages=${if (pagesDir.exists() && pagesDir.isDirectory) pagesDir.listFiles()?.map { it.name } else null}
            """.trimIndent()
        }
    }

    /**
     * TAG is the class's simple name, DatabaseMigration1To2.
     */
    companion object {
        val TAG = DatabaseMigration1To2::class.simpleName
    }
}

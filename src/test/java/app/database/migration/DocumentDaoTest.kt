/*
 * Robolectric tests for the document DAO and for migration 1 to 2. The first test fills an
 * in-memory Room database with three documents, one of them preview-only, plus two quarantine
 * rows, one of which has no document. It checks list orders, LIKE searches, the count and
 * stale-row removal. The second test writes a version-1 SQLite file by hand and adds a page image
 * for only one document. It then opens the file through Room with `DatabaseMigration1To2`, and
 * checks that the page was sized from the image and that every other document was erased from each
 * table.
 */
package app.database.migration

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import com.renvodor.playscore.model.database.AppDatabase
import com.renvodor.playscore.model.database.DocumentConfig
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.awt.image.BufferedImage
import java.io.File
import java.util.Date
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DocumentDaoTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a document with one page "p" of size 10×20. The `modified` argument sets
     * `modificationDate`, which the recent list orders by.
     */
    private fun config(id: String, title: String, composer: String, modified: Long, previewOnly: Boolean = false) = DocumentConfig(
        id = id, date = Date(0), modificationDate = Date(modified), importDate = Date(0),
        metadata = DocumentConfig.Metadata(workTitle = title, composer = composer),
        pages = listOf(DocumentConfig.Page("p", fullPageSize = DocumentConfig.Page.PageSize(10f, 20f))),
        previewOnly = previewOnly)

    /**
     * Loads up to ten rows from the paged source and returns their ids in the DAO's order. The
     * cast throws if the factory yields a source of any other type.
     */
    private fun ids(factory: androidx.paging.DataSource.Factory<Int, DocumentConfigWithProcessResults>) =
        (factory.create() as DocumentConfigCursorMapper).loadRange(0, 10).map { it.config.id }

    @Test
    fun sortOrdersSearchAndStaleRows() = runBlocking {
        // The in-memory database disappears on close. Main-thread queries are allowed because the
        // DAO is called directly on the test thread.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.dao()
        dao.saveConfig(config("cello", "Cello Suite", "Anders", 1000))
        dao.saveConfig(config("allegro", "allegro", "Zimmer", 3000))
        // Being preview-only, aria is expected to be absent from every list, search and count
        // below.
        dao.saveConfig(config("aria", "Aria", "Aaron", 2000, previewOnly = true))
        dao.saveQuarantineInfo(DocumentQuarantineInfo("cello", 0))
        // "gone" has no `DocumentConfig` row, which makes this quarantine row stale for
        // `clearStaleData`.
        dao.saveQuarantineInfo(DocumentQuarantineInfo("gone", 1))

        // Recent: newest first; Name: by title; third tab: by composer, case ignored; previews never listed.
        assertEquals(listOf("allegro", "cello"), ids(dao.observeRecent()))
        // Title order puts lowercase "allegro" before "Cello Suite". By raw character codes, 'C'
        // would come before 'a', so the case is ignored here too.
        assertEquals(listOf("allegro", "cello"), ids(dao.observeFavorites()))
        // Composer order gives Anders (cello) before Zimmer (allegro), which is the reverse of the
        // other two lists.
        assertEquals(listOf("cello", "allegro"), ids(dao.observeAll()))
        // Search matches any metadata field, case ignored.
        assertEquals(listOf("cello"), ids(dao.observeRecentFor("%SUITE%")))
        assertEquals(listOf("allegro"), ids(dao.observeFavoritesFor("%zim%")))
        // "aria" matches only the preview-only document, so the empty result shows that previews
        // are left out of searches as well.
        assertEquals(emptyList<String>(), ids(dao.observeAllFor("%aria%")))
        // `observeIdsFor` is a flow, and `first()` takes its current list.
        assertEquals(listOf("cello"), dao.observeIdsFor("%cello%").first())
        // Three documents were saved, but the preview-only one is not counted.
        assertEquals(2, dao.countDocuments())

        // Stale data: result rows whose document is gone are removed, the others kept.
        dao.clearStaleData()
        // Cello's quarantine row, whose document exists, keeps its page value of 0.
        assertEquals(0, dao.loadDocument("cello")!!.documentQuarantineInfo!!.possibleCrashProcessingPage)
        // One row is left, so the row for "gone" was deleted.
        db.openHelper.readableDatabase.query("SELECT documentId FROM DocumentQuarantineInfo").use { assertEquals(1, it.count) }
        db.close()
    }

    @Test
    fun migrationFrom1SizesImagePagesAndErasesUnsizableDocuments() {
        // A version-1 database: the schema of AppDatabase_Impl, pages without fullPageSize.
        val file = app.getDatabasePath("v1-test").apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE IF NOT EXISTS `DocumentConfig` (`id` TEXT NOT NULL, `writeable` INTEGER NOT NULL, `date` INTEGER NOT NULL, `modificationDate` INTEGER NOT NULL, `importDate` INTEGER NOT NULL, `pages` TEXT NOT NULL, `pdf` TEXT, `userTitle` TEXT, `userTempo` INTEGER NOT NULL, `readScoreFlags` TEXT, `staffPlayOptions` TEXT, `playOptions` TEXT, `autoDetectTransposingInstruments` INTEGER NOT NULL, `multiVoiceStaves` INTEGER NOT NULL, `previewOnly` INTEGER NOT NULL, `metadata_workNumber` TEXT, `metadata_workTitle` TEXT NOT NULL, `metadata_movementNumber` TEXT, `metadata_movementTitle` TEXT, `metadata_composer` TEXT, `metadata_lyricist` TEXT, `metadata_arranger` TEXT, PRIMARY KEY(`id`))")
            // Creates one index per metadata column plus one on `modificationDate`.
            for (column in listOf("workNumber", "workTitle", "movementNumber", "movementTitle", "composer", "lyricist", "arranger").map { "metadata_$it" } + "modificationDate") {
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_$column` ON `DocumentConfig` (`$column`)")
            }
            db.execSQL("CREATE TABLE IF NOT EXISTS `FullDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pages` TEXT NOT NULL, PRIMARY KEY(`documentId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `SinglePageDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `page` TEXT, PRIMARY KEY(`documentId`))")
            db.execSQL("CREATE TABLE IF NOT EXISTS `DocumentQuarantineInfo` (`documentId` TEXT NOT NULL, `possibleCrashProcessingPage` INTEGER, PRIMARY KEY(`documentId`))")
            // Every page is `{"pageId":"p1"}` without `fullPageSize`. "sized" gets an image later,
            // "nofile" never does, and "preview" is flagged preview-only and gets no results row.
            for ((id, preview) in listOf("sized" to 0, "nofile" to 0, "preview" to 1)) {
                db.execSQL("INSERT INTO DocumentConfig (id, writeable, date, modificationDate, importDate, pages, userTempo, autoDetectTransposingInstruments, multiVoiceStaves, previewOnly, metadata_workTitle) VALUES (?, 1, 0, 0, 0, ?, 80, 0, 0, ?, ?)",
                    arrayOf(id, """[{"pageId":"p1"}]""", preview, id))
                // The result page 0 still holds a 1×1 `fullPageSize`, which the migration must
                // strip rather than use.
                if (preview == 0) db.execSQL("INSERT INTO FullDocumentProcessResults VALUES (?, 0, '{}', 0, ?)",
                    arrayOf(id, """{"0":{"processError":0,"fullPageSize":{"width":1,"height":1}}}"""))
            }
            db.execSQL("INSERT INTO DocumentQuarantineInfo VALUES ('nofile', 0)")
            // Setting version 1 makes Room run the 1-to-2 migration when the builder below opens
            // the file.
            db.version = 1
        }
        // Only "sized" gets `documents/sized/pages/p1.png`, at 40×60.
        val pages = File(app.filesDir, "documents/sized/pages").apply { mkdirs() }
        ImageIO.write(BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", File(pages, "p1.png"))

        val db = Room.databaseBuilder(app, AppDatabase::class.java, "v1-test").addMigrations(DatabaseMigration1To2(app))
            .allowMainThreadQueries().build()
        val config = runBlocking { db.dao().loadConfig("sized") }!!
        // The size comes from the 40×60 image, not from the 1×1 value in the results row.
        assertEquals(DocumentConfig.Page.PageSize(40f, 60f), config.pages[0].fullPageSize)
        val sqlite = db.openHelper.readableDatabase
        sqlite.query("SELECT pages FROM FullDocumentProcessResults WHERE documentId = ?", arrayOf("sized")).use {
            it.moveToFirst()
            assertFalse(JSONObject(it.getString(0)).getJSONObject("0").has("fullPageSize"))
        }
        // The unsizable and the preview-only documents are gone from every table.
        for (table in listOf("DocumentConfig" to "id", "FullDocumentProcessResults" to "documentId", "DocumentQuarantineInfo" to "documentId")) {
            // Each table must have no row for any id other than "sized". The table name is used as
            // the failure message.
            sqlite.query("SELECT ${table.second} FROM ${table.first} WHERE ${table.second} != ?", arrayOf("sized")).use { assertEquals(table.first, 0, it.count) }
        }
        db.close()
    }
}

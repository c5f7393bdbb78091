/*
 * Supplies the database's SQLite open helper, invalidation tracker and data-access object for a
 * version-2 schema of four tables, each keyed by a text document identifier. createOpenHelper
 * wraps a delegate in a RoomOpenHelper: on a fresh database the delegate creates every table and
 * index and records the schema hash, on each open it stores the connection and starts the
 * invalidation tracker, and when asked it compares the live tables with the expected columns and
 * indexes. clearAllTables and dao work through the open helper and state held by the base class,
 * and dao builds its object at most once.
 */
package com.renvodor.playscore.model.database;

import android.content.Context;

import app.database.migration.DocumentDao;
import app.database.migration.DocumentRepository;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  public static final int RESERVED;
  /**
   * Volatile so that the unlocked read in dao() sees either null or a fully constructed object,
   * which the double-checked locking there depends on.
   */
  public volatile DocumentRepository documentDao;

  static {
    RESERVED = 0;
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 2; the first string passed after it is the identity hash
    // that createAllTables also writes into room_master_table, and RoomOpenHelper compares the
    // stored value with it on open to catch a database built from a different schema.
    final RoomOpenHelper opHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run on a database where some tables are already
        // present without raising an error; the columns here must match onValidateSchema exactly,
        // including which ones are NOT NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DocumentConfig` (`id` TEXT NOT NULL, `writeable` INTEGER NOT NULL, `date` INTEGER NOT NULL, `modificationDate` INTEGER NOT NULL, `importDate` INTEGER NOT NULL, `pages` TEXT NOT NULL, `pdf` TEXT, `userTitle` TEXT, `userTempo` INTEGER NOT NULL, `readScoreFlags` TEXT, `staffPlayOptions` TEXT, `playOptions` TEXT, `autoDetectTransposingInstruments` INTEGER NOT NULL, `multiVoiceStaves` INTEGER NOT NULL, `previewOnly` INTEGER NOT NULL, `metadata_workNumber` TEXT, `metadata_workTitle` TEXT NOT NULL, `metadata_movementNumber` TEXT, `metadata_movementTitle` TEXT, `metadata_composer` TEXT, `metadata_lyricist` TEXT, `metadata_arranger` TEXT, PRIMARY KEY(`id`))");
        // Each of the eight indexes covers one column and is non-unique; adding, renaming or
        // removing one here without doing the same in _indicesDocumentConfig makes validation
        // fail.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_workNumber` ON `DocumentConfig` (`metadata_workNumber`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_workTitle` ON `DocumentConfig` (`metadata_workTitle`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_movementNumber` ON `DocumentConfig` (`metadata_movementNumber`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_movementTitle` ON `DocumentConfig` (`metadata_movementTitle`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_composer` ON `DocumentConfig` (`metadata_composer`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_lyricist` ON `DocumentConfig` (`metadata_lyricist`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_arranger` ON `DocumentConfig` (`metadata_arranger`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_modificationDate` ON `DocumentConfig` (`modificationDate`)");
        // documentId is the primary key, so this table holds at most one full result per document.
        db.execSQL("CREATE TABLE IF NOT EXISTS `FullDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pages` TEXT NOT NULL, PRIMARY KEY(`documentId`))");
        // Also keyed by documentId alone, so only one single-page result, with its pageIndex, can
        // be stored per document.
        db.execSQL("CREATE TABLE IF NOT EXISTS `SinglePageDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `page` TEXT, PRIMARY KEY(`documentId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `DocumentQuarantineInfo` (`documentId` TEXT NOT NULL, `possibleCrashProcessingPage` INTEGER, PRIMARY KEY(`documentId`))");
        // room_master_table holds one row at id 42; INSERT OR REPLACE overwrites it, so re-running
        // creation never adds a second hash row.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0ac484af9ee9a0a03cfa84559e65082')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops only the four entity tables; IF EXISTS keeps this from failing on a database where
        // some were never created.
        db.execSQL("DROP TABLE IF EXISTS `DocumentConfig`");
        db.execSQL("DROP TABLE IF EXISTS `FullDocumentProcessResults`");
        db.execSQL("DROP TABLE IF EXISTS `SinglePageDocumentProcessResults`");
        db.execSQL("DROP TABLE IF EXISTS `DocumentQuarantineInfo`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
            Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(i));
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
            Objects.requireNonNull(AppDatabase_Impl.this.mCallbacks.get(i));
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The connection is stored before the tracker is initialised and before callbacks run, so
        // both see an open database through mDatabase.
        AppDatabase_Impl.this.mDatabase = db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
            AppDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes Room's FTS sync triggers before any migration runs, so migration statements are
        // not affected by them.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsDocumentConfig = new HashMap<String, TableInfo.Column>(22);
        // Arguments are name, type affinity, not-null flag, position in the primary key (1 here, 0
        // for non-key columns) and default value (none); for example pdf is nullable, matching the
        // absence of NOT NULL on it in createAllTables.
        _columnsDocumentConfig.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
        _columnsDocumentConfig.put("writeable", new TableInfo.Column("writeable", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("modificationDate", new TableInfo.Column("modificationDate", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("importDate", new TableInfo.Column("importDate", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("pages", new TableInfo.Column("pages", "TEXT", true, 0, null, 1));
        _columnsDocumentConfig.put("pdf", new TableInfo.Column("pdf", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("userTitle", new TableInfo.Column("userTitle", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("userTempo", new TableInfo.Column("userTempo", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("readScoreFlags", new TableInfo.Column("readScoreFlags", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("staffPlayOptions", new TableInfo.Column("staffPlayOptions", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("playOptions", new TableInfo.Column("playOptions", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("autoDetectTransposingInstruments", new TableInfo.Column("autoDetectTransposingInstruments", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("multiVoiceStaves", new TableInfo.Column("multiVoiceStaves", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("previewOnly", new TableInfo.Column("previewOnly", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("metadata_workNumber", new TableInfo.Column("metadata_workNumber", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_workTitle", new TableInfo.Column("metadata_workTitle", "TEXT", true, 0, null, 1));
        _columnsDocumentConfig.put("metadata_movementNumber", new TableInfo.Column("metadata_movementNumber", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_movementTitle", new TableInfo.Column("metadata_movementTitle", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_composer", new TableInfo.Column("metadata_composer", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_lyricist", new TableInfo.Column("metadata_lyricist", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_arranger", new TableInfo.Column("metadata_arranger", "TEXT", false, 0, null, 1));
        // An empty set means the existing table must declare no foreign keys at all to compare
        // equal.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentConfig = new HashSet<TableInfo.ForeignKey>(0);
        // Sized for the eight single-column indexes that createAllTables creates.
        final HashSet<TableInfo.Index> _indicesDocumentConfig = new HashSet<TableInfo.Index>(8);
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_workNumber", false, Arrays.asList("metadata_workNumber")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_workTitle", false, Arrays.asList("metadata_workTitle")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_movementNumber", false, Arrays.asList("metadata_movementNumber")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_movementTitle", false, Arrays.asList("metadata_movementTitle")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_composer", false, Arrays.asList("metadata_composer")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_lyricist", false, Arrays.asList("metadata_lyricist")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_metadata_arranger", false, Arrays.asList("metadata_arranger")));
        _indicesDocumentConfig.add(new TableInfo.Index("index_DocumentConfig_modificationDate", false, Arrays.asList("modificationDate")));
        final TableInfo _infoDocumentConfig = new TableInfo("DocumentConfig", _columnsDocumentConfig, _foreignKeysDocumentConfig, _indicesDocumentConfig);
        // Reads the columns, foreign keys and indexes of the table as it actually exists in db, so
        // equality fails on any difference in type, nullability, key position or index.
        final TableInfo _existingDocumentConfig = TableInfo.read(db, "DocumentConfig");
        if (! _infoDocumentConfig.equals(_existingDocumentConfig)) {
          // The message carries both descriptions so a mismatch can be diagnosed from the expected
          // versus found text.
          return new RoomOpenHelper.ValidationResult(false, "DocumentConfig(com.renvodor.playscore.model.database.DocumentConfig).\n"
                  + " Expected:\n" + _infoDocumentConfig + "\n"
                  + " Found:\n" + _existingDocumentConfig);
        }
        // Five columns, only documentId in the primary key, and no indexes or foreign keys
        // expected.
        final HashMap<String, TableInfo.Column> _columnsFullDocumentProcessResults = new HashMap<String, TableInfo.Column>(5);
        _columnsFullDocumentProcessResults.put("documentId", new TableInfo.Column("documentId", "TEXT", true, 1, null, 1));
        _columnsFullDocumentProcessResults.put("processDate", new TableInfo.Column("processDate", "INTEGER", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("readScoreInfo", new TableInfo.Column("readScoreInfo", "TEXT", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("processResult", new TableInfo.Column("processResult", "INTEGER", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("pages", new TableInfo.Column("pages", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFullDocumentProcessResults = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFullDocumentProcessResults = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFullDocumentProcessResults = new TableInfo("FullDocumentProcessResults", _columnsFullDocumentProcessResults, _foreignKeysFullDocumentProcessResults, _indicesFullDocumentProcessResults);
        final TableInfo _existingFullDocumentProcessResults = TableInfo.read(db, "FullDocumentProcessResults");
        if (! _infoFullDocumentProcessResults.equals(_existingFullDocumentProcessResults)) {
          return new RoomOpenHelper.ValidationResult(false, "FullDocumentProcessResults(com.renvodor.playscore.model.database.FullDocumentProcessResults).\n"
                  + " Expected:\n" + _infoFullDocumentProcessResults + "\n"
                  + " Found:\n" + _existingFullDocumentProcessResults);
        }
        // Same pattern as above, with page the only nullable column.
        final HashMap<String, TableInfo.Column> _columnsSinglePageDocumentProcessResults = new HashMap<String, TableInfo.Column>(6);
        _columnsSinglePageDocumentProcessResults.put("documentId", new TableInfo.Column("documentId", "TEXT", true, 1, null, 1));
        _columnsSinglePageDocumentProcessResults.put("processDate", new TableInfo.Column("processDate", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("readScoreInfo", new TableInfo.Column("readScoreInfo", "TEXT", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("processResult", new TableInfo.Column("processResult", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("page", new TableInfo.Column("page", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSinglePageDocumentProcessResults = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSinglePageDocumentProcessResults = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSinglePageDocumentProcessResults = new TableInfo("SinglePageDocumentProcessResults", _columnsSinglePageDocumentProcessResults, _foreignKeysSinglePageDocumentProcessResults, _indicesSinglePageDocumentProcessResults);
        final TableInfo _existingSinglePageDocumentProcessResults = TableInfo.read(db, "SinglePageDocumentProcessResults");
        if (! _infoSinglePageDocumentProcessResults.equals(_existingSinglePageDocumentProcessResults)) {
          return new RoomOpenHelper.ValidationResult(false, "SinglePageDocumentProcessResults(com.renvodor.playscore.model.database.SinglePageDocumentProcessResults).\n"
                  + " Expected:\n" + _infoSinglePageDocumentProcessResults + "\n"
                  + " Found:\n" + _existingSinglePageDocumentProcessResults);
        }
        // possibleCrashProcessingPage is nullable, so a row can exist with no page recorded.
        final HashMap<String, TableInfo.Column> _columnsDocumentQuarantineInfo = new HashMap<String, TableInfo.Column>(2);
        _columnsDocumentQuarantineInfo.put("documentId", new TableInfo.Column("documentId", "TEXT", true, 1, null, 1));
        _columnsDocumentQuarantineInfo.put("possibleCrashProcessingPage", new TableInfo.Column("possibleCrashProcessingPage", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDocumentQuarantineInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDocumentQuarantineInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDocumentQuarantineInfo = new TableInfo("DocumentQuarantineInfo", _columnsDocumentQuarantineInfo, _foreignKeysDocumentQuarantineInfo, _indicesDocumentQuarantineInfo);
        final TableInfo _existingDocumentQuarantineInfo = TableInfo.read(db, "DocumentQuarantineInfo");
        if (! _infoDocumentQuarantineInfo.equals(_existingDocumentQuarantineInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DocumentQuarantineInfo(com.renvodor.playscore.model.database.DocumentQuarantineInfo).\n"
                  + " Expected:\n" + _infoDocumentQuarantineInfo + "\n"
                  + " Found:\n" + _existingDocumentQuarantineInfo);
        }
        // Reached only after all four tables matched their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // No work is needed after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "d0ac484af9ee9a0a03cfa84559e65082", "05f25bec963f4c76ff78df22b2e6a083");
    // Context and name come from the configuration the builder supplied; a null context is
    // rejected before any helper is built.
    final Context _context = config.context;
    final String _name = config.name;
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // Installing opHelper as the callback routes the helper's create, upgrade and open events into
    // the delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(opHelper).build();
    // The factory in the configuration decides which SQLite helper implementation is used.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because the schema has no FTS shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these four table names are observed, so writes are reported to observers only when they
    // touch one of them.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DocumentConfig","FullDocumentProcessResults","SinglePageDocumentProcessResults","DocumentQuarantineInfo");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DocumentRepository is registered with an empty list, meaning it needs no type converters to
    // be supplied.
    _typeConvertersMap.put(DocumentRepository.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Obtains a writable connection, opening the database if needed, so this call may trigger
    // creation or migration.
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    // Rows are deleted but the tables, indexes and the room_master_table hash stay; each DELETE
    // runs on its own, with no transaction opened in this method.
    for (String _table : new String[]{"DocumentConfig", "FullDocumentProcessResults", "SinglePageDocumentProcessResults", "DocumentQuarantineInfo"}) {
      // The table name comes only from the fixed array above, so the concatenation never takes
      // outside input.
      _db.execSQL("DELETE FROM `" + _table + "`");
    }
  }

  @Override
  public DocumentRepository dao() {
    if (documentDao != null) {
      return documentDao;
    } else {
      synchronized(this) {
        if(documentDao == null) {
          documentDao = new DocumentDao(this);
        }
        return documentDao;
      }
    }
  }
}

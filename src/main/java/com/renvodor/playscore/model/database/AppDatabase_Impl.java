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

import k.z.h_2;
import k.z.n_2;
import k.z.r;
import k.z.z.d;

/**
 * Describes four tables: how they are created, dropped and checked against the declared columns
 * and indices. It also hands out one shared DocumentRepository.
 */
public final class AppDatabase_Impl extends AppDatabase {
  public static final int RESERVED;
  public volatile DocumentRepository documentDao;

  static {
    RESERVED = 0;
  }

  @Override
  public k.b0.a.c e(h_2 config) {
    // The first string after the callback must equal the identity hash that a() writes into
    // room_master_table. A schema change needs both updated together with the expected columns in
    // g().
    final r opHelper = new r(config, new r.a_2(2) {
      @Override
      public void a(k.b0.a.b db) {
        // IF NOT EXISTS lets this run again on a file that already has the table. The column
        // names, types and NOT NULL flags must match the entries built in g(), or validation
        // reports a mismatch.
        db.p("CREATE TABLE IF NOT EXISTS `DocumentConfig` (`id` TEXT NOT NULL, `writeable` INTEGER NOT NULL, `date` INTEGER NOT NULL, `modificationDate` INTEGER NOT NULL, `importDate` INTEGER NOT NULL, `pages` TEXT NOT NULL, `pdf` TEXT, `userTitle` TEXT, `userTempo` INTEGER NOT NULL, `readScoreFlags` TEXT, `staffPlayOptions` TEXT, `playOptions` TEXT, `autoDetectTransposingInstruments` INTEGER NOT NULL, `multiVoiceStaves` INTEGER NOT NULL, `previewOnly` INTEGER NOT NULL, `metadata_workNumber` TEXT, `metadata_workTitle` TEXT NOT NULL, `metadata_movementNumber` TEXT, `metadata_movementTitle` TEXT, `metadata_composer` TEXT, `metadata_lyricist` TEXT, `metadata_arranger` TEXT, PRIMARY KEY(`id`))");
        // These eight index names are repeated in g(); renaming one here without renaming it there
        // fails validation.
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_workNumber` ON `DocumentConfig` (`metadata_workNumber`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_workTitle` ON `DocumentConfig` (`metadata_workTitle`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_movementNumber` ON `DocumentConfig` (`metadata_movementNumber`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_movementTitle` ON `DocumentConfig` (`metadata_movementTitle`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_composer` ON `DocumentConfig` (`metadata_composer`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_lyricist` ON `DocumentConfig` (`metadata_lyricist`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_metadata_arranger` ON `DocumentConfig` (`metadata_arranger`)");
        db.p("CREATE INDEX IF NOT EXISTS `index_DocumentConfig_modificationDate` ON `DocumentConfig` (`modificationDate`)");
        db.p("CREATE TABLE IF NOT EXISTS `FullDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pages` TEXT NOT NULL, PRIMARY KEY(`documentId`))");
        db.p("CREATE TABLE IF NOT EXISTS `SinglePageDocumentProcessResults` (`documentId` TEXT NOT NULL, `processDate` INTEGER NOT NULL, `readScoreInfo` TEXT NOT NULL, `processResult` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `page` TEXT, PRIMARY KEY(`documentId`))");
        db.p("CREATE TABLE IF NOT EXISTS `DocumentQuarantineInfo` (`documentId` TEXT NOT NULL, `possibleCrashProcessingPage` INTEGER, PRIMARY KEY(`documentId`))");
        db.p("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed id 42 keeps a single row, so running this again
        // overwrites the hash instead of adding a row.
        db.p("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0ac484af9ee9a0a03cfa84559e65082')");
      }

      @Override
      public void b(k.b0.a.b db) {
        // Drops every table this class creates, so all stored rows are lost. The entries of h are
        // only checked, not called.
        db.p("DROP TABLE IF EXISTS `DocumentConfig`");
        db.p("DROP TABLE IF EXISTS `FullDocumentProcessResults`");
        db.p("DROP TABLE IF EXISTS `SinglePageDocumentProcessResults`");
        db.p("DROP TABLE IF EXISTS `DocumentQuarantineInfo`");
        if (AppDatabase_Impl.this.h != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
            // Throws NullPointerException on the first null entry; the entries are otherwise left
            // untouched.
            Objects.requireNonNull(AppDatabase_Impl.this.h.get(i));
          }
        }
      }

      @Override
      public void c(k.b0.a.b db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
            // Same check as in b(): a null entry in h throws, and a null h skips the loop.
            Objects.requireNonNull(AppDatabase_Impl.this.h.get(i));
          }
        }
      }

      @Override
      public void d(k.b0.a.b db) {
        // a is assigned before k(db) and the entries of h run, so it already holds db while they
        // execute.
        AppDatabase_Impl.this.a = db;
        AppDatabase_Impl.this.k(db);
        if (AppDatabase_Impl.this.h != null) {
          for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
            // Entries are called in list order with the same db; a null h means none are called.
            AppDatabase_Impl.this.h.get(i).a(db);
          }
        }
      }

      @Override
      public void f(k.b0.a.b db) {
        k.z.z.b.a(db);
      }

      @Override
      public r.b g(k.b0.a.b db) {
        // The capacity 22 equals the number of columns declared for DocumentConfig.
        final HashMap<String, d.a_2> _columnsDocumentConfig = new HashMap<String, d.a_2>(22);
        // The third argument is true exactly for the columns declared NOT NULL in a(). The fourth
        // is 1 only for the primary key column of each table.
        _columnsDocumentConfig.put("id", new d.a_2("id", "TEXT", true, 1, null, 1));
        _columnsDocumentConfig.put("writeable", new d.a_2("writeable", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("date", new d.a_2("date", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("modificationDate", new d.a_2("modificationDate", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("importDate", new d.a_2("importDate", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("pages", new d.a_2("pages", "TEXT", true, 0, null, 1));
        _columnsDocumentConfig.put("pdf", new d.a_2("pdf", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("userTitle", new d.a_2("userTitle", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("userTempo", new d.a_2("userTempo", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("readScoreFlags", new d.a_2("readScoreFlags", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("staffPlayOptions", new d.a_2("staffPlayOptions", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("playOptions", new d.a_2("playOptions", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("autoDetectTransposingInstruments", new d.a_2("autoDetectTransposingInstruments", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("multiVoiceStaves", new d.a_2("multiVoiceStaves", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("previewOnly", new d.a_2("previewOnly", "INTEGER", true, 0, null, 1));
        _columnsDocumentConfig.put("metadata_workNumber", new d.a_2("metadata_workNumber", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_workTitle", new d.a_2("metadata_workTitle", "TEXT", true, 0, null, 1));
        _columnsDocumentConfig.put("metadata_movementNumber", new d.a_2("metadata_movementNumber", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_movementTitle", new d.a_2("metadata_movementTitle", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_composer", new d.a_2("metadata_composer", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_lyricist", new d.a_2("metadata_lyricist", "TEXT", false, 0, null, 1));
        _columnsDocumentConfig.put("metadata_arranger", new d.a_2("metadata_arranger", "TEXT", false, 0, null, 1));
        // No foreign keys are declared, so an empty set is what the existing table must match.
        final HashSet<d.b> _foreignKeysDocumentConfig = new HashSet<d.b>(0);
        // Eight entries, one per CREATE INDEX statement in a(); false for each, since none is
        // declared UNIQUE.
        final HashSet<d.d_2> _indicesDocumentConfig = new HashSet<d.d_2>(8);
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_workNumber", false, Arrays.asList("metadata_workNumber")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_workTitle", false, Arrays.asList("metadata_workTitle")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_movementNumber", false, Arrays.asList("metadata_movementNumber")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_movementTitle", false, Arrays.asList("metadata_movementTitle")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_composer", false, Arrays.asList("metadata_composer")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_lyricist", false, Arrays.asList("metadata_lyricist")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_metadata_arranger", false, Arrays.asList("metadata_arranger")));
        _indicesDocumentConfig.add(new d.d_2("index_DocumentConfig_modificationDate", false, Arrays.asList("modificationDate")));
        final d _infoDocumentConfig = new d("DocumentConfig", _columnsDocumentConfig, _foreignKeysDocumentConfig, _indicesDocumentConfig);
        final d _existingDocumentConfig = d.a(db, "DocumentConfig");
        // The first table that differs ends the check with false and an Expected/Found text.
        // Tables after it are not compared.
        if (! _infoDocumentConfig.equals(_existingDocumentConfig)) {
          return new r.b(false, "DocumentConfig(com.renvodor.playscore.model.database.DocumentConfig).\n"
                  + " Expected:\n" + _infoDocumentConfig + "\n"
                  + " Found:\n" + _existingDocumentConfig);
        }
        // The same steps repeat for each remaining table, with capacities equal to their column
        // counts: 5, 6 and 2.
        final HashMap<String, d.a_2> _columnsFullDocumentProcessResults = new HashMap<String, d.a_2>(5);
        _columnsFullDocumentProcessResults.put("documentId", new d.a_2("documentId", "TEXT", true, 1, null, 1));
        _columnsFullDocumentProcessResults.put("processDate", new d.a_2("processDate", "INTEGER", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("readScoreInfo", new d.a_2("readScoreInfo", "TEXT", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("processResult", new d.a_2("processResult", "INTEGER", true, 0, null, 1));
        _columnsFullDocumentProcessResults.put("pages", new d.a_2("pages", "TEXT", true, 0, null, 1));
        final HashSet<d.b> _foreignKeysFullDocumentProcessResults = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesFullDocumentProcessResults = new HashSet<d.d_2>(0);
        final d _infoFullDocumentProcessResults = new d("FullDocumentProcessResults", _columnsFullDocumentProcessResults, _foreignKeysFullDocumentProcessResults, _indicesFullDocumentProcessResults);
        final d _existingFullDocumentProcessResults = d.a(db, "FullDocumentProcessResults");
        if (! _infoFullDocumentProcessResults.equals(_existingFullDocumentProcessResults)) {
          return new r.b(false, "FullDocumentProcessResults(com.renvodor.playscore.model.database.FullDocumentProcessResults).\n"
                  + " Expected:\n" + _infoFullDocumentProcessResults + "\n"
                  + " Found:\n" + _existingFullDocumentProcessResults);
        }
        final HashMap<String, d.a_2> _columnsSinglePageDocumentProcessResults = new HashMap<String, d.a_2>(6);
        _columnsSinglePageDocumentProcessResults.put("documentId", new d.a_2("documentId", "TEXT", true, 1, null, 1));
        _columnsSinglePageDocumentProcessResults.put("processDate", new d.a_2("processDate", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("readScoreInfo", new d.a_2("readScoreInfo", "TEXT", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("processResult", new d.a_2("processResult", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("pageIndex", new d.a_2("pageIndex", "INTEGER", true, 0, null, 1));
        _columnsSinglePageDocumentProcessResults.put("page", new d.a_2("page", "TEXT", false, 0, null, 1));
        final HashSet<d.b> _foreignKeysSinglePageDocumentProcessResults = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesSinglePageDocumentProcessResults = new HashSet<d.d_2>(0);
        final d _infoSinglePageDocumentProcessResults = new d("SinglePageDocumentProcessResults", _columnsSinglePageDocumentProcessResults, _foreignKeysSinglePageDocumentProcessResults, _indicesSinglePageDocumentProcessResults);
        final d _existingSinglePageDocumentProcessResults = d.a(db, "SinglePageDocumentProcessResults");
        if (! _infoSinglePageDocumentProcessResults.equals(_existingSinglePageDocumentProcessResults)) {
          return new r.b(false, "SinglePageDocumentProcessResults(com.renvodor.playscore.model.database.SinglePageDocumentProcessResults).\n"
                  + " Expected:\n" + _infoSinglePageDocumentProcessResults + "\n"
                  + " Found:\n" + _existingSinglePageDocumentProcessResults);
        }
        final HashMap<String, d.a_2> _columnsDocumentQuarantineInfo = new HashMap<String, d.a_2>(2);
        _columnsDocumentQuarantineInfo.put("documentId", new d.a_2("documentId", "TEXT", true, 1, null, 1));
        _columnsDocumentQuarantineInfo.put("possibleCrashProcessingPage", new d.a_2("possibleCrashProcessingPage", "INTEGER", false, 0, null, 1));
        final HashSet<d.b> _foreignKeysDocumentQuarantineInfo = new HashSet<d.b>(0);
        final HashSet<d.d_2> _indicesDocumentQuarantineInfo = new HashSet<d.d_2>(0);
        final d _infoDocumentQuarantineInfo = new d("DocumentQuarantineInfo", _columnsDocumentQuarantineInfo, _foreignKeysDocumentQuarantineInfo, _indicesDocumentQuarantineInfo);
        final d _existingDocumentQuarantineInfo = d.a(db, "DocumentQuarantineInfo");
        if (! _infoDocumentQuarantineInfo.equals(_existingDocumentQuarantineInfo)) {
          return new r.b(false, "DocumentQuarantineInfo(com.renvodor.playscore.model.database.DocumentQuarantineInfo).\n"
                  + " Expected:\n" + _infoDocumentQuarantineInfo + "\n"
                  + " Found:\n" + _existingDocumentQuarantineInfo);
        }
        // Reached only when all four tables matched their expected descriptions.
        return new r.b(true, null);
      }

      @Override
      public void e(k.b0.a.b db) {
      }
    }, "d0ac484af9ee9a0a03cfa84559e65082", "05f25bec963f4c76ff78df22b2e6a083");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context is rejected with IllegalArgumentException, and no helper is built. The name
    // is passed on without a check.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final k.b0.a.c.b _sqliteConfig = new k.b0.a.c.b(_context, _name, opHelper, false);
    final k.b0.a.c _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public n_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists the same four table names that a() creates and b() drops; a new table has to be added
    // in all three places.
    return new n_2(this, _shadowTablesMap, _viewTables, "DocumentConfig","FullDocumentProcessResults","SinglePageDocumentProcessResults","DocumentQuarantineInfo");
  }

  @Override
  public Map<Class<?>, List<Class<?>>> g() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // DocumentRepository is registered with an empty converter list.
    _typeConvertersMap.put(DocumentRepository.class, Collections.emptyList());
    return _typeConvertersMap;
  }

  @Override
  public DocumentRepository getDao() {
    // Double-checked locking: the volatile field lets this unlocked read see a fully built
    // DocumentDao. The locked recheck means at most one is created per database instance.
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

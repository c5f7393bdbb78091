/*
 * Converts each page of rows from a Room paging query into DocumentConfigWithProcessResults items,
 * pairing the DocumentConfig built from a row's columns with full results, single-page results and
 * quarantine info looked up by that row's id. LimitOffsetDataSource runs the query and hands the
 * rows to convertRows. convertRows first walks the cursor to collect ids as map keys, then calls
 * the three dao loaders with those maps, then rewinds and builds one item per row. Dates and the
 * encoded text columns are turned into objects by dao.dateConverter and dao.documentConverter.
 */
package app.database.migration;

import android.database.Cursor;

import com.renvodor.playscore.model.database.DocumentConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import androidx.collection.ArrayMap;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;

public class DocumentConfigCursorMapper extends LimitOffsetDataSource<app.database.migration.DocumentConfigWithProcessResults> {
    /**
     * Supplies the three bulk loaders and both converters used in convertRows, so it must be
     * non-null before any page is loaded.
     */
    public final DocumentDao dao;

    /**
     * Every constructor argument except dao goes unchanged to the superclass.
     */
    public DocumentConfigCursorMapper(DocumentDao dao, RoomDatabase __db, RoomSQLiteQuery tableQuery, boolean _init, String... tableNames) {
        super(__db, tableQuery, _init, tableNames);
        this.dao = dao;
    }

    @Override
    public List<app.database.migration.DocumentConfigWithProcessResults> convertRows(
            Cursor cursor
    ) {
        // Each column index is resolved by name once per page; getColumnIndexOrThrow throws when
        // the cursor has no column of that name, so renaming a column in the query breaks every
        // page load.
        final int index0 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int index1 = CursorUtil.getColumnIndexOrThrow(cursor, "writeable");
        final int index2 = CursorUtil.getColumnIndexOrThrow(cursor, "date");
        final int index3 = CursorUtil.getColumnIndexOrThrow(cursor, "modificationDate");
        final int index4 = CursorUtil.getColumnIndexOrThrow(cursor, "importDate");
        final int index5 = CursorUtil.getColumnIndexOrThrow(cursor, "pages");
        final int index6 = CursorUtil.getColumnIndexOrThrow(cursor, "pdf");
        final int index7 = CursorUtil.getColumnIndexOrThrow(cursor, "userTitle");
        final int index8 = CursorUtil.getColumnIndexOrThrow(cursor, "userTempo");
        final int index9 = CursorUtil.getColumnIndexOrThrow(cursor, "readScoreFlags");
        final int index10 = CursorUtil.getColumnIndexOrThrow(cursor, "staffPlayOptions");
        final int index11 = CursorUtil.getColumnIndexOrThrow(cursor, "playOptions");
        final int index12 = CursorUtil.getColumnIndexOrThrow(cursor, "autoDetectTransposingInstruments");
        final int index13 = CursorUtil.getColumnIndexOrThrow(cursor, "multiVoiceStaves");
        final int index14 = CursorUtil.getColumnIndexOrThrow(cursor, "previewOnly");
        final int index15 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_workNumber");
        final int index16 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_workTitle");
        final int index17 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_movementNumber");
        final int index18 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_movementTitle");
        final int index19 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_composer");
        final int index20 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_lyricist");
        final int index21 = CursorUtil.getColumnIndexOrThrow(cursor, "metadata_arranger");

        // (index `id` to `*ProcessResults`)
        final ArrayMap<String, FullDocumentProcessResults> fullResultsMap = new ArrayMap<String, FullDocumentProcessResults>();
        final ArrayMap<String, SinglePageDocumentProcessResults> singlePageResultsMap = new ArrayMap<String, SinglePageDocumentProcessResults>();
        final ArrayMap<String, DocumentQuarantineInfo> quarantineInfoMap = new ArrayMap<String, DocumentQuarantineInfo>();

        // First pass: each row's id becomes a key with a null value so the loaders know which ids
        // to fetch; rows that share an id collapse into one key and later share the same result
        // objects.
        while (cursor.moveToNext()) {
            final String tmpKey = cursor.getString(index0);
            fullResultsMap.put(tmpKey, null);

            final String tmpKey_1 = cursor.getString(index0);
            singlePageResultsMap.put(tmpKey_1, null);

            final String tmpKey_2 = cursor.getString(index0);
            quarantineInfoMap.put(tmpKey_2, null);
        }
        // Rewinds to before the first row so the second moveToNext loop starts at row 0 again;
        // without it that loop would see no rows and an empty list would be returned.
        cursor.moveToPosition(-1);

        // The maps are read afterwards only through get, so a result reaches an item only if one
        // of these calls has put it under that id; an id still mapped to null gives a null field
        // on the item.
        dao.loadFullResults(fullResultsMap);
        dao.loadSinglePageResults(singlePageResultsMap);
        dao.loadQuarantineInfos(quarantineInfoMap);
        // Sized to the row count because exactly one item is added per row.
        final ArrayList<app.database.migration.DocumentConfigWithProcessResults> _result =
                new ArrayList<app.database.migration.DocumentConfigWithProcessResults>(cursor.getCount());

        while (cursor.moveToNext()) {
            final app.database.migration.DocumentConfigWithProcessResults _item;
            // Stays null only when all 22 mapped columns are null; a single non-null column, even
            // one metadata field, is enough to build a full DocumentConfig.
            final DocumentConfig documentConfig;
            // if document config was not retrieved from db
            if (
                    cursor.isNull(index0)
                    && cursor.isNull(index1)
                    && cursor.isNull(index2)
                    && cursor.isNull(index3)
                    && cursor.isNull(index4)
                    && cursor.isNull(index5)
                    && cursor.isNull(index6)
                    && cursor.isNull(index7)
                    && cursor.isNull(index8)
                    && cursor.isNull(index9)
                    && cursor.isNull(index10)
                    && cursor.isNull(index11)
                    && cursor.isNull(index12)
                    && cursor.isNull(index13)
                    && cursor.isNull(index14)
                    && cursor.isNull(index15)
                    && cursor.isNull(index16)
                    && cursor.isNull(index17)
                    && cursor.isNull(index18)
                    && cursor.isNull(index19)
                    && cursor.isNull(index20)
                    && cursor.isNull(index21)
            ) {
                documentConfig = null;
            } else {
                final String _tmpId;
                if (cursor.isNull(index0)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getString(index0);
                }
                final boolean _tmpWriteable;
                // Stored as an integer with no null check; any non-zero value is true, so 1 or 2
                // give true and 0 gives false.
                _tmpWriteable = cursor.getInt(index1) != 0;
                final Date _tmpDate;
                // A boxed Long keeps a NULL column distinct from 0, so the converter sees the
                // absence of a date rather than a zero timestamp.
                final Long _tmp;
                if (cursor.isNull(index2)) {
                    _tmp = null;
                } else {
                    _tmp = cursor.getLong(index2);
                }
                _tmpDate = dao.dateConverter.toDate(_tmp);
                final Date _tmpModificationDate;
                final Long _tmp_1;
                if (cursor.isNull(index3)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = cursor.getLong(index3);
                }
                _tmpModificationDate = dao.dateConverter.toDate(_tmp_1);
                final Date _tmpImportDate;
                final Long _tmp_2;
                if (cursor.isNull(index4)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(index4);
                }
                _tmpImportDate = dao.dateConverter.toDate(_tmp_2);
                final List<DocumentConfig.Page> _tmpPages;
                final String _tmp_3;
                if (cursor.isNull(index5)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = cursor.getString(index5);
                }
                // The pages text is handed to the converter unchanged, including null, and the
                // converter alone decides what a null column decodes to.
                _tmpPages = dao.documentConverter.decodePages(_tmp_3);
                final DocumentConfig.PdfInfo _tmpPdfInfo;
                final String _tmp_4;
                if (cursor.isNull(index6)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = cursor.getString(index6);
                }
                _tmpPdfInfo = dao.documentConverter.decodePdfInfo(_tmp_4);
                final String _tmpUserTitle;
                if (cursor.isNull(index7)) {
                    _tmpUserTitle = null;
                } else {
                    _tmpUserTitle = cursor.getString(index7);
                }
                final int _tmpUserTempo;
                // Read with getInt and no null check, unlike the text columns around it.
                _tmpUserTempo = cursor.getInt(index8);
                final DocumentConfig.ReadScoreFlags _tmpRead;
                final String _tmp_5;
                if (cursor.isNull(index9)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = cursor.getString(index9);
                }
                _tmpRead = dao.documentConverter.decodeReadScoreFlags(_tmp_5);
                final List<DocumentConfig.StaffPlayOptions> _tmpStaffPlayOptions;
                final String _tmp_6;
                if (cursor.isNull(index10)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = cursor.getString(index10);
                }
                _tmpStaffPlayOptions = dao.documentConverter.decodeStaffPlayOptions(_tmp_6);
                final DocumentConfig.PlayOptions _tmpPlay;
                final String _tmp_7;
                if (cursor.isNull(index11)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = cursor.getString(index11);
                }
                _tmpPlay = dao.documentConverter.decodePlayOptions(_tmp_7);
                final boolean _tmpAutoDetectTransposingInstruments;
                final int _tmp_8;
                _tmp_8 = cursor.getInt(index12);
                _tmpAutoDetectTransposingInstruments = _tmp_8 != 0;
                final boolean _tmpMultiVoiceStaves;
                final int _tmp_9;
                _tmp_9 = cursor.getInt(index13);
                _tmpMultiVoiceStaves = _tmp_9 != 0;
                final boolean _tmpPreviewOnly;
                _tmpPreviewOnly = cursor.getInt(index14) != 0;
                final DocumentConfig.Metadata _tmpMetadata;
                // The metadata_ columns form one embedded object that is null only when all seven
                // are null; a row with only metadata_composer set gets a Metadata whose other six
                // fields are null.
                if (
                        cursor.isNull(index15)
                        && cursor.isNull(index16)
                        && cursor.isNull(index17)
                        && cursor.isNull(index18)
                        && cursor.isNull(index19)
                        && cursor.isNull(index20)
                        && cursor.isNull(index21)
                ) {
                    _tmpMetadata = null;
                } else {
                    final DocumentConfig.Metadata _tmpMetadata_1;
                    final String _tmpWorkNumber;
                    if (cursor.isNull(index15)) {
                        _tmpWorkNumber = null;
                    } else {
                        _tmpWorkNumber = cursor.getString(index15);
                    }
                    final String _tmpWorkTitle;
                    if (cursor.isNull(index16)) {
                        _tmpWorkTitle = null;
                    } else {
                        _tmpWorkTitle = cursor.getString(index16);
                    }
                    final String _tmpMovementNumber;
                    if (cursor.isNull(index17)) {
                        _tmpMovementNumber = null;
                    } else {
                        _tmpMovementNumber = cursor.getString(index17);
                    }
                    final String _tmpMovementTitle;
                    if (cursor.isNull(index18)) {
                        _tmpMovementTitle = null;
                    } else {
                        _tmpMovementTitle = cursor.getString(index18);
                    }
                    final String _tmpComposer;
                    if (cursor.isNull(index19)) {
                        _tmpComposer = null;
                    } else {
                        _tmpComposer = cursor.getString(index19);
                    }
                    final String _tmpLyricist;
                    if (cursor.isNull(index20)) {
                        _tmpLyricist = null;
                    } else {
                        _tmpLyricist = cursor.getString(index20);
                    }
                    final String _tmpArranger;
                    if (cursor.isNull(index21)) {
                        _tmpArranger = null;
                    } else {
                        _tmpArranger = cursor.getString(index21);
                    }
                    _tmpMetadata_1 = new DocumentConfig.Metadata(
                            _tmpWorkNumber,
                            _tmpWorkTitle,
                            _tmpMovementNumber,
                            _tmpMovementTitle,
                            _tmpComposer,
                            _tmpLyricist,
                            _tmpArranger
                    );
                    _tmpMetadata = _tmpMetadata_1;
                }
                // Arguments follow the constructor's order, not the column order: metadata comes
                // right after importDate and before pages.
                documentConfig = new DocumentConfig(
                        _tmpId,
                        _tmpWriteable,
                        _tmpDate,
                        _tmpModificationDate,
                        _tmpImportDate,
                        _tmpMetadata,
                        _tmpPages,
                        _tmpPdfInfo,
                        _tmpUserTitle,
                        _tmpUserTempo,
                        _tmpRead,
                        _tmpStaffPlayOptions,
                        _tmpPlay,
                        _tmpAutoDetectTransposingInstruments,
                        _tmpMultiVoiceStaves,
                        _tmpPreviewOnly
                );
            }
            // Results are looked up with the id read again from the current row; a row whose id is
            // NULL or was not filled in by the loaders gets null for that part.
            _item = new app.database.migration.DocumentConfigWithProcessResults(
                    documentConfig,
                    fullResultsMap.get(cursor.getString(index0)),
                    singlePageResultsMap.get(cursor.getString(index0)),
                    quarantineInfoMap.get(cursor.getString(index0))
            );
            _result.add(_item);
        }

        // Empty when the cursor had no rows.
        return _result;
    }
}

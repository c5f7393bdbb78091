/*
 * Turns each row of a document query into one DocumentConfigWithProcessResults, kept in cursor
 * order. All the work is in c, which reads the cursor twice. The first pass gathers every row's id
 * as a key in three collections. The repository's owner is then asked to load full results,
 * single-page results and quarantine info for those keys. The second pass rebuilds each
 * DocumentConfig from its columns and pairs it with the three values stored under that row's id.
 * Columns that need conversion go through the owner's dateConverter and typeConverter, which are
 * dereferenced for every row that has any non-null column.
 */
package app.database.migration;

import android.database.Cursor;

import com.renvodor.playscore.model.database.DocumentConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import k.z.o_2;
import k.z.s;

import static k.u.y.b.g;

/**
 * Keeps the repository it is given and passes the database object, query, transaction flag and
 * table names to the superclass; the only behaviour defined in this class is c.
 */
public class DocumentListLoader extends k.z.y.a_2<DocumentConfigWithProcessResults> {

    // ////////////////////////////////////////////////////////////////
    // attributes
    // ////////////////////////////////////////////////////////////////

    public final DocumentRepositoryA repository;

    // ////////////////////////////////////////////////////////////////
    // constructors
    // ////////////////////////////////////////////////////////////////

    public DocumentListLoader(DocumentRepositoryA repository, o_2 db, s inputQuery, boolean inTransaction, String... tableNames) {
        // The other four constructor arguments go to the superclass as they are; nothing here
        // inspects them.
        super(db, inputQuery, inTransaction, tableNames);
        // c reaches the owner's converters and its three load methods through this field. The load
        // calls run on every call to c, even for an empty cursor, so a null repository fails at
        // once.
        this.repository = repository;
    }

    // ////////////////////////////////////////////////////////////////
    // methods
    // ////////////////////////////////////////////////////////////////

    @Override
    public List<DocumentConfigWithProcessResults> c(Cursor cursor) {
        // Each column position is looked up once, before any row is read, and then reused as the
        // column index for every row in both passes. These 22 names are exactly the columns the
        // row mapping below reads.
        final int _cursorIndexOfId = g(cursor, "id");
        final int _cursorIndexOfWriteable = g(cursor, "writeable");
        final int _cursorIndexOfDate = g(cursor, "date");
        final int _cursorIndexOfModificationDate = g(cursor, "modificationDate");
        final int _cursorIndexOfImportDate = g(cursor, "importDate");
        final int _cursorIndexOfPages = g(cursor, "pages");
        final int _cursorIndexOfPdf = g(cursor, "pdf");
        final int _cursorIndexOfUserTitle = g(cursor, "userTitle");
        final int _cursorIndexOfUserTempo = g(cursor, "userTempo");
        final int _cursorIndexOfReadScoreFlags = g(cursor, "readScoreFlags");
        final int _cursorIndexOfStaffPlayOptions = g(cursor, "staffPlayOptions");
        final int _cursorIndexOfPlayOptions = g(cursor, "playOptions");
        final int _cursorIndexOfAutoDetectTransposingInstruments = g(cursor, "autoDetectTransposingInstruments");
        final int _cursorIndexOfMultiVoiceStaves = g(cursor, "multiVoiceStaves");
        final int _cursorIndexOfPreviewOnly = g(cursor, "previewOnly");
        final int _cursorIndexOfMetadataWorkNumber = g(cursor, "metadata_workNumber");
        final int _cursorIndexOfMetadataWorkTitle = g(cursor, "metadata_workTitle");
        final int _cursorIndexOfMetadataMovementNumber = g(cursor, "metadata_movementNumber");
        final int _cursorIndexOfMetadataMovementTitle = g(cursor, "metadata_movementTitle");
        final int _cursorIndexOfMetadataComposer = g(cursor, "metadata_composer");
        final int _cursorIndexOfMetadataLyricist = g(cursor, "metadata_lyricist");
        final int _cursorIndexOfMetadataArranger = g(cursor, "metadata_arranger");

        // preload process results
        final k.f.a_2<String, FullDocumentProcessResults> _collectionFullResults = new k.f.a_2<>();
        final k.f.a_2<String, SinglePageDocumentProcessResults> _collectionSinglePageResults = new k.f.a_2<>();
        final k.f.a_2<String, DocumentQuarantineInfo> _collectionQuarantineInfo =
                new k.f.a_2<>();
        // First pass: each row's id string is put as a key in all three collections, with a null
        // placeholder value. Rows that share an id are put under the same key.
        while (cursor.moveToNext()) {
            _collectionFullResults.put(cursor.getString(_cursorIndexOfId), null);
            _collectionSinglePageResults.put(cursor.getString(_cursorIndexOfId), null);
            _collectionQuarantineInfo.put(cursor.getString(_cursorIndexOfId), null);
        }
        // Rewinds to before the first row so that the second loop's moveToNext starts again at row
        // one. Without this the cursor stays past the last row, and the second loop would add
        // nothing.
        cursor.moveToPosition(-1);
        // The three load calls run after every id has been gathered and before any row is built,
        // so each row's lookup at the end of the loop sees whatever these calls left under its id.
        // They run even for an empty cursor, with three collections that hold no keys.
        repository.owner.loadFullResults(_collectionFullResults);
        repository.owner.loadSinglePageResults(_collectionSinglePageResults);
        repository.owner.loadQuarantineInfo(_collectionQuarantineInfo);

        // load data
        final List<DocumentConfigWithProcessResults> _result = new ArrayList<>(cursor.getCount());
        // Second pass, in cursor order. Each row adds exactly one wrapper, so the list ends with
        // as many entries as rows walked, which matches the capacity taken from getCount.
        while (cursor.moveToNext()) {
            final DocumentConfig _item;

            // The config is null only when all 22 mapped columns are null. A single non-null
            // column is enough to build a DocumentConfig, even a flag stored as 0. An all-null row
            // still adds a wrapper, holding a null config beside its three looked-up values.
            if (cursor.isNull(_cursorIndexOfId) &&
                cursor.isNull(_cursorIndexOfWriteable) &&
                cursor.isNull(_cursorIndexOfDate) &&
                cursor.isNull(_cursorIndexOfModificationDate) &&
                cursor.isNull(_cursorIndexOfImportDate) &&
                cursor.isNull(_cursorIndexOfPages) &&
                cursor.isNull(_cursorIndexOfPdf) &&
                cursor.isNull(_cursorIndexOfUserTitle) &&
                cursor.isNull(_cursorIndexOfUserTempo) &&
                cursor.isNull(_cursorIndexOfReadScoreFlags) &&
                cursor.isNull(_cursorIndexOfStaffPlayOptions) &&
                cursor.isNull(_cursorIndexOfPlayOptions) &&
                cursor.isNull(_cursorIndexOfAutoDetectTransposingInstruments) &&
                cursor.isNull(_cursorIndexOfMultiVoiceStaves) &&
                cursor.isNull(_cursorIndexOfPreviewOnly) &&
                cursor.isNull(_cursorIndexOfMetadataWorkNumber) &&
                cursor.isNull(_cursorIndexOfMetadataWorkTitle) &&
                cursor.isNull(_cursorIndexOfMetadataMovementNumber) &&
                cursor.isNull(_cursorIndexOfMetadataMovementTitle) &&
                cursor.isNull(_cursorIndexOfMetadataComposer) &&
                cursor.isNull(_cursorIndexOfMetadataLyricist) &&
                cursor.isNull(_cursorIndexOfMetadataArranger)) {
                _item = null;
            } else {
                final String _tmpId;
                // A null id column gives a config with a null id. Such a row is still built
                // whenever any other column has a value.
                if (cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = cursor.getString(_cursorIndexOfId);
                }
                final boolean _tmpWriteable;
                // Flags are stored as integers: any non-zero value, such as 1 or 5, reads as true,
                // and 0 reads as false. There is no isNull check, so a null column yields whatever
                // getInt returns for it.
                _tmpWriteable = cursor.getInt(_cursorIndexOfWriteable) != 0;
                final Date _tmpDate;
                final Long _tmp;
                // Date columns are read into a nullable Long so that a null column reaches
                // dateConverter.toDate as null rather than as 0. The same steps repeat for the
                // modification and import dates.
                if (cursor.isNull(_cursorIndexOfDate)) {
                    _tmp = null;
                } else {
                    _tmp = cursor.getLong(_cursorIndexOfDate);
                }
                _tmpDate = this.repository.owner.dateConverter.toDate(_tmp);
                final Date _tmpModificationDate;
                final Long _tmp_1;
                if (cursor.isNull(_cursorIndexOfModificationDate)) {
                    _tmp_1 = null;
                } else {
                    _tmp_1 = cursor.getLong(_cursorIndexOfModificationDate);
                }
                _tmpModificationDate = this.repository.owner.dateConverter.toDate(_tmp_1);
                final Date _tmpImportDate;
                final Long _tmp_2;
                if (cursor.isNull(_cursorIndexOfImportDate)) {
                    _tmp_2 = null;
                } else {
                    _tmp_2 = cursor.getLong(_cursorIndexOfImportDate);
                }
                _tmpImportDate = this.repository.owner.dateConverter.toDate(_tmp_2);
                final List<DocumentConfig.Page> _tmpPages;
                final String _tmp_3;
                if (cursor.isNull(_cursorIndexOfPages)) {
                    _tmp_3 = null;
                } else {
                    _tmp_3 = cursor.getString(_cursorIndexOfPages);
                }
                // Pages, pdf, read-score flags, staff play options and play options are stored as
                // strings, and each goes to its own typeConverter method. A null column is passed
                // on as null, and the returned value goes straight into the config.
                _tmpPages = this.repository.owner.typeConverter.toPages(_tmp_3);
                final DocumentConfig.PdfInfo _tmpPdf;
                final String _tmp_4;
                if (cursor.isNull(_cursorIndexOfPdf)) {
                    _tmp_4 = null;
                } else {
                    _tmp_4 = cursor.getString(_cursorIndexOfPdf);
                }
                _tmpPdf = this.repository.owner.typeConverter.toPdfInfo(_tmp_4);
                final String _tmpUserTitle;
                if (cursor.isNull(_cursorIndexOfUserTitle)) {
                    _tmpUserTitle = null;
                } else {
                    _tmpUserTitle = cursor.getString(_cursorIndexOfUserTitle);
                }
                final int _tmpUserTempo;
                // userTempo is a primitive int read without a null check, so the config always
                // receives an int for it.
                _tmpUserTempo = cursor.getInt(_cursorIndexOfUserTempo);
                final DocumentConfig.ReadScoreFlags _tmpReadScoreFlags;
                final String _tmp_5;
                if (cursor.isNull(_cursorIndexOfReadScoreFlags)) {
                    _tmp_5 = null;
                } else {
                    _tmp_5 = cursor.getString(_cursorIndexOfReadScoreFlags);
                }
                _tmpReadScoreFlags = this.repository.owner.typeConverter.toReadScoreFlags(_tmp_5);
                final List<DocumentConfig.StaffPlayOptions> _tmpStaffPlayOptions;
                final String _tmp_6;
                if (cursor.isNull(_cursorIndexOfStaffPlayOptions)) {
                    _tmp_6 = null;
                } else {
                    _tmp_6 = cursor.getString(_cursorIndexOfStaffPlayOptions);
                }
                _tmpStaffPlayOptions = this.repository.owner.typeConverter.toStaffPlayOptions(_tmp_6);
                final DocumentConfig.PlayOptions _tmpPlayOptions;
                final String _tmp_7;
                if (cursor.isNull(_cursorIndexOfPlayOptions)) {
                    _tmp_7 = null;
                } else {
                    _tmp_7 = cursor.getString(_cursorIndexOfPlayOptions);
                }
                _tmpPlayOptions = this.repository.owner.typeConverter.toPlayOptions(_tmp_7);
                final boolean _tmpAutoDetectTransposingInstruments;
                final int _tmp_8;
                _tmp_8 = cursor.getInt(_cursorIndexOfAutoDetectTransposingInstruments);
                // Uses the same non-zero rule as writeable: a stored 2 becomes true and 0 becomes
                // false; multiVoiceStaves and previewOnly follow it too.
                _tmpAutoDetectTransposingInstruments = _tmp_8 != 0;
                final boolean _tmpMultiVoiceStaves;
                final int _tmp_9;
                _tmp_9 = cursor.getInt(_cursorIndexOfMultiVoiceStaves);
                _tmpMultiVoiceStaves = _tmp_9 != 0;
                final boolean _tmpPreviewOnly;
                _tmpPreviewOnly = cursor.getInt(_cursorIndexOfPreviewOnly) != 0;
                final DocumentConfig.Metadata _tmpMetadata_;
                // Metadata is a separate object and is null only when all seven metadata_ columns
                // are null. If just one is set, say metadata_composer, a Metadata is built with
                // that value and null for the other six.
                if (cursor.isNull(_cursorIndexOfMetadataWorkNumber) &&
                    cursor.isNull(_cursorIndexOfMetadataWorkTitle) &&
                    cursor.isNull(_cursorIndexOfMetadataMovementNumber) &&
                    cursor.isNull(_cursorIndexOfMetadataMovementTitle) &&
                    cursor.isNull(_cursorIndexOfMetadataComposer) &&
                    cursor.isNull(_cursorIndexOfMetadataLyricist) &&
                    cursor.isNull(_cursorIndexOfMetadataArranger)) {
                    _tmpMetadata_ = null;
                } else {
                    final String _tmpMetadata_WorkNumber;
                    if (cursor.isNull(_cursorIndexOfMetadataWorkNumber)) {
                        _tmpMetadata_WorkNumber = null;
                    } else {
                        _tmpMetadata_WorkNumber = cursor.getString(_cursorIndexOfMetadataWorkNumber);
                    }
                    final String _tmpMetadata_WorkTitle;
                    if (cursor.isNull(_cursorIndexOfMetadataWorkTitle)) {
                        _tmpMetadata_WorkTitle = null;
                    } else {
                        _tmpMetadata_WorkTitle = cursor.getString(_cursorIndexOfMetadataWorkTitle);
                    }
                    final String _tmpMetadata_MovementNumber;
                    if (cursor.isNull(_cursorIndexOfMetadataMovementNumber)) {
                        _tmpMetadata_MovementNumber = null;
                    } else {
                        _tmpMetadata_MovementNumber =
                                cursor.getString(_cursorIndexOfMetadataMovementNumber);
                    }
                    final String _tmpMetadata_MovementTitle;
                    if (cursor.isNull(_cursorIndexOfMetadataMovementTitle)) {
                        _tmpMetadata_MovementTitle = null;
                    } else {
                        _tmpMetadata_MovementTitle =
                                cursor.getString(_cursorIndexOfMetadataMovementTitle);
                    }
                    final String _tmpMetadata_Composer;
                    if (cursor.isNull(_cursorIndexOfMetadataComposer)) {
                        _tmpMetadata_Composer = null;
                    } else {
                        _tmpMetadata_Composer = cursor.getString(_cursorIndexOfMetadataComposer);
                    }
                    final String _tmpMetadata_Lyricist;
                    if (cursor.isNull(_cursorIndexOfMetadataLyricist)) {
                        _tmpMetadata_Lyricist = null;
                    } else {
                        _tmpMetadata_Lyricist = cursor.getString(_cursorIndexOfMetadataLyricist);
                    }
                    final String _tmpMetadata_Arranger;
                    if (cursor.isNull(_cursorIndexOfMetadataArranger)) {
                        _tmpMetadata_Arranger = null;
                    } else {
                        _tmpMetadata_Arranger = cursor.getString(_cursorIndexOfMetadataArranger);
                    }
                    // The seven values are passed in this order: work number, work title, movement
                    // number, movement title, composer, lyricist, arranger. Any change to the
                    // metadata columns above has to keep this constructor call in step.
                    _tmpMetadata_ =
                            new DocumentConfig.Metadata(_tmpMetadata_WorkNumber,
                                    _tmpMetadata_WorkTitle, _tmpMetadata_MovementNumber,
                                    _tmpMetadata_MovementTitle, _tmpMetadata_Composer,
                                    _tmpMetadata_Lyricist, _tmpMetadata_Arranger);
                }
                // The argument order differs from the column order: metadata goes sixth, straight
                // after the import date and before pages. Any change to the DocumentConfig
                // constructor must be matched here.
                _item = new DocumentConfig(_tmpId, _tmpWriteable, _tmpDate, _tmpModificationDate,
                        _tmpImportDate, _tmpMetadata_, _tmpPages, _tmpPdf, _tmpUserTitle,
                        _tmpUserTempo, _tmpReadScoreFlags, _tmpStaffPlayOptions, _tmpPlayOptions,
                        _tmpAutoDetectTransposingInstruments, _tmpMultiVoiceStaves,
                        _tmpPreviewOnly);
            }
            // The id is read from the cursor again rather than taken from the built config, so
            // these lookups also run for rows whose config is null. Rows with equal ids are looked
            // up under the same key.
            final FullDocumentProcessResults _tmpFullResults =
                    _collectionFullResults.get(cursor.getString(_cursorIndexOfId));
            final SinglePageDocumentProcessResults _tmpSinglePageResults =
                    _collectionSinglePageResults.get(cursor.getString(_cursorIndexOfId));
            final DocumentQuarantineInfo _tmpQuarantineInfo =
                    _collectionQuarantineInfo.get(cursor.getString(_cursorIndexOfId));
            // Each wrapper pairs the row's config, or null, with the full results, single-page
            // results and quarantine info found under its id, in that order.
            _result.add(new DocumentConfigWithProcessResults(
                    _item, _tmpFullResults, _tmpSinglePageResults, _tmpQuarantineInfo));
        }
        // The list is returned in cursor order. An empty cursor gives an empty list, after the
        // three load calls have still run.
        return _result;
    }

}

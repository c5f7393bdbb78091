/*
 * Stores and reads score documents through Room: a DocumentConfig row per document plus three side
 * tables keyed by document id, holding full processing results, single-page results and quarantine
 * info. Writers bind entity fields to positional SQL parameters, turning dates into Longs and
 * nested objects into strings through the shared converter fields. Readers reverse that mapping
 * column by column. Single-document reads first collect matching ids into three ArrayMaps, fill
 * them with one IN query per side table through the load helpers, then pair the config with its
 * results. Paged lists hand a bound query to DocumentConfigCursorMapper, Flows re-run their query
 * when the named tables change, and three composite operations run the superclass logic inside one
 * Room transaction.
 */
package app.database.migration;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.ArrayMap;
import androidx.paging.DataSource;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.renvodor.playscore.model.FeatureModelKt;
import com.renvodor.playscore.model.database.AppDatabase;
import com.renvodor.playscore.model.database.DocumentConfig;
import com.renvodor.playscore.model.database.DocumentProcessResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import app.codec.MoshiProvider;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;

/**
 * Implements the abstract DocumentRepository operations against Room. Overrides fall into a few
 * kinds: single writes wrapped in a transaction, deletes through a shared statement, paged or Flow
 * queries, one-shot reads, and forwards to the superclass inside withTransaction.
 */
public final class DocumentDao extends DocumentRepository
{

	/**
	 * Converts Date to and from the Long stored in the date, modificationDate, importDate and
	 * processDate columns. A null result from fromDate is what makes the binders write SQL NULL.
	 */
	public final AppDatabase.DateConverter dateConverter = new AppDatabase.DateConverter();

	/**
	 * Encodes and decodes the string-valued DocumentConfig columns (pages, pdf, readScoreFlags,
	 * staffPlayOptions, playOptions). The insert and update binders and both config readers share
	 * this one instance, so an encode method and its decode partner must stay compatible.
	 */
	public final DocumentConfig.DocumentConverters documentConverter =
		new DocumentConfig.DocumentConverters();

	/**
	 * Encodes readScoreInfo and page results for the two result tables and decodes readScoreInfo.
	 * The page columns are not decoded here; the load helpers parse them with Moshi adapters
	 * directly.
	 */
	public final DocumentProcessResults.ProcessConverter processConverter =
		new DocumentProcessResults.ProcessConverter();

	/**
	 * Owning database. Every adapter and shared statement below is created against it, and all
	 * queries and transactions in this class go through it.
	 */
	public final RoomDatabase database;

	/**
	 * Inserts a DocumentConfig with OR ABORT, binding 22 parameters in the column order of its
	 * SQL; saveConfig uses it.
	 */
	public final EntityInsertionAdapter<DocumentConfig> documentInsertionAdapter;

	/**
	 * OR ABORT insert for full results, used by saveLayout; fullResultsReplaceAdapter binds the
	 * same five columns with OR REPLACE.
	 */
	public final EntityInsertionAdapter<FullDocumentProcessResults> fullResultsInsertionAdapter;

	/**
	 * OR ABORT insert for single-page results, used by saveMedia; singlePageResultsReplaceAdapter
	 * is its replacing twin.
	 */
	public final EntityInsertionAdapter<SinglePageDocumentProcessResults>
		singlePageResultsInsertionAdapter;

	/**
	 * OR ABORT insert for quarantine info, used by clearPageSet; a conflicting row makes the
	 * insert throw instead of overwriting.
	 */
	public final EntityInsertionAdapter<DocumentQuarantineInfo> quarantineInsertionAdapter;

	/**
	 * OR REPLACE counterpart of singlePageResultsInsertionAdapter, used by
	 * insertSinglePageResults.
	 */
	public final EntityInsertionAdapter<SinglePageDocumentProcessResults>
		singlePageResultsReplaceAdapter;

	/**
	 * OR REPLACE counterpart for full results, used by saveProcessResults.
	 */
	public final EntityInsertionAdapter<FullDocumentProcessResults> fullResultsReplaceAdapter;

	/**
	 * OR REPLACE counterpart for quarantine info, used by saveQuarantineInfo.
	 */
	public final EntityInsertionAdapter<DocumentQuarantineInfo> quarantineReplaceAdapter;

	/**
	 * UPDATE OR ABORT of all DocumentConfig columns matched by id; handle() returns the number of
	 * changed rows, which updateConfigRow passes back.
	 */
	public final EntityDeletionOrUpdateAdapter<DocumentConfig> documentUpdateAdapter;

	/**
	 * Reusable compiled DELETE of the config row with a given id; removeCachedPages acquires,
	 * binds, runs and releases it.
	 */
	public final SharedSQLiteStatement deleteDocumentStatement;

	/**
	 * DELETE of all single-page result rows for a document id, run by flushPendingWrites.
	 */
	public final SharedSQLiteStatement deleteSinglePageResultsStatement;

	/**
	 * DELETE of all full result rows for a document id, run by detachDocument.
	 */
	public final SharedSQLiteStatement deleteFullResultsStatement;

	/**
	 * DELETE of all quarantine rows for a document id, run by removeDocumentDirectory.
	 */
	public final SharedSQLiteStatement deleteQuarantineInfoStatement;

	/**
	 * Builds all adapters and statements once. Each anonymous subclass supplies its SQL in
	 * createQuery and, for adapters, a bind that fills the 1-based placeholders, so the order of
	 * bind calls must match the column list in the SQL exactly.
	 */
	public DocumentDao(final RoomDatabase database)
	{
		this.database = database;
		this.documentInsertionAdapter = new EntityInsertionAdapter<DocumentConfig>(database) {
			@Override
			public void bind(
				final SupportSQLiteStatement statement,
				final DocumentConfig entity
			)
			{
				// Slot 1 is the id. Each nullable field follows the same pattern: a null value is
				// bound explicitly as SQL NULL, otherwise the typed value is bound.
				if(entity.id == null)
				{
					statement.bindNull(1);
				}
				else
				{
					statement.bindString(1, entity.id);
				}

				// SQLite has no boolean type, so flags are stored as 1 or 0; the readers turn them
				// back with getInt != 0.
				statement.bindLong(2, entity.writeable ? 1L : 0L);
				// A null Date comes back from the converter as a null Long and is stored as NULL
				// in slot 3; the two other dates follow in slots 4 and 5.
				final Long date = dateConverter.fromDate(entity.date);

				if(date == null)
				{
					statement.bindNull(3);
				}
				else
				{
					statement.bindLong(3, date);
				}

				final Long modificationDate =
					dateConverter.fromDate(entity.modificationDate);

				if(modificationDate == null)
				{
					statement.bindNull(4);
				}
				else
				{
					statement.bindLong(4, modificationDate);
				}

				final Long importDate = dateConverter.fromDate(entity.importDate);

				if(importDate == null)
				{
					statement.bindNull(5);
				}
				else
				{
					statement.bindLong(5, importDate);
				}

				// Pages, pdf info, read-score flags, staff play options and play options are
				// stored as strings made by documentConverter, in slots 6, 7, 10, 11 and 12.
				final String pages = documentConverter.encodePages(entity.pages);

				if(pages == null)
				{
					statement.bindNull(6);
				}
				else
				{
					statement.bindString(6, pages);
				}

				final String pdf = documentConverter.encodePdfInfo(entity.pdf);

				if(pdf == null)
				{
					statement.bindNull(7);
				}
				else
				{
					statement.bindString(7, pdf);
				}

				if(entity.userTitle == null)
				{
					statement.bindNull(8);
				}
				else
				{
					statement.bindString(8, entity.userTitle);
				}

				// userTempo is bound directly with no null branch, and the readers read it back
				// with getInt.
				statement.bindLong(9, entity.userTempo);

				final String readScoreFlags =
					documentConverter.encodeReadScoreFlags(entity.readScoreFlags);

				if(readScoreFlags == null)
				{
					statement.bindNull(10);
				}
				else
				{
					statement.bindString(10, readScoreFlags);
				}

				final String staffPlayOptions =
					documentConverter.encodeStaffPlayOptions(entity.staffPlayOptions);

				if(staffPlayOptions == null)
				{
					statement.bindNull(11);
				}
				else
				{
					statement.bindString(11, staffPlayOptions);
				}

				final String playOptions =
					documentConverter.encodePlayOptions(entity.playOptions);

				if(playOptions == null)
				{
					statement.bindNull(12);
				}
				else
				{
					statement.bindString(12, playOptions);
				}

				statement.bindLong(13, entity.autoDetectTransposingInstruments ? 1L : 0L);
				statement.bindLong(14, entity.multiVoiceStaves ? 1L : 0L);
				statement.bindLong(15, entity.previewOnly ? 1L : 0L);
				// Metadata is flattened into the seven metadata_ columns, slots 16 to 22, instead
				// of being encoded as one string.
				final DocumentConfig.Metadata metadata = entity.metadata;

				if(metadata != null)
				{
					if(metadata.workNumber == null)
					{
						statement.bindNull(16);
					}
					else
					{
						statement.bindString(16, metadata.workNumber);
					}

					if(metadata.workTitle == null)
					{
						statement.bindNull(17);
					}
					else
					{
						statement.bindString(17, metadata.workTitle);
					}

					if(metadata.movementNumber == null)
					{
						statement.bindNull(18);
					}
					else
					{
						statement.bindString(18, metadata.movementNumber);
					}

					if(metadata.movementTitle == null)
					{
						statement.bindNull(19);
					}
					else
					{
						statement.bindString(19, metadata.movementTitle);
					}

					if(metadata.composer == null)
					{
						statement.bindNull(20);
					}
					else
					{
						statement.bindString(20, metadata.composer);
					}

					if(metadata.lyricist == null)
					{
						statement.bindNull(21);
					}
					else
					{
						statement.bindString(21, metadata.lyricist);
					}

					if(metadata.arranger == null)
					{
						statement.bindNull(22);
					}
					else
					{
						statement.bindString(22, metadata.arranger);
					}
				}
				else
				{
					// With no Metadata object all seven columns become NULL. The readers map an
					// all-NULL set back to metadata == null, so a Metadata whose seven fields are
					// all null also reads back as null.
					statement.bindNull(16);
					statement.bindNull(17);
					statement.bindNull(18);
					statement.bindNull(19);
					statement.bindNull(20);
					statement.bindNull(21);
					statement.bindNull(22);
				}
			}

			@Override
			public String createQuery()
			{
				// OR ABORT: when the insert breaks a unique or primary-key constraint, SQLite
				// aborts the statement and Room throws, leaving the existing row as it was.
				return "INSERT OR ABORT INTO `DocumentConfig` " +
					   "(`id`,`writeable`,`date`,`modificationDate`,`importDate`," +
					   "`pages`,`pdf`,`userTitle`,`userTempo`," +
					   "`readScoreFlags`,`staffPlayOptions`,`playOptions`," +
					   "`autoDetectTransposingInstruments`,`multiVoiceStaves`,`previewOnly`," +
					   "`metadata_workNumber`,`metadata_workTitle`," +
					   "`metadata_movementNumber`,`metadata_movementTitle`," +
					   "`metadata_composer`,`metadata_lyricist`,`metadata_arranger`) " +
					   "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
		};

		this.fullResultsInsertionAdapter =
			new EntityInsertionAdapter<FullDocumentProcessResults>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					FullDocumentProcessResults value
				)
				{
					// Five slots in the order of the column list: documentId, processDate,
					// readScoreInfo, processResult, pages.
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					final Long date = dateConverter.fromDate(value.processDate);

					if(date == null)
					{
						statement.bindNull(2);
					}
					else
					{
						statement.bindLong(2, date);
					}

					final String readScoreInfo =
						processConverter.encodeReadScoreInfo(value.readScoreInfo);

					if(readScoreInfo == null)
					{
						statement.bindNull(3);
					}
					else
					{
						statement.bindString(3, readScoreInfo);
					}

					// processResult is bound as a plain number with no null branch; only the
					// object-valued columns are null-checked.
					statement.bindLong(4, value.processResult);
					// Written by processConverter; loadFullResults parses this column back as a
					// Map from Integer to PageProcessResults, so both sides must agree on that
					// shape.
					final String pages = processConverter.encodePageResults(value.pages);

					if(pages == null)
					{
						statement.bindNull(5);
					}
					else
					{
						statement.bindString(5, pages);
					}
				}

				@Override
				public String createQuery()
				{
					return "INSERT OR ABORT INTO `FullDocumentProcessResults` " +
						   "(`documentId`,`processDate`,`readScoreInfo`,`processResult`,`pages`) " +
						   "VALUES (?,?,?,?,?)";
				}
			};

		this.singlePageResultsInsertionAdapter =
			new EntityInsertionAdapter<SinglePageDocumentProcessResults>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					SinglePageDocumentProcessResults value
				)
				{
					// Six slots: the five shared with the full results table, with pageIndex and a
					// single page object in place of the pages map.
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					final Long date = dateConverter.fromDate(value.processDate);

					if(date == null)
					{
						statement.bindNull(2);
					}
					else
					{
						statement.bindLong(2, date);
					}

					final String readScoreInfo =
						processConverter.encodeReadScoreInfo(value.readScoreInfo);

					if(readScoreInfo == null)
					{
						statement.bindNull(3);
					}
					else
					{
						statement.bindString(3, readScoreInfo);
					}

					statement.bindLong(4, value.processResult);
					// pageIndex is stored in its own column next to the encoded page, so readers
					// get it without decoding the page text.
					statement.bindLong(5, value.pageIndex);
					// loadSinglePageResults parses this string with a PageProcessResults Moshi
					// adapter, so the encoding must stay readable by it.
					final String page = processConverter.encodePageProcessResults(value.page);

					if(page == null)
					{
						statement.bindNull(6);
					}
					else
					{
						statement.bindString(6, page);
					}
				}

				@Override
				public String createQuery()
				{
					return "INSERT OR ABORT INTO `SinglePageDocumentProcessResults` " +
						   "(`documentId`,`processDate`,`readScoreInfo`,`processResult`,`pageIndex`," +
						   "`page`) " +
						   "VALUES (?,?,?,?,?,?)";
				}
			};

		this.quarantineInsertionAdapter =
			new EntityInsertionAdapter<DocumentQuarantineInfo>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					DocumentQuarantineInfo value
				)
				{
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					if(value.possibleCrashProcessingPage == null)
					{
						statement.bindNull(2);
					}
					else
					{
						// A null Integer is stored as NULL and loadQuarantineInfos reads NULL back
						// as null, so the difference between no page and page 0 survives the round
						// trip.
						statement.bindLong(2, value.possibleCrashProcessingPage.intValue());
					}
				}

				@Override
				public String createQuery()
				{
					return "INSERT OR ABORT INTO `DocumentQuarantineInfo` " +
						   "(`documentId`,`possibleCrashProcessingPage`) " + "VALUES (?,?)";
				}
			};

		// Same binding as singlePageResultsInsertionAdapter; only the conflict clause differs, so
		// a column change must be made in both.
		this.singlePageResultsReplaceAdapter =
			new EntityInsertionAdapter<SinglePageDocumentProcessResults>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					SinglePageDocumentProcessResults value
				)
				{
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					final Long date = dateConverter.fromDate(value.processDate);

					if(date == null)
					{
						statement.bindNull(2);
					}
					else
					{
						statement.bindLong(2, date);
					}

					final String readScoreInfo =
						processConverter.encodeReadScoreInfo(value.readScoreInfo);

					if(readScoreInfo == null)
					{
						statement.bindNull(3);
					}
					else
					{
						statement.bindString(3, readScoreInfo);
					}

					statement.bindLong(4, value.processResult);
					statement.bindLong(5, value.pageIndex);
					final String page = processConverter.encodePageProcessResults(value.page);

					if(page == null)
					{
						statement.bindNull(6);
					}
					else
					{
						statement.bindString(6, page);
					}
				}

				@Override
				public String createQuery()
				{
					// OR REPLACE deletes the rows that clash on a unique key before inserting, so
					// the write succeeds where the ABORT variant would throw.
					return "INSERT OR REPLACE INTO `SinglePageDocumentProcessResults` " +
						   "(`documentId`,`processDate`,`readScoreInfo`,`processResult`,`pageIndex`," +
						   "`page`) " +
						   "VALUES (?,?,?,?,?,?)";
				}
			};

		// Same binding as fullResultsInsertionAdapter, with OR REPLACE; keep the two in step.
		this.fullResultsReplaceAdapter =
			new EntityInsertionAdapter<FullDocumentProcessResults>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					FullDocumentProcessResults value
				)
				{
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					final Long date = dateConverter.fromDate(value.processDate);

					if(date == null)
					{
						statement.bindNull(2);
					}
					else
					{
						statement.bindLong(2, date);
					}

					final String readScoreInfo =
						processConverter.encodeReadScoreInfo(value.readScoreInfo);

					if(readScoreInfo == null)
					{
						statement.bindNull(3);
					}
					else
					{
						statement.bindString(3, readScoreInfo);
					}

					statement.bindLong(4, value.processResult);
					final String pages = processConverter.encodePageResults(value.pages);

					if(pages == null)
					{
						statement.bindNull(5);
					}
					else
					{
						statement.bindString(5, pages);
					}
				}

				@Override
				public String createQuery()
				{
					return "INSERT OR REPLACE INTO `FullDocumentProcessResults` " +
						   "(`documentId`,`processDate`,`readScoreInfo`,`processResult`,`pages`) " +
						   "VALUES (?,?,?,?,?)";
				}
			};

		// Same binding as quarantineInsertionAdapter, with OR REPLACE; keep the two in step.
		this.quarantineReplaceAdapter =
			new EntityInsertionAdapter<DocumentQuarantineInfo>(database) {
				@Override
				public void bind(
					SupportSQLiteStatement statement,
					DocumentQuarantineInfo value
				)
				{
					if(value.documentId == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, value.documentId);
					}

					if(value.possibleCrashProcessingPage == null)
					{
						statement.bindNull(2);
					}
					else
					{
						statement.bindLong(2, value.possibleCrashProcessingPage.intValue());
					}
				}

				@Override
				public String createQuery()
				{
					return "INSERT OR REPLACE INTO `DocumentQuarantineInfo` " +
						   "(`documentId`,`possibleCrashProcessingPage`) " + "VALUES (?,?)";
				}
			};

		this.documentUpdateAdapter =
			new EntityDeletionOrUpdateAdapter<DocumentConfig>(database) {
				@Override
				public String createQuery()
				{
					// 23 placeholders: 22 SET values followed by the WHERE id. The id is both set
					// and matched with the same value, so this rewrites a row in place and cannot
					// move it to another id.
					return "UPDATE OR ABORT `DocumentConfig` SET `id` = ?,`writeable` = ?,`date` =" +
						   " ?,`modificationDate` = " +
						   "?,`importDate` = ?,`pages` = ?,`pdf` = ?,`userTitle` = ?,`userTempo` =" +
						   " ?," + "`readScoreFlags` = ?," +
						   "`staffPlayOptions` = ?,`playOptions` = ?," +
						   "`autoDetectTransposingInstruments` = ?,`multiVoiceStaves` = ?," +
						   "`previewOnly` = ?," +
						   "`metadata_workNumber` = ?,`metadata_workTitle` = ?," +
						   "`metadata_movementNumber` = ?,`metadata_movementTitle` = ?," +
						   "`metadata_composer` = ?,`metadata_lyricist` = ?," +
						   "`metadata_arranger` = ? WHERE `id` = ?";
				}

				@Override
				public void bind(
					final SupportSQLiteStatement statement,
					final DocumentConfig entity
				)
				{
					// Slots 1 to 22 are bound exactly as in documentInsertionAdapter; a column
					// change must be made in both bind methods and both SQL strings.
					if(entity.id == null)
					{
						statement.bindNull(1);
					}
					else
					{
						statement.bindString(1, entity.id);
					}

					statement.bindLong(2, entity.writeable ? 1L : 0L);
					final Long date = dateConverter.fromDate(entity.date);

					if(date == null)
					{
						statement.bindNull(3);
					}
					else
					{
						statement.bindLong(3, date);
					}

					final Long modificationDate =
						dateConverter.fromDate(entity.modificationDate);

					if(modificationDate == null)
					{
						statement.bindNull(4);
					}
					else
					{
						statement.bindLong(4, modificationDate);
					}

					final Long importDate = dateConverter.fromDate(entity.importDate);

					if(importDate == null)
					{
						statement.bindNull(5);
					}
					else
					{
						statement.bindLong(5, importDate);
					}

					final String pages = documentConverter.encodePages(entity.pages);

					if(pages == null)
					{
						statement.bindNull(6);
					}
					else
					{
						statement.bindString(6, pages);
					}

					final String pdf = documentConverter.encodePdfInfo(entity.pdf);

					if(pdf == null)
					{
						statement.bindNull(7);
					}
					else
					{
						statement.bindString(7, pdf);
					}

					if(entity.userTitle == null)
					{
						statement.bindNull(8);
					}
					else
					{
						statement.bindString(8, entity.userTitle);
					}

					statement.bindLong(9, entity.userTempo);
					final String readScore =
						documentConverter.encodeReadScoreFlags(entity.readScoreFlags);

					if(readScore == null)
					{
						statement.bindNull(10);
					}
					else
					{
						statement.bindString(10, readScore);
					}

					final String staffPlayOptions =
						documentConverter.encodeStaffPlayOptions(entity.staffPlayOptions);

					if(staffPlayOptions == null)
					{
						statement.bindNull(11);
					}
					else
					{
						statement.bindString(11, staffPlayOptions);
					}

					final String playOptions =
						documentConverter.encodePlayOptions(entity.playOptions);

					if(playOptions == null)
					{
						statement.bindNull(12);
					}
					else
					{
						statement.bindString(12, playOptions);
					}

					statement.bindLong(13, entity.autoDetectTransposingInstruments ? 1L : 0L);
					statement.bindLong(14, entity.multiVoiceStaves ? 1L : 0L);
					statement.bindLong(15, entity.previewOnly ? 1L : 0L);
					final DocumentConfig.Metadata metadata = entity.metadata;

					if(metadata != null)
					{
						if(metadata.workNumber == null)
						{
							statement.bindNull(16);
						}
						else
						{
							statement.bindString(16, metadata.workNumber);
						}

						if(metadata.workTitle == null)
						{
							statement.bindNull(17);
						}
						else
						{
							statement.bindString(17, metadata.workTitle);
						}

						if(metadata.movementNumber == null)
						{
							statement.bindNull(18);
						}
						else
						{
							statement.bindString(18, metadata.movementNumber);
						}

						if(metadata.movementTitle == null)
						{
							statement.bindNull(19);
						}
						else
						{
							statement.bindString(19, metadata.movementTitle);
						}

						if(metadata.composer == null)
						{
							statement.bindNull(20);
						}
						else
						{
							statement.bindString(20, metadata.composer);
						}

						if(metadata.lyricist == null)
						{
							statement.bindNull(21);
						}
						else
						{
							statement.bindString(21, metadata.lyricist);
						}

						if(metadata.arranger == null)
						{
							statement.bindNull(22);
						}
						else
						{
							statement.bindString(22, metadata.arranger);
						}
					}
					else
					{
						statement.bindNull(16);
						statement.bindNull(17);
						statement.bindNull(18);
						statement.bindNull(19);
						statement.bindNull(20);
						statement.bindNull(21);
						statement.bindNull(22);
					}

					// Slot 23 feeds WHERE `id` = ?. With a null id, id = NULL is never true in
					// SQL, so no row is updated and handle returns 0.
					if(entity.id == null)
					{
						statement.bindNull(23);
					}
					else
					{
						statement.bindString(23, entity.id);
					}
				}
			};

		this.deleteDocumentStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery()
			{
				return "DELETE FROM documentconfig WHERE id = ?";
			}
		};

		this.deleteSinglePageResultsStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery()
			{
				return "DELETE FROM singlepagedocumentprocessresults WHERE documentId = ?";
			}
		};

		this.deleteFullResultsStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery()
			{
				return "DELETE FROM fulldocumentprocessresults WHERE documentId = ?";
			}
		};

		this.deleteQuarantineInfoStatement = new SharedSQLiteStatement(database) {
			@Override
			public String createQuery()
			{
				return "DELETE FROM documentquarantineinfo WHERE documentId = ?";
			}
		};
	}

	/**
	 * Fills a caller map keyed by document id with the DocumentQuarantineInfo row of each key,
	 * modifying the map in place. Keys with no row keep their current value on the single-query
	 * path.
	 */
	public final void loadQuarantineInfos(
		final ArrayMap<String, DocumentQuarantineInfo> arrayMap
	)
	{
		final Set<String> keySet = arrayMap.keySet();

		// Nothing to look up; returning here also avoids building an IN () list with no
		// placeholders.
		if(keySet.isEmpty())
		{
			return;
		}

		// Larger key sets are queried in batches of at most 999 keys.
		if(arrayMap.size() > 999)
		{
			// Example with 2500 keys: they are copied into batches of 999, 999 and 502, each
			// loaded by a recursive call that takes the single-query path since its size is at
			// most 999. The limit matches SQLite's long-standing default cap of 999 bound
			// parameters per statement.
			ArrayMap<String, DocumentQuarantineInfo> batch = new ArrayMap<>(999);
			final int limit = arrayMap.size();
			int mapIndex = 0;
			int batchIndex = 0;

			while(mapIndex < limit)
			{
				// Batch entries start as null so only keys the query finds get a value.
				batch.put(arrayMap.keyAt(mapIndex), null);
				mapIndex++;

				// The pre-increment counts the key just added; reaching 999 flushes a full batch
				// and starts an empty one.
				if(++batchIndex == 999)
				{
					loadQuarantineInfos(batch);
					// putAll copies every batch entry back, so on this path a key with no row ends
					// up null in the caller's map even if it held a value before.
					arrayMap.putAll((Map) batch);
					batch = new ArrayMap<>(999);
					batchIndex = 0;
				}
			}

			// Flushes the remainder, for example the last 502 of 2500 keys; skipped when the key
			// count is an exact multiple of 999.
			if(batchIndex > 0)
			{
				loadQuarantineInfos(batch);
				arrayMap.putAll((Map) batch);
			}

			return;
		}

		final StringBuilder stringBuilder = new StringBuilder();
		// StringUtil.appendPlaceholders writes one comma-separated question mark per key, so three
		// keys give IN (?,?,?).
		stringBuilder.append("SELECT `documentId`,`possibleCrashProcessingPage` FROM `DocumentQuarantineInfo` WHERE `documentId` IN (");
		final int argCount = keySet.size();
		StringUtil.appendPlaceholders(stringBuilder, argCount);
		stringBuilder.append(")");
		// The bound-argument count equals the key count; acquire returns a RoomSQLiteQuery sized
		// for that many bindings.
		final int argIndex = argCount + 0;
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(stringBuilder.toString(), argIndex);
		int arg_index = 1;

		// Parameters are 1-based and follow the key set's iteration order. A null key is bound as
		// NULL, which an IN list never matches.
		for(final String key : keySet)
		{
			if(key == null)
			{
				room_sql_query.bindNull(arg_index);
			}
			else
			{
				room_sql_query.bindString(arg_index, key);
			}

			arg_index++;
		}

		final Cursor room_cursor = DBUtil.query(database, room_sql_query, false, null);

		try
		{
			// getColumnIndex returns -1 instead of throwing when the column is absent; the method
			// then leaves the map unchanged, and the finally block still closes the cursor.
			final int keyIndex = CursorUtil.getColumnIndex(room_cursor, "documentId");

			if(keyIndex == -1)
			{
				return;
			}
			final int documentIdIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "documentId");
			final int crashPageIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "possibleCrashProcessingPage");

			while(room_cursor.moveToNext())
			{
				// Only rows whose documentId is a key of the map are stored. If one id has several
				// rows, each later row overwrites the earlier one, so the last row the cursor
				// returns wins.
				final String key = room_cursor.getString(keyIndex);

				if(arrayMap.containsKey(key))
				{
					final String documentId;

					if(room_cursor.isNull(documentIdIndex))
					{
						documentId = null;
					}
					else
					{
						documentId = room_cursor.getString(documentIdIndex);
					}

					final Integer crashPage;

					if(room_cursor.isNull(crashPageIndex))
					{
						crashPage = null;
					}
					else
					{
						// Read into an Integer so a NULL column stays null instead of turning into
						// 0.
						crashPage = room_cursor.getInt(crashPageIndex);
					}
					final DocumentQuarantineInfo quarantineInfo =
						new DocumentQuarantineInfo(documentId, crashPage);
					arrayMap.put(key, quarantineInfo);
				}
			}
		}
		finally
		{
			room_cursor.close();
		}
	}

	/**
	 * Same lookup as loadQuarantineInfos for the full results table, including the 999-key
	 * batching and in-place filling. Each matched key gets a FullDocumentProcessResults built from
	 * its row.
	 */
	public final void loadFullResults(
		final ArrayMap<String, FullDocumentProcessResults> arrayMap
	)
	{
		final Set<String> keySet = arrayMap.keySet();

		if(keySet.isEmpty())
		{
			return;
		}

		// Larger key sets are queried in batches of at most 999 keys.
		if(arrayMap.size() > 999)
		{
			ArrayMap<String, FullDocumentProcessResults> batch = new ArrayMap<>(999);
			final int limit = arrayMap.size();
			int mapIndex = 0;
			int batchIndex = 0;

			while(mapIndex < limit)
			{
				batch.put(arrayMap.keyAt(mapIndex), null);
				mapIndex++;

				if(++batchIndex == 999)
				{
					loadFullResults(batch);
					arrayMap.putAll((Map) batch);
					batch = new ArrayMap<>(999);
					batchIndex = 0;
				}
			}

			if(batchIndex > 0)
			{
				loadFullResults(batch);
				arrayMap.putAll((Map) batch);
			}

			return;
		}

		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(
			"SELECT `documentId`,`processDate`,`readScoreInfo`,`processResult`,`pages` FROM " +
			"`FullDocumentProcessResults` WHERE `documentId` IN (");
		final int argCount = keySet.size();
		StringUtil.appendPlaceholders(stringBuilder, argCount);
		stringBuilder.append(")");
		final int argIndex = argCount + 0;
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(stringBuilder.toString(), argIndex);
		int arg_index = 1;

		for(final String key : keySet)
		{
			if(key == null)
			{
				room_sql_query.bindNull(arg_index);
			}
			else
			{
				room_sql_query.bindString(arg_index, key);
			}

			arg_index++;
		}
		final Cursor room_cursor = DBUtil.query(database, room_sql_query, false, null);

		try
		{
			final int keyIndex = CursorUtil.getColumnIndex(room_cursor, "documentId");

			if(keyIndex == -1)
			{
				return;
			}
			final int documentIdIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "documentId");
			final int processDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "processDate");
			final int readScoreInfoIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "readScoreInfo");
			final int processResultIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "processResult");
			final int pagesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pages");

			while(room_cursor.moveToNext())
			{
				final String key = room_cursor.getString(keyIndex);

				if(arrayMap.containsKey(key))
				{
					final String documentId;

					if(room_cursor.isNull(documentIdIndex))
					{
						documentId = null;
					}
					else
					{
						documentId = room_cursor.getString(documentIdIndex);
					}

					final Date date;
					// The NULL check comes before getLong because getLong has no null result;
					// toDate then receives null for a missing date.
					date = dateConverter.toDate(
						room_cursor.isNull(processDateIndex)
							? null
							: room_cursor.getLong(processDateIndex));
					final String string;

					if(room_cursor.isNull(readScoreInfoIndex))
					{
						string = null;
					}
					else
					{
						string = room_cursor.getString(readScoreInfoIndex);
					}

					// The raw string, or null for a NULL column, goes to decodeReadScoreInfo; how
					// null is decoded is up to the converter.
					final DocumentConfig.ReadScoreInfo readScoreInfo =
						processConverter.decodeReadScoreInfo(
							string);
					final int processResult = room_cursor.getInt(processResultIndex);
					Map<Integer, DocumentProcessResults.PageProcessResults> pages = null;
					final String pagesJson;

					if(room_cursor.isNull(pagesIndex))
					{
						pagesJson = null;
					}
					else
					{
						pagesJson = room_cursor.getString(pagesIndex);
					}

					// A NULL pages column leaves pages null. Otherwise the text is parsed with a
					// Moshi adapter for Map<Integer, PageProcessResults>, built through
					// FeatureModelKt.parameterizedType. Its nonNull() wrapper makes a JSON null
					// literal an error instead of a null map.
					if(pagesJson != null)
					{
						pages = (Map) DocumentProcessResults.ProcessConverter.fromJson(MoshiProvider.moshi
							.adapter(FeatureModelKt.parameterizedType(Map.class, Integer.class,
								DocumentProcessResults.PageProcessResults.class))
							.nonNull(),
							pagesJson);
					}

					// Constructor order is documentId, date, readScoreInfo, processResult, pages,
					// the same order the full result adapters bind.
					final FullDocumentProcessResults full = new FullDocumentProcessResults(
						documentId,
						date,
						readScoreInfo,
						processResult,
						pages
					);
					arrayMap.put(key, full);
				}
			}
		}
		finally
		{
			room_cursor.close();
		}
	}

	/**
	 * Same pattern for SinglePageDocumentProcessResults. The map holds one entry per key, so when
	 * a document has several page rows only the last one the cursor returns is kept.
	 */
	public final void loadSinglePageResults(
		final ArrayMap<String, SinglePageDocumentProcessResults> arrayMap
	)
	{
		final Set<String> keySet = arrayMap.keySet();

		if(keySet.isEmpty())
		{
			return;
		}

		// Larger key sets are queried in batches of at most 999 keys.
		if(arrayMap.size() > 999)
		{
			ArrayMap<String, SinglePageDocumentProcessResults> batch = new ArrayMap<>(999);
			final int limit = arrayMap.size();
			int mapIndex = 0;
			int batchIndex = 0;

			while(mapIndex < limit)
			{
				batch.put(arrayMap.keyAt(mapIndex), null);
				mapIndex++;

				if(++batchIndex == 999)
				{
					loadSinglePageResults(batch);
					arrayMap.putAll((Map) batch);
					batch = new ArrayMap<>(999);
					batchIndex = 0;
				}
			}

			if(batchIndex > 0)
			{
				loadSinglePageResults(batch);
				arrayMap.putAll((Map) batch);
			}

			return;
		}

		final StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("SELECT `documentId`,`processDate`,`readScoreInfo`,`processResult`,`pageIndex`,`page` FROM `SinglePageDocumentProcessResults` WHERE `documentId` IN (");
		final int argCount = keySet.size();
		StringUtil.appendPlaceholders(stringBuilder, argCount);
		stringBuilder.append(")");
		final int argIndex = argCount + 0;
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(stringBuilder.toString(), argIndex);

		int arg_index = 1;

		for(final String key : keySet)
		{
			if(key == null)
			{
				room_sql_query.bindNull(arg_index);
			}
			else
			{
				room_sql_query.bindString(arg_index, key);
			}

			arg_index++;
		}

		final Cursor room_cursor = DBUtil.query(database, room_sql_query, false, null);

		try
		{
			final int keyIndex = CursorUtil.getColumnIndex(room_cursor, "documentId");

			if(keyIndex == -1)
			{
				return;
			}
			final int documentIdIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "documentId");
			final int processDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "processDate");
			final int readScoreInfoIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "readScoreInfo");
			final int processResultIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "processResult");
			final int pageIndexIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pageIndex");
			final int pageColumnIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "page");

			while(room_cursor.moveToNext())
			{
				final String key = room_cursor.getString(keyIndex);

				if(arrayMap.containsKey(key))
				{
					final String documentId;

					if(room_cursor.isNull(documentIdIndex))
					{
						documentId = null;
					}
					else
					{
						documentId = room_cursor.getString(documentIdIndex);
					}

					final Date date;
					date = dateConverter.toDate(
						room_cursor.isNull(processDateIndex)
							? null
							: room_cursor.getLong(processDateIndex));
					final String string;

					if(room_cursor.isNull(readScoreInfoIndex))
					{
						string = null;
					}
					else
					{
						string = room_cursor.getString(readScoreInfoIndex);
					}

					final DocumentConfig.ReadScoreInfo readScoreInfo =
						processConverter.decodeReadScoreInfo(
							string);
					final int processResult = room_cursor.getInt(processResultIndex);
					// pageIndex is read from its own column and passed separately from the decoded
					// page object.
					final int pageIndex = room_cursor.getInt(pageIndexIndex);
					DocumentProcessResults.PageProcessResults page = null;
					final String pageJson;

					if(room_cursor.isNull(pageColumnIndex))
					{
						pageJson = null;
					}
					else
					{
						pageJson = room_cursor.getString(pageColumnIndex);
					}

					// A NULL page column leaves page null; otherwise the text is parsed with a
					// non-null PageProcessResults Moshi adapter.
					if(pageJson != null)
					{
						page = DocumentProcessResults.ProcessConverter.fromJson(MoshiProvider.moshi
							.adapter(DocumentProcessResults.PageProcessResults.class)
							.nonNull(),
							pageJson);
					}

					final SinglePageDocumentProcessResults single = new SinglePageDocumentProcessResults(
						documentId,
						date,
						readScoreInfo,
						processResult,
						pageIndex,
						page
					);
					arrayMap.put(key, single);
				}
			}
		}
		finally
		{
			room_cursor.close();
		}
	}

	/**
	 * Writes the quarantine row through the OR REPLACE adapter, so a clashing row is overwritten.
	 * Passing true runs the Callable on Room's transaction executor.
	 */
	@Override
	public Object saveQuarantineInfo(
		final DocumentQuarantineInfo quarantineInfo,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					// setTransactionSuccessful is reached only if insert returns normally;
					// endTransaction in finally then commits, and on an exception it rolls back.
					// The other writers below follow the same sequence.
					database.beginTransaction();

					try
					{
						quarantineReplaceAdapter.insert(quarantineInfo);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Replacing write of full results through fullResultsReplaceAdapter, in the same transaction
	 * pattern as saveQuarantineInfo.
	 */
	@Override
	public Object saveProcessResults(
		final FullDocumentProcessResults fullResults,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					database.beginTransaction();

					try
					{
						fullResultsReplaceAdapter.insert(fullResults);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Writes one single-page result through the OR REPLACE adapter, so a clashing row is
	 * overwritten rather than rejected.
	 */
	@Override
	public Object insertSinglePageResults(
		final SinglePageDocumentProcessResults singlePageResults,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					database.beginTransaction();

					try
					{
						singlePageResultsReplaceAdapter.insert(singlePageResults);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Deletes only the documentconfig row with this id and leaves the three side tables as they
	 * are; clearStaleData removes the side rows that become orphaned.
	 */
	@Override
	public Object removeCachedPages(
		final String id,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					// The shared statement is acquired and bound before the transaction starts,
					// and released in finally after endTransaction, so it returns to reuse whether
					// the delete succeeds or throws.
					SupportSQLiteStatement room_sqlite_statement =
						deleteDocumentStatement.acquire();

					// A null id binds NULL; id = NULL never matches, so the delete changes no
					// rows.
					if(id == null)
					{
						room_sqlite_statement.bindNull(1);
					}
					else
					{
						room_sqlite_statement.bindString(1, id);
					}

					database.beginTransaction();

					try
					{
						room_sqlite_statement.executeUpdateDelete();
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
						deleteDocumentStatement.release(room_sqlite_statement);
					}
				}
			}, continuation
		);
	}

	/**
	 * Deletes only the quarantine rows of this document id, through deleteQuarantineInfoStatement,
	 * with the statement handling of removeCachedPages.
	 */
	@Override
	public Object removeDocumentDirectory(
		final String id,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					SupportSQLiteStatement room_sqlite_statement =
						deleteQuarantineInfoStatement.acquire();

					if(id == null)
					{
						room_sqlite_statement.bindNull(1);
					}
					else
					{
						room_sqlite_statement.bindString(1, id);
					}

					database.beginTransaction();

					try
					{
						room_sqlite_statement.executeUpdateDelete();
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
						deleteQuarantineInfoStatement.release(room_sqlite_statement);
					}
				}
			}, continuation
		);
	}

	/**
	 * Deletes only the full result rows of this document id, through deleteFullResultsStatement.
	 */
	@Override
	public Object detachDocument(
		final String id,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					SupportSQLiteStatement room_sqlite_statement =
						deleteFullResultsStatement.acquire();

					if(id == null)
					{
						room_sqlite_statement.bindNull(1);
					}
					else
					{
						room_sqlite_statement.bindString(1, id);
					}

					database.beginTransaction();

					try
					{
						room_sqlite_statement.executeUpdateDelete();
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
						deleteFullResultsStatement.release(room_sqlite_statement);
					}
				}
			}, continuation
		);
	}

	/**
	 * Runs the superclass deleteDocument inside withTransaction, so the database writes it makes
	 * through this DAO commit or roll back together.
	 */
	@Override
	public Object deleteDocument(
		final String id,
		final Continuation<? super Unit> continuation
	)
	{
		return RoomDatabaseKt.withTransaction(
			database,
			new Function1() {
				@Override
				public Object invoke(final Object transactionContinuation)
				{
					// DocumentDao.super reaches the inherited body; calling deleteDocument on this
					// would re-enter this override without end.
					return DocumentDao.super.deleteDocument(id, (Continuation) transactionContinuation);
				}
			}, continuation
		);
	}

	/**
	 * Deletes the result and quarantine rows whose document row no longer exists.
	 */
	@Override
	public Object clearStaleData(final Continuation<? super Unit> continuation)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					// The three deletes share one transaction, so either all three tables are
					// cleaned or, if a statement throws, none are.
					database.beginTransaction();

					try
					{
						// Table names come from this fixed array. SQL NOT IN yields NULL, not
						// true, when documentId is NULL or the subquery returns a NULL id, and
						// such rows are kept.
						for(final String table : new String[]{"FullDocumentProcessResults", "SinglePageDocumentProcessResults", "DocumentQuarantineInfo"})
						{
							// execSQL runs on the open helper's writable database, the same
							// connection whose transaction beginTransaction opened.
							database.getOpenHelper().getWritableDatabase().execSQL(
								"DELETE FROM `" + table + "` WHERE documentId NOT IN (SELECT id FROM documentconfig)");
						}
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Deletes every single-page result row for this document id, with the statement and
	 * transaction handling of removeCachedPages.
	 */
	@Override
	public Object flushPendingWrites(final String id, final Continuation<? super Unit> continuation)
	{
		return CoroutinesRoom.Companion.execute(
			database,
			true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					SupportSQLiteStatement room_sqlite_statement =
						deleteSinglePageResultsStatement.acquire();

					if(id == null)
					{
						room_sqlite_statement.bindNull(1);
					}
					else
					{
						room_sqlite_statement.bindString(1, id);
					}

					database.beginTransaction();

					try
					{
						room_sqlite_statement.executeUpdateDelete();
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
						deleteSinglePageResultsStatement.release(room_sqlite_statement);
					}
				}
			}, continuation
		);
	}

	/**
	 * Paged list of non-preview documents, ordered by composer ignoring ASCII case and then newest
	 * modificationDate first. SQLite sorts NULL lowest, so documents without a composer come
	 * first.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeAll()
	{
		// previewOnly IS 0 excludes preview rows, and also rows where previewOnly is NULL, because
		// NULL IS 0 is false. The query has no parameters, hence the 0.
		final RoomSQLiteQuery room_sql_query = RoomSQLiteQuery.acquire(
			"SELECT `documentconfig`.`id` AS `id`, `documentconfig`.`writeable` AS " +
			"`writeable`, `documentconfig`.`date` AS `date`, " +
			"`documentconfig`.`modificationDate` AS `modificationDate`, " +
			"`documentconfig`.`importDate` AS `importDate`, `documentconfig`.`pages` AS " +
			"`pages`, `documentconfig`.`pdf` AS `pdf`, " +
			"`documentconfig`.`userTitle` AS `userTitle`, `documentconfig`.`userTempo` AS " +
			"`userTempo`, `documentconfig`.`readScoreFlags` AS `readScoreFlags`, " +
			"`documentconfig`.`staffPlayOptions` AS `staffPlayOptions`, " +
			"`documentconfig`.`playOptions` AS `playOptions`, " +
			"`documentconfig`.`autoDetectTransposingInstruments` AS " +
			"`autoDetectTransposingInstruments`, " +
			"`documentconfig`.`multiVoiceStaves` AS `multiVoiceStaves`, " +
			"`documentconfig`.`previewOnly` AS `previewOnly`, " +
			"`documentconfig`.`metadata_workNumber` AS `metadata_workNumber`, " +
			"`documentconfig`.`metadata_workTitle` AS `metadata_workTitle`, " +
			"`documentconfig`.`metadata_movementNumber` AS `metadata_movementNumber`, " +
			"`documentconfig`.`metadata_movementTitle` AS `metadata_movementTitle`, " +
			"`documentconfig`.`metadata_composer` AS `metadata_composer`, " +
			"`documentconfig`.`metadata_lyricist` AS `metadata_lyricist`, " +
			"`documentconfig`.`metadata_arranger` AS `metadata_arranger` FROM documentconfig" +
			" WHERE previewOnly IS 0 ORDER BY metadata_composer COLLATE NOCASE ASC, " +
			"modificationDate DESC",
			0);
		// Each create() builds a new DocumentConfigCursorMapper over the same bound query object,
		// passing true and the four table names that observeDocument also watches.
		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this, database, room_sql_query, true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo",
					"documentconfig"
				);
			}
		};
	}

	/**
	 * Same order as observeAll, filtered by LIKE over seven metadata columns. The string is bound
	 * unchanged, so the caller supplies wildcards: "bach" matches only a field equal to it (ASCII
	 * case ignored by SQLite's LIKE), while "%bach%" matches any field containing it. A null what
	 * matches nothing, since LIKE NULL gives NULL.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeAllFor(final String what)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT * FROM documentconfig WHERE previewOnly IS 0 AND " +
				"(metadata_workNumber LIKE ? OR metadata_workTitle LIKE ? " +
				"OR metadata_movementNumber LIKE ? OR metadata_movementTitle LIKE ? " +
				"OR metadata_composer LIKE ? OR metadata_lyricist LIKE ? " +
				"OR metadata_arranger LIKE ?) " +
				"ORDER BY metadata_composer COLLATE NOCASE ASC, modificationDate DESC",
				7
			);
		// The same value fills all seven placeholders, one per metadata column in the OR list.
		if(what == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(2);
		}
		else
		{
			room_sql_query.bindString(2, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(3);
		}
		else
		{
			room_sql_query.bindString(3, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(4);
		}
		else
		{
			room_sql_query.bindString(4, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(5);
		}
		else
		{
			room_sql_query.bindString(5, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(6);
		}
		else
		{
			room_sql_query.bindString(6, what);
		}
		if(what == null)
		{
			room_sql_query.bindNull(7);
		}
		else
		{
			room_sql_query.bindString(7, what);
		}

		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this, database, room_sql_query, true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo",
					"documentconfig"
				);
			}
		};
	}

	/**
	 * Non-preview documents, newest modificationDate first, with no second sort key, so rows with
	 * equal dates come in no defined order.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeRecent()
	{
		final RoomSQLiteQuery room_sql_query = RoomSQLiteQuery.acquire(
			"SELECT `documentconfig`.`id` AS `id`, `documentconfig`.`writeable` AS " +
			"`writeable`, `documentconfig`.`date` AS `date`, " +
			"`documentconfig`.`modificationDate` AS `modificationDate`, " +
			"`documentconfig`.`importDate` AS `importDate`, `documentconfig`.`pages` AS " +
			"`pages`, `documentconfig`.`pdf` AS `pdf`, " +
			"`documentconfig`.`userTitle` AS `userTitle`, `documentconfig`.`userTempo` AS " +
			"`userTempo`, `documentconfig`.`readScoreFlags` AS `readScoreFlags`, " +
			"`documentconfig`.`staffPlayOptions` AS `staffPlayOptions`, " +
			"`documentconfig`.`playOptions` AS `playOptions`, " +
			"`documentconfig`.`autoDetectTransposingInstruments` AS " +
			"`autoDetectTransposingInstruments`, " +
			"`documentconfig`.`multiVoiceStaves` AS `multiVoiceStaves`, " +
			"`documentconfig`.`previewOnly` AS `previewOnly`, " +
			"`documentconfig`.`metadata_workNumber` AS `metadata_workNumber`, " +
			"`documentconfig`.`metadata_workTitle` AS `metadata_workTitle`, " +
			"`documentconfig`.`metadata_movementNumber` AS `metadata_movementNumber`, " +
			"`documentconfig`.`metadata_movementTitle` AS `metadata_movementTitle`, " +
			"`documentconfig`.`metadata_composer` AS `metadata_composer`, " +
			"`documentconfig`.`metadata_lyricist` AS `metadata_lyricist`, " +
			"`documentconfig`.`metadata_arranger` AS `metadata_arranger` FROM documentconfig" +
			" WHERE previewOnly IS 0 ORDER BY modificationDate DESC",
			0
		);

		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this, database, room_sql_query, true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo",
					"documentconfig"
				);
			}
		};
	}

	/**
	 * LIKE search over the seven metadata columns in observeRecent's order; wildcard and null
	 * handling are as in observeAllFor.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeRecentFor(final String search)
	{
		final RoomSQLiteQuery room_sql_query = RoomSQLiteQuery.acquire(
			"SELECT * FROM documentconfig WHERE previewOnly IS 0 AND (metadata_workNumber " +
			"LIKE ? OR metadata_workTitle LIKE ? OR metadata_movementNumber LIKE ? OR " +
			"metadata_movementTitle LIKE ? OR metadata_composer LIKE ? OR " +
			"metadata_lyricist LIKE ? OR metadata_arranger LIKE ?) ORDER BY " +
			"modificationDate DESC",
			7
		);
		if(search == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(2);
		}
		else
		{
			room_sql_query.bindString(2, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(3);
		}
		else
		{
			room_sql_query.bindString(3, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(4);
		}
		else
		{
			room_sql_query.bindString(4, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(5);
		}
		else
		{
			room_sql_query.bindString(5, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(6);
		}
		else
		{
			room_sql_query.bindString(6, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(7);
		}
		else
		{
			room_sql_query.bindString(7, search);
		}

		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this, database, room_sql_query, true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo", "documentconfig"
				);
			}
		};
	}

	/**
	 * Non-preview documents ordered by workTitle ignoring ASCII case, then newest modification;
	 * previewOnly is the only filter.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeFavorites()
	{
		final RoomSQLiteQuery room_sql_query = RoomSQLiteQuery.acquire(
			"SELECT `documentconfig`.`id` AS `id`, `documentconfig`.`writeable` AS " +
			"`writeable`, `documentconfig`.`date` AS `date`, " +
			"`documentconfig`.`modificationDate` AS `modificationDate`, " +
			"`documentconfig`.`importDate` AS `importDate`, `documentconfig`.`pages` AS " +
			"`pages`, `documentconfig`.`pdf` AS `pdf`, " +
			"`documentconfig`.`userTitle` AS `userTitle`, `documentconfig`.`userTempo` AS " +
			"`userTempo`, `documentconfig`.`readScoreFlags` AS `readScoreFlags`, " +
			"`documentconfig`.`staffPlayOptions` AS `staffPlayOptions`, " +
			"`documentconfig`.`playOptions` AS `playOptions`, " +
			"`documentconfig`.`autoDetectTransposingInstruments` AS " +
			"`autoDetectTransposingInstruments`, " +
			"`documentconfig`.`multiVoiceStaves` AS `multiVoiceStaves`, " +
			"`documentconfig`.`previewOnly` AS `previewOnly`, " +
			"`documentconfig`.`metadata_workNumber` AS `metadata_workNumber`, " +
			"`documentconfig`.`metadata_workTitle` AS `metadata_workTitle`, " +
			"`documentconfig`.`metadata_movementNumber` AS `metadata_movementNumber`, " +
			"`documentconfig`.`metadata_movementTitle` AS `metadata_movementTitle`, " +
			"`documentconfig`.`metadata_composer` AS `metadata_composer`, " +
			"`documentconfig`.`metadata_lyricist` AS `metadata_lyricist`, " +
			"`documentconfig`.`metadata_arranger` AS `metadata_arranger` FROM documentconfig" +
			" WHERE previewOnly IS 0 ORDER BY metadata_workTitle COLLATE NOCASE ASC, " +
			"modificationDate DESC",
			0
		);

		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this,
					database,
					room_sql_query,
					true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo",
					"documentconfig"
				);
			}
		};
	}

	/**
	 * LIKE search over the seven metadata columns in observeFavorites' order, with the same
	 * wildcard and null handling as observeAllFor.
	 */
	@Override
	public DataSource.Factory<Integer, DocumentConfigWithProcessResults> observeFavoritesFor(final String search)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT * FROM documentconfig WHERE previewOnly IS 0" +
				" AND (metadata_workNumber LIKE ? OR metadata_workTitle LIKE ? OR " +
				"metadata_movementNumber LIKE ? OR metadata_movementTitle LIKE ? " +
				"OR metadata_composer LIKE ? OR metadata_lyricist LIKE ? OR " +
				"metadata_arranger LIKE ?) " +
				"ORDER BY metadata_workTitle COLLATE NOCASE ASC, modificationDate DESC",
				7
			);
		if(search == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(2);
		}
		else
		{
			room_sql_query.bindString(2, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(3);
		}
		else
		{
			room_sql_query.bindString(3, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(4);
		}
		else
		{
			room_sql_query.bindString(4, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(5);
		}
		else
		{
			room_sql_query.bindString(5, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(6);
		}
		else
		{
			room_sql_query.bindString(6, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(7);
		}
		else
		{
			room_sql_query.bindString(7, search);
		}

		return new DataSource.Factory<Integer, DocumentConfigWithProcessResults>() {
			@Override
			public DataSource<Integer, DocumentConfigWithProcessResults> create()
			{
				return new DocumentConfigCursorMapper(
					DocumentDao.this,
					database,
					room_sql_query,
					true,
					"FullDocumentProcessResults",
					"SinglePageDocumentProcessResults",
					"DocumentQuarantineInfo",
					"documentconfig"
				);
			}
		};
	}

	/**
	 * Emits the document with this id together with its three side-table results, re-running
	 * whenever any of the four listed tables changes; it emits null while no row has the id.
	 */
	@Override
	public Flow<DocumentConfigWithProcessResults> observeDocument(final String id)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT * FROM documentconfig WHERE id = ?",
				1
			);
		room_sql_query.bindString(1, id);

		return CoroutinesRoom.Companion.createFlow(
			database,
			true,
			new String[]{
				"FullDocumentProcessResults",
				"SinglePageDocumentProcessResults",
				"DocumentQuarantineInfo",
				"documentconfig"
			},
			new Callable<DocumentConfigWithProcessResults>() {
				@Override
				public DocumentConfigWithProcessResults call()
				{
					// The config read and the three side-table reads happen inside one
					// transaction, so they see the same database state.
					database.beginTransaction();
					DocumentConfigWithProcessResults document;

					try
					{
						final Cursor room_cursor =
							DBUtil.query(database, room_sql_query, true, null);

						try
						{
							final int idIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "id");
							final int writeableIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "writeable");
							final int dateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "date");
							final int modificationDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "modificationDate");
							final int importDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "importDate");
							final int pagesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pages");
							final int pdfIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pdf");
							final int userTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTitle");
							final int userTempoIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTempo");
							final int readScoreFlagsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "readScoreFlags");
							final int staffPlayOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "staffPlayOptions");
							final int playOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "playOptions");
							final int autoDetectIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "autoDetectTransposingInstruments");
							final int multiVoiceStavesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "multiVoiceStaves");
							final int previewOnlyIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "previewOnly");
							final int workNumberIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workNumber");
							final int workTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workTitle");
							final int movementNumberIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementNumber");
							final int movementTitleIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementTitle");
							final int composerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_composer");
							final int lyricistIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_lyricist");
							final int arrangerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_arranger");
							final ArrayMap<String, FullDocumentProcessResults> fullResults =
								new ArrayMap<>();
							final ArrayMap<String, SinglePageDocumentProcessResults> singlePageResults =
								new ArrayMap<>();
							final ArrayMap<String, DocumentQuarantineInfo> quarantineInfos =
								new ArrayMap<>();

							// First pass records each row's id as a key with a null value in all
							// three maps. The query filters by id = ?, so each map ends up with at
							// most that one key.
							while(room_cursor.moveToNext())
							{
								fullResults.put(room_cursor.getString(idIndex), null);
								singlePageResults.put(room_cursor.getString(idIndex), null);
								quarantineInfos.put(room_cursor.getString(idIndex), null);
							}

							// Rewinds so moveToFirst below reads the row again after the first
							// pass.
							room_cursor.moveToPosition(-1);
							// Each helper replaces the null value when its table has a row for the
							// id; otherwise the value stays null.
							loadFullResults(fullResults);
							loadSinglePageResults(singlePageResults);
							loadQuarantineInfos(quarantineInfos);

							// Only the first row becomes a result; an empty cursor gives null.
							if(room_cursor.moveToFirst())
							{
								final DocumentConfig config;

								// A row whose columns are all NULL yields no config.
								if(room_cursor.isNull(idIndex)
								   && room_cursor.isNull(writeableIndex)
								   && room_cursor.isNull(dateIndex)
								   && room_cursor.isNull(modificationDateIndex)
								   && room_cursor.isNull(importDateIndex)
								   && room_cursor.isNull(pagesIndex)
								   && room_cursor.isNull(pdfIndex)
								   && room_cursor.isNull(userTitleIndex)
								   && room_cursor.isNull(userTempoIndex)
								   && room_cursor.isNull(readScoreFlagsIndex)
								   && room_cursor.isNull(staffPlayOptionsIndex)
								   && room_cursor.isNull(playOptionsIndex)
								   && room_cursor.isNull(autoDetectIndex)
								   && room_cursor.isNull(multiVoiceStavesIndex)
								   && room_cursor.isNull(previewOnlyIndex)
								   && room_cursor.isNull(workNumberIndex)
								   && room_cursor.isNull(workTitleIndex)
								   && room_cursor.isNull(movementNumberIndex)
								   && room_cursor.isNull(movementTitleIndex)
								   && room_cursor.isNull(composerIndex)
								   && room_cursor.isNull(lyricistIndex)
								   && room_cursor.isNull(arrangerIndex))
								{
									config = null;
								}
								else
								{
									final String documentId =
										room_cursor.isNull(idIndex) ? null : room_cursor.getString(idIndex);
									// Any non-zero stored value reads as true.
									final boolean writeable = room_cursor.getInt(writeableIndex) != 0;
									final Date date = dateConverter.toDate(
										room_cursor.isNull(dateIndex) ? null : room_cursor.getLong(dateIndex));
									final Date modificationDate = dateConverter.toDate(
										room_cursor.isNull(modificationDateIndex)
											? null
											: room_cursor.getLong(modificationDateIndex));
									final Date importDate = dateConverter.toDate(
										room_cursor.isNull(importDateIndex)
											? null
											: room_cursor.getLong(importDateIndex));
									final String pagesJson =
										room_cursor.isNull(pagesIndex) ? null : room_cursor.getString(pagesIndex);
									final List<DocumentConfig.Page> pages =
										documentConverter.decodePages(pagesJson);
									final String pdfJson =
										room_cursor.isNull(pdfIndex) ? null : room_cursor.getString(pdfIndex);
									final DocumentConfig.PdfInfo pdf = documentConverter.decodePdfInfo(pdfJson);
									final String userTitle =
										room_cursor.isNull(userTitleIndex) ? null : room_cursor.getString(userTitleIndex);
									final int userTempo = room_cursor.getInt(userTempoIndex);
									final String flagsJson = room_cursor.isNull(readScoreFlagsIndex)
										? null
										: room_cursor.getString(readScoreFlagsIndex);
									final DocumentConfig.ReadScoreFlags readScoreFlags =
										documentConverter.decodeReadScoreFlags(flagsJson);
									final String staffJson = room_cursor.isNull(staffPlayOptionsIndex)
										? null
										: room_cursor.getString(staffPlayOptionsIndex);
									final List<DocumentConfig.StaffPlayOptions> staffPlayOptions =
										documentConverter.decodeStaffPlayOptions(staffJson);
									final String playJson = room_cursor.isNull(playOptionsIndex)
										? null
										: room_cursor.getString(playOptionsIndex);
									final DocumentConfig.PlayOptions playOptions =
										documentConverter.decodePlayOptions(playJson);
									final boolean detectInstruments = room_cursor.getInt(autoDetectIndex) != 0;
									final boolean multiVoiceStaves = room_cursor.getInt(multiVoiceStavesIndex) != 0;
									final boolean previewOnly = room_cursor.getInt(previewOnlyIndex) != 0;
									// Metadata is rebuilt only when at least one of its seven
									// columns is non-NULL, mirroring the binders that write seven
									// NULLs for a null Metadata.
									final DocumentConfig.Metadata metadata;

									if(room_cursor.isNull(workNumberIndex)
									   && room_cursor.isNull(workTitleIndex)
									   && room_cursor.isNull(movementNumberIndex)
									   && room_cursor.isNull(movementTitleIndex)
									   && room_cursor.isNull(composerIndex)
									   && room_cursor.isNull(lyricistIndex)
									   && room_cursor.isNull(arrangerIndex))
									{
										metadata = null;
									}
									else
									{
										metadata = new DocumentConfig.Metadata(
											room_cursor.isNull(workNumberIndex) ? null : room_cursor.getString(workNumberIndex),
											room_cursor.isNull(workTitleIndex) ? null : room_cursor.getString(workTitleIndex),
											room_cursor.isNull(movementNumberIndex) ? null : room_cursor.getString(movementNumberIndex),
											room_cursor.isNull(movementTitleIndex) ? null : room_cursor.getString(movementTitleIndex),
											room_cursor.isNull(composerIndex) ? null : room_cursor.getString(composerIndex),
											room_cursor.isNull(lyricistIndex) ? null : room_cursor.getString(lyricistIndex),
											room_cursor.isNull(arrangerIndex) ? null : room_cursor.getString(arrangerIndex)
										);
									}

									// The constructor takes metadata sixth, right after
									// importDate, although its columns come last in the table;
									// arguments follow this order, not the table's.
									config = new DocumentConfig(
										documentId,
										writeable,
										date,
										modificationDate,
										importDate,
										metadata,
										pages,
										pdf,
										userTitle,
										userTempo,
										readScoreFlags,
										staffPlayOptions,
										playOptions,
										detectInstruments,
										multiVoiceStaves,
										previewOnly
									);
								}

								// Results are looked up by the row's id, the same key used to fill
								// the maps.
								final FullDocumentProcessResults full =
									fullResults.get(room_cursor.getString(idIndex));
								final SinglePageDocumentProcessResults single =
									singlePageResults.get(room_cursor.getString(idIndex));
								final DocumentQuarantineInfo quarantineInfo =
									quarantineInfos.get(room_cursor.getString(idIndex));

								// In the all-NULL case config is null while any side results found
								// are still attached.
								document =
									new DocumentConfigWithProcessResults(
										config, full, single, quarantineInfo);
							}
							else
							{
								document = null;
							}
							database.setTransactionSuccessful();
						}
						finally
						{
							room_cursor.close();
						}
					}
					finally
					{
						database.endTransaction();
					}
					return document;
				}

				// The Flow re-runs call() with the same query object, so it cannot be released
				// after one run; it is released when the Callable is finalized.
				@Override
				public void finalize()
				{
					room_sql_query.release();
				}
			});
	}

	/**
	 * Emits the ids of all non-preview documents whenever documentconfig changes. It reads one
	 * table, so false is passed and no transaction is used.
	 */
	@Override
	public Flow<List<String>> observeIds()
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT id FROM documentconfig WHERE previewOnly IS 0 ",
				0
			);
		return CoroutinesRoom.Companion.createFlow(
			database,
			false,
			new String[]{"documentconfig"},
			new Callable<List<String>>() {
				@Override
				public List<String> call()
				{
					final Cursor room_cursor =
						DBUtil.query(
							database,
							room_sql_query,
							false,
							null
						);

					try
					{
						// Sized from getCount so the list needs no growth; a NULL id is kept as a
						// null entry.
						final ArrayList<String> ids =
							new ArrayList<>(
								room_cursor.getCount());
						String s;

						while(room_cursor.moveToNext())
						{
							if(room_cursor.isNull(0))
							{
								s = null;
							}
							else
							{
								s = room_cursor.getString(0);
							}

							ids.add(s);
						}

						return ids;
					}
					finally
					{
						room_cursor.close();
					}
				}

				@Override
				public void finalize()
				{
					room_sql_query.release();
				}
			}
		);
	}

	/**
	 * Like observeIds but matches search against only workTitle, composer and movementNumber, so
	 * it can return fewer ids than the seven-column paged searches for the same string. There is
	 * no ORDER BY, so the id order is not defined.
	 */
	@Override
	public Flow<List<String>> observeIdsFor(final String search)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT id" + " FROM documentconfig WHERE previewOnly IS 0 " +
				"AND (metadata_workTitle LIKE ?" +
				" OR metadata_composer LIKE ? OR metadata_movementNumber LIKE ?)",
				3
			);
		if(search == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(2);
		}
		else
		{
			room_sql_query.bindString(2, search);
		}

		if(search == null)
		{
			room_sql_query.bindNull(3);
		}
		else
		{
			room_sql_query.bindString(3, search);
		}

		return CoroutinesRoom.Companion.createFlow(
			database, false, new String[]{"documentconfig"},
			new Callable<List<String>>() {
				@Override
				public List<String> call()
				{
					final Cursor room_cursor =
						DBUtil.query(database, room_sql_query, false, null);
					String s;

					try
					{
						final ArrayList<String> ids = new ArrayList<String>(room_cursor.getCount());

						while(room_cursor.moveToNext())
						{
							if(room_cursor.isNull(0))
							{
								s = null;
							}
							else
							{
								s = room_cursor.getString(0);
							}

							ids.add(s);
						}

						return ids;
					}
					finally
					{
						room_cursor.close();
					}
				}

				@Override
				public void finalize()
				{
					room_sql_query.release();
				}
			}
		);
	}

	/**
	 * One-shot read of the config with this id, without side-table results; returns null when no
	 * row matches.
	 */
	@Override
	public Object loadConfig(final String id, final Continuation<? super DocumentConfig> continuation)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT * FROM documentconfig WHERE id = ?",
				1
			);

		if(id == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, id);
		}
		final CancellationSignal room_cancel_signal = new CancellationSignal();
		return CoroutinesRoom.Companion.execute(
			database,
			false,
			room_cancel_signal,
			new Callable<DocumentConfig>() {
				@Override
				public DocumentConfig call()
				{
					final Cursor room_cursor =
						DBUtil.query(database, room_sql_query, false, null);
					final DocumentConfig config;

					try
					{
						// getColumnIndexOrThrow throws at once if SELECT * no longer returns a
						// column of this name, instead of reading the wrong index.
						final int idIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "id");
						final int writeableIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "writeable");
						final int dateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "date");
						final int modificationDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "modificationDate");
						final int importDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "importDate");
						final int pagesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pages");
						final int pdfIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pdf");
						final int userTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTitle");
						final int userTempoIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTempo");
						final int readScoreFlagsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "readScoreFlags");
						final int staffPlayOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "staffPlayOptions");
						final int playOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "playOptions");
						final int autoDetectIndex =
							CursorUtil.getColumnIndexOrThrow(room_cursor, "autoDetectTransposingInstruments");
						final int multiVoiceStavesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "multiVoiceStaves");
						final int previewOnlyIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "previewOnly");
						final int workNumberIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workNumber");
						final int workTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workTitle");
						final int movementNumberIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementNumber");
						final int movementTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementTitle");
						final int composerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_composer");
						final int lyricistIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_lyricist");
						final int arrangerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_arranger");

						// Unlike loadDocument there is no all-NULL check here, so any returned row
						// becomes a DocumentConfig.
						if(room_cursor.moveToFirst())
						{
							final String documentId =
								room_cursor.isNull(idIndex) ? null : room_cursor.getString(idIndex);
							final boolean writeable = room_cursor.getInt(writeableIndex) != 0;
							final Date date = dateConverter.toDate(
								room_cursor.isNull(dateIndex) ? null : room_cursor.getLong(dateIndex));
							final Date modificationDate = dateConverter.toDate(
								room_cursor.isNull(modificationDateIndex)
									? null
									: room_cursor.getLong(modificationDateIndex));
							final Date importDate = dateConverter.toDate(
								room_cursor.isNull(importDateIndex)
									? null
									: room_cursor.getLong(importDateIndex));
							final String pagesJson =
								room_cursor.isNull(pagesIndex) ? null : room_cursor.getString(pagesIndex);
							final List<DocumentConfig.Page> pages = documentConverter.decodePages(pagesJson);
							final String pdfJson =
								room_cursor.isNull(pdfIndex) ? null : room_cursor.getString(pdfIndex);
							final DocumentConfig.PdfInfo pdf = documentConverter.decodePdfInfo(pdfJson);
							final String userTitle =
								room_cursor.isNull(userTitleIndex) ? null : room_cursor.getString(userTitleIndex);
							final int userTempo = room_cursor.getInt(userTempoIndex);
							final String flagsJson = room_cursor.isNull(readScoreFlagsIndex)
								? null
								: room_cursor.getString(readScoreFlagsIndex);
							final DocumentConfig.ReadScoreFlags readScoreFlags =
								documentConverter.decodeReadScoreFlags(flagsJson);
							final String staffJson = room_cursor.isNull(staffPlayOptionsIndex)
								? null
								: room_cursor.getString(staffPlayOptionsIndex);
							final List<DocumentConfig.StaffPlayOptions> staffPlayOptions =
								documentConverter.decodeStaffPlayOptions(staffJson);
							final String playJson = room_cursor.isNull(playOptionsIndex)
								? null
								: room_cursor.getString(playOptionsIndex);
							final DocumentConfig.PlayOptions playOptions =
								documentConverter.decodePlayOptions(playJson);
							final boolean detectInstruments = room_cursor.getInt(autoDetectIndex) != 0;
							final boolean multiVoiceStaves = room_cursor.getInt(multiVoiceStavesIndex) != 0;
							final boolean previewOnly = room_cursor.getInt(previewOnlyIndex) != 0;
							final DocumentConfig.Metadata metadata;

							if(room_cursor.isNull(workNumberIndex)
							   && room_cursor.isNull(workTitleIndex)
							   && room_cursor.isNull(movementNumberIndex)
							   && room_cursor.isNull(movementTitleIndex)
							   && room_cursor.isNull(composerIndex)
							   && room_cursor.isNull(lyricistIndex)
							   && room_cursor.isNull(arrangerIndex))
							{
								metadata = null;
							}
							else
							{
								metadata = new DocumentConfig.Metadata(
									room_cursor.isNull(workNumberIndex) ? null : room_cursor.getString(workNumberIndex),
									room_cursor.isNull(workTitleIndex) ? null : room_cursor.getString(workTitleIndex),
									room_cursor.isNull(movementNumberIndex) ? null : room_cursor.getString(movementNumberIndex),
									room_cursor.isNull(movementTitleIndex) ? null : room_cursor.getString(movementTitleIndex),
									room_cursor.isNull(composerIndex) ? null : room_cursor.getString(composerIndex),
									room_cursor.isNull(lyricistIndex) ? null : room_cursor.getString(lyricistIndex),
									room_cursor.isNull(arrangerIndex) ? null : room_cursor.getString(arrangerIndex)
								);
							}

							config = new DocumentConfig(
								documentId,
								writeable,
								date,
								modificationDate,
								importDate,
								metadata,
								pages,
								pdf,
								userTitle,
								userTempo,
								readScoreFlags,
								staffPlayOptions,
								playOptions,
								detectInstruments,
								multiVoiceStaves,
								previewOnly
							);
						}
						else
						{
							config = null;
						}
					}
					finally
					{
						room_cursor.close();
						// Released after its single run, since this Callable is executed once.
						room_sql_query.release();
					}

					return config;
				}
			}, continuation);
	}

	/**
	 * One-shot counterpart of observeDocument: the same transaction, id collection, side-table
	 * loading and row mapping, returning null when no row has this id.
	 */
	@Override
	public Object loadDocument(
		final String id,
		final Continuation<? super DocumentConfigWithProcessResults> continuation
	)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT * FROM documentconfig WHERE id = ?",
				1
			);
		if(id == null)
		{
			room_sql_query.bindNull(1);
		}
		else
		{
			room_sql_query.bindString(1, id);
		}

		final CancellationSignal room_cancel_signal = new CancellationSignal();

		return CoroutinesRoom.Companion.execute(
			database,
			true, room_cancel_signal,
			new Callable<DocumentConfigWithProcessResults>() {
				@Override
				public DocumentConfigWithProcessResults call()
				{
					database.beginTransaction();
					DocumentConfigWithProcessResults document;

					try
					{
						final Cursor room_cursor =
							DBUtil.query(database, room_sql_query, true, null);

						try
						{
							final int idIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "id");
							final int writeableIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "writeable");
							final int dateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "date");
							final int modificationDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "modificationDate");
							final int importDateIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "importDate");
							final int pagesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pages");
							final int pdfIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "pdf");
							final int userTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTitle");
							final int userTempoIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "userTempo");
							final int readScoreFlagsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "readScoreFlags");
							final int staffPlayOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "staffPlayOptions");
							final int playOptionsIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "playOptions");
							final int autoDetectIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "autoDetectTransposingInstruments");
							final int multiVoiceStavesIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "multiVoiceStaves");
							final int previewOnlyIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "previewOnly");
							final int workNumberIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workNumber");
							final int workTitleIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_workTitle");
							final int movementNumberIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementNumber");
							final int movementTitleIndex =
								CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_movementTitle");
							final int composerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_composer");
							final int lyricistIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_lyricist");
							final int arrangerIndex = CursorUtil.getColumnIndexOrThrow(room_cursor, "metadata_arranger");

							// layouts, resources and contents hold the full results, single-page
							// results and quarantine info keyed by document id, as in
							// observeDocument.
							final ArrayMap<String, FullDocumentProcessResults> layouts =
								new ArrayMap<>();
							final ArrayMap<String, SinglePageDocumentProcessResults> resources =
								new ArrayMap<>();
							final ArrayMap<String, DocumentQuarantineInfo> contents =
								new ArrayMap<>();

							while(room_cursor.moveToNext())
							{
								layouts.put(room_cursor.getString(idIndex), null);
								resources.put(room_cursor.getString(idIndex), null);
								contents.put(room_cursor.getString(idIndex), null);
							}

							room_cursor.moveToPosition(-1);
							loadFullResults(layouts);
							loadSinglePageResults(resources);
							loadQuarantineInfos(contents);

							if(room_cursor.moveToFirst())
							{
								final DocumentConfig config;

								// A row whose columns are all NULL yields no config.
								if(room_cursor.isNull(idIndex)
								   && room_cursor.isNull(writeableIndex)
								   && room_cursor.isNull(dateIndex)
								   && room_cursor.isNull(modificationDateIndex)
								   && room_cursor.isNull(importDateIndex)
								   && room_cursor.isNull(pagesIndex)
								   && room_cursor.isNull(pdfIndex)
								   && room_cursor.isNull(userTitleIndex)
								   && room_cursor.isNull(userTempoIndex)
								   && room_cursor.isNull(readScoreFlagsIndex)
								   && room_cursor.isNull(staffPlayOptionsIndex)
								   && room_cursor.isNull(playOptionsIndex)
								   && room_cursor.isNull(autoDetectIndex)
								   && room_cursor.isNull(multiVoiceStavesIndex)
								   && room_cursor.isNull(previewOnlyIndex)
								   && room_cursor.isNull(workNumberIndex)
								   && room_cursor.isNull(workTitleIndex)
								   && room_cursor.isNull(movementNumberIndex)
								   && room_cursor.isNull(movementTitleIndex)
								   && room_cursor.isNull(composerIndex)
								   && room_cursor.isNull(lyricistIndex)
								   && room_cursor.isNull(arrangerIndex))
								{
									config = null;
								}
								else
								{
									final String documentId =
										room_cursor.isNull(idIndex) ? null : room_cursor.getString(idIndex);
									final boolean writeable = room_cursor.getInt(writeableIndex) != 0;
									final Date date = dateConverter.toDate(
										room_cursor.isNull(dateIndex) ? null : room_cursor.getLong(dateIndex));
									final Date modificationDate = dateConverter.toDate(
										room_cursor.isNull(modificationDateIndex)
											? null
											: room_cursor.getLong(modificationDateIndex));
									final Date importDate = dateConverter.toDate(
										room_cursor.isNull(importDateIndex)
											? null
											: room_cursor.getLong(importDateIndex));
									final String pagesJson =
										room_cursor.isNull(pagesIndex) ? null : room_cursor.getString(pagesIndex);
									final List<DocumentConfig.Page> pages =
										documentConverter.decodePages(pagesJson);
									final String pdfJson =
										room_cursor.isNull(pdfIndex) ? null : room_cursor.getString(pdfIndex);
									final DocumentConfig.PdfInfo pdf = documentConverter.decodePdfInfo(pdfJson);
									final String userTitle =
										room_cursor.isNull(userTitleIndex) ? null : room_cursor.getString(userTitleIndex);
									final int userTempo = room_cursor.getInt(userTempoIndex);
									final String flagsJson = room_cursor.isNull(readScoreFlagsIndex)
										? null
										: room_cursor.getString(readScoreFlagsIndex);
									final DocumentConfig.ReadScoreFlags readScoreFlags =
										documentConverter.decodeReadScoreFlags(flagsJson);
									final String staffJson = room_cursor.isNull(staffPlayOptionsIndex)
										? null
										: room_cursor.getString(staffPlayOptionsIndex);
									final List<DocumentConfig.StaffPlayOptions> staffPlayOptions =
										documentConverter.decodeStaffPlayOptions(staffJson);
									final String playJson = room_cursor.isNull(playOptionsIndex)
										? null
										: room_cursor.getString(playOptionsIndex);
									final DocumentConfig.PlayOptions playOptions =
										documentConverter.decodePlayOptions(playJson);
									final boolean detectInstruments = room_cursor.getInt(autoDetectIndex) != 0;
									final boolean multiVoiceStaves = room_cursor.getInt(multiVoiceStavesIndex) != 0;
									final boolean previewOnly = room_cursor.getInt(previewOnlyIndex) != 0;
									final DocumentConfig.Metadata metadata;

									if(room_cursor.isNull(workNumberIndex)
									   && room_cursor.isNull(workTitleIndex)
									   && room_cursor.isNull(movementNumberIndex)
									   && room_cursor.isNull(movementTitleIndex)
									   && room_cursor.isNull(composerIndex)
									   && room_cursor.isNull(lyricistIndex)
									   && room_cursor.isNull(arrangerIndex))
									{
										metadata = null;
									}
									else
									{
										metadata = new DocumentConfig.Metadata(
											room_cursor.isNull(workNumberIndex) ? null : room_cursor.getString(workNumberIndex),
											room_cursor.isNull(workTitleIndex) ? null : room_cursor.getString(workTitleIndex),
											room_cursor.isNull(movementNumberIndex) ? null : room_cursor.getString(movementNumberIndex),
											room_cursor.isNull(movementTitleIndex) ? null : room_cursor.getString(movementTitleIndex),
											room_cursor.isNull(composerIndex) ? null : room_cursor.getString(composerIndex),
											room_cursor.isNull(lyricistIndex) ? null : room_cursor.getString(lyricistIndex),
											room_cursor.isNull(arrangerIndex) ? null : room_cursor.getString(arrangerIndex)
										);
									}

									config = new DocumentConfig(
										documentId,
										writeable,
										date,
										modificationDate,
										importDate,
										metadata,
										pages,
										pdf,
										userTitle,
										userTempo,
										readScoreFlags,
										staffPlayOptions,
										playOptions,
										detectInstruments,
										multiVoiceStaves,
										previewOnly
									);
								}

								final FullDocumentProcessResults state =
									layouts.get(room_cursor.getString(idIndex));
								final SinglePageDocumentProcessResults media =
									resources.get(room_cursor.getString(idIndex));
								final DocumentQuarantineInfo info =
									contents.get(room_cursor.getString(idIndex));

								document =
									new DocumentConfigWithProcessResults(
										config, state, media, info);
							}
							else
							{
								document = null;
							}
							database.setTransactionSuccessful();
						}
						finally
						{
							room_cursor.close();
							// Released in the inner finally, after its single use and before
							// endTransaction.
							room_sql_query.release();
						}
					}
					finally
					{
						database.endTransaction();
					}
					return document;
				}
			}, continuation);
	}

	/**
	 * Counts non-preview documents; COUNT(id) skips rows whose id is NULL. The Integer is null
	 * only if the cursor has no first row or the value is NULL.
	 */
	@Override
	public Object countDocuments(final Continuation<? super Integer> continuation)
	{
		final RoomSQLiteQuery room_sql_query =
			RoomSQLiteQuery.acquire(
				"SELECT COUNT(id) FROM documentconfig WHERE previewOnly IS 0 ",
				0);
		final CancellationSignal room_cancel_signal = new CancellationSignal();
		return CoroutinesRoom.Companion.execute(
			database,
			false,
			room_cancel_signal,
			new Callable<Integer>() {
				@Override
				public Integer call()
				{
					final Cursor room_cursor =
						DBUtil.query(database, room_sql_query, false, null);
					final Integer count;

					try
					{
						if(!room_cursor.moveToFirst()
						   || room_cursor.isNull(0))
						{
							count = null;
						}
						else
						{
							count = room_cursor.getInt(0);
						}

						return count;
					}
					finally
					{
						room_cursor.close();
						room_sql_query.release();
					}
				}
			},
			continuation
		);
	}

	/**
	 * Runs the superclass saveDocument with all four objects inside one withTransaction, so the
	 * writes it makes commit or roll back together.
	 */
	@Override
	public Object saveDocument(
		final DocumentConfig config,
		final FullDocumentProcessResults state,
		final SinglePageDocumentProcessResults media,
		final DocumentQuarantineInfo info,
		final Continuation<? super Unit> continuation
	)
	{
		return RoomDatabaseKt.withTransaction(
			database,
			new Function1() {
				@Override
				public Object invoke(final Object transactionContinuation)
				{
					return DocumentDao.super.saveDocument(
						config,
						state,
						media,
						info, (Continuation) transactionContinuation
					);
				}
			},
			continuation
		);
	}

	/**
	 * Inserts with OR ABORT, so a conflicting row makes this fail instead of being replaced.
	 * saveQuarantineInfo is the replacing counterpart.
	 */
	@Override
	public Object clearPageSet(
		final DocumentQuarantineInfo info,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					// A constraint failure throws out of insert, so setTransactionSuccessful is
					// skipped and endTransaction rolls back.
					database.beginTransaction();

					try
					{
						quarantineInsertionAdapter.insert(info);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			},
			continuation
		);
	}

	/**
	 * Inserts a new config row with OR ABORT, so a row clashing on a unique key makes this throw;
	 * rewriting an existing row goes through documentUpdateAdapter in updateConfigRow.
	 */
	@Override
	public Object saveConfig(final DocumentConfig config, final Continuation<? super Unit> continuation)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					database.beginTransaction();

					try
					{
						documentInsertionAdapter.insert(config);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Inserts with OR ABORT. saveProcessResults is the replacing counterpart.
	 */
	@Override
	public Object saveLayout(
		final FullDocumentProcessResults fullProcess,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					database.beginTransaction();

					try
					{
						fullResultsInsertionAdapter.insert(
							fullProcess);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Inserts with OR ABORT. insertSinglePageResults is the replacing counterpart.
	 */
	@Override
	public Object saveMedia(
		final SinglePageDocumentProcessResults output,
		final Continuation<? super Unit> continuation
	)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Unit>() {
				@Override
				public Unit call()
				{
					database.beginTransaction();

					try
					{
						singlePageResultsInsertionAdapter.insert(
							output);
						database.setTransactionSuccessful();
						return Unit.INSTANCE;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Rewrites all columns of the row whose id equals config.id and returns the changed-row count,
	 * which is 0 when no row has that id, including a null id.
	 */
	@Override
	public Object updateConfigRow(final DocumentConfig config, final Continuation<? super Integer> continuation)
	{
		return CoroutinesRoom.Companion.execute(
			database, true,
			new Callable<Integer>() {
				@Override
				public Integer call()
				{
					database.beginTransaction();

					try
					{
						// handle returns the affected-row count; adding 0 leaves it unchanged.
						int i = 0 + documentUpdateAdapter.handle(config);
						database.setTransactionSuccessful();
						return i;
					}
					finally
					{
						database.endTransaction();
					}
				}
			}, continuation
		);
	}

	/**
	 * Runs the superclass updateConfig, given the id and the transform function, inside one
	 * withTransaction; the returned Pair comes from that implementation.
	 */
	@Override
	public Object updateConfig(
		final String id, final Function1<? super DocumentConfig, DocumentConfig> function,
		final Continuation<? super Pair<DocumentConfig, DocumentConfig>> continuation
	)
	{
		return RoomDatabaseKt.withTransaction(
			database,
			new Function1() {
				@Override
				public Object invoke(final Object transactionContinuation)
				{
					return DocumentDao.super.updateConfig(
						id, function, (Continuation) transactionContinuation);
				}
			}, continuation
		);
	}

}

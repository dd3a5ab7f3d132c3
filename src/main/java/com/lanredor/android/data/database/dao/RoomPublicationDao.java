/*
 * Persists publication rows, and the bookmark rows that point at them, in SQLite through the Room
 * runtime, and reads them back as MPublication and Bookmark objects. The constructor prepares each
 * write as an adapter or a reusable one-column statement. Write methods bind values into one of
 * these and run it in a transaction that commits only if no exception escapes. Reads borrow a
 * pooled RoomSQLiteQuery, bind arguments and map each cursor row into objects, using the same
 * three converters the writes use. Methods taking a Continuation suspend, Flow methods re-run
 * their query whenever an observed table changes, and the rest block the caller.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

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

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.Bookmark;
import com.lanredor.android.data.database.bean.JsonObject;
import com.lanredor.android.data.database.bean.MPublication;
import com.lanredor.android.data.database.bean.PublicationExtras;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;

import org.readium.r2.shared.publication.Locator;

/**
 * One instance serves the single RoomDatabase given to its constructor. Every adapter and shared
 * statement below is created against that database, so working with a second database takes a
 * second instance. All fields are final and set once in the constructor; what changes at run time
 * is only the state kept inside those Room objects, such as whether a compiled statement is
 * currently borrowed.
 */
public final class RoomPublicationDao implements PublicationDao {
    /**
     * The database every method goes through. Writes open and close their transactions on it, and
     * reads run their cursors against it. CoroutinesRoom takes its query and transaction
     * dispatchers from it. The Flow methods register with its invalidation tracking, so a write to
     * an observed table re-runs their query.
     */
    private final RoomDatabase database;
    /**
     * Writes all 18 publication columns in a single INSERT OR REPLACE. Only insertPublication uses
     * it, returning the row id the insert produced.
     */
    private final EntityInsertionAdapter<MPublication> publicationInsertionAdapter;
    /**
     * Writes all 13 bookmark columns in a single INSERT OR REPLACE. insertBookmark uses it and
     * passes the new row id back through its continuation as a Long.
     */
    private final EntityInsertionAdapter<Bookmark> bookmarkInsertionAdapter;
    /**
     * Deletes one publication row by key. Only the id of the object handed in is read, so the
     * other fields may be stale or empty without changing which row is removed.
     */
    private final EntityDeletionOrUpdateAdapter<MPublication> publicationDeletionAdapter;
    /**
     * Rewrites every column of an existing publication chosen by its id. savePublication is its
     * user; because it only updates, an id with no matching row leaves the table untouched.
     */
    private final EntityDeletionOrUpdateAdapter<MPublication> publicationUpdateAdapter;
    /**
     * The same full-row rewrite for bookmarks, matched on the bookmark's own id, used by
     * updateBookmark.
     */
    private final EntityDeletionOrUpdateAdapter<Bookmark> bookmarkUpdateAdapter;
    /**
     * Parameterless statement that empties the publications table; holding it as a field lets
     * repeated deleteAll calls reuse one compiled statement.
     */
    private final SharedSQLiteStatement deleteAllStatement;
    /**
     * This field and the four after it each change one publications column for one id. Each method
     * borrows the statement with acquire, binds value then id, runs it and gives it back with
     * release, so no caller keeps it between calls.
     */
    private final SharedSQLiteStatement updateProgressionStatement;
    /**
     * Used by updateUpdated; the value is produced by dateConverter and written as NULL whenever
     * the converter returns null.
     */
    private final SharedSQLiteStatement updateUpdatedStatement;
    /**
     * Used by updateExpires, with the same converter rule as the updated column.
     */
    private final SharedSQLiteStatement updateExpiresStatement;
    /**
     * Used by updateFinished, which writes the flag as 1 or 0.
     */
    private final SharedSQLiteStatement updateFinishedStatement;
    /**
     * Used by updateCurrentBookmark; the column it sets is the pointer getCurrentBookmark follows
     * to load a bookmark row.
     */
    private final SharedSQLiteStatement updateCurrentBookmarkIdStatement;
    /**
     * Turns Date values into Long column values and back. This one instance serves every bind and
     * every read, so the stored form of created, updated and expires is whatever it produces. The
     * SQL in getNewPublications and getExpiringSoon multiplies those stored values by 1000 before
     * comparing them with a caller's number, so those queries depend on that form too.
     */
    private final Converters dateConverter = new Converters();
    /**
     * Turns PublicationExtras into the text of the extras column on each publication write and
     * parses that text back on each publication read.
     */
    private final PublicationExtras.Converter extrasConverter = new PublicationExtras.Converter();
    /**
     * Turns the bookmark's extra-locations object into text and back; only the two bookmark
     * adapters and getCurrentBookmark use it.
     */
    private final JsonObject.Converter jsonConverter = new JsonObject.Converter();

    /**
     * Only builds the adapters and statements. The SQL each one returns from createQuery is
     * compiled when that object is first acquired. An error in one of these strings therefore
     * appears on the first call that uses it, not while the DAO is being constructed.
     */
    public RoomPublicationDao(final RoomDatabase database) {
        this.database = database;
        // For each publication handed to insertAndReturnId, Room asks createQuery for the SQL and
        // calls bind to fill the placeholders by position.
        this.publicationInsertionAdapter = new EntityInsertionAdapter<MPublication>(database) {
            @Override
            public String createQuery() {
                // The placeholder order fixes the bind indices below: 1 is id and 18 is extras.
                // nullif(?, 0) turns a bound id of 0 into NULL, so such a row gets a key chosen by
                // the database instead of the literal 0; any other id is used as given. With OR
                // REPLACE, a row that clashes with an existing key or other uniqueness constraint
                // is removed, and the new values are written in its place. Example: id 0 adds a
                // row with a fresh key, and id 7 overwrites whatever row 7 held.
                return "INSERT OR REPLACE INTO `publications` (`id`,`created`,`updated`,`identifier`,`title`,`title_sort`,`language`,`href`,`type`,`cover`,`source`,`sample`,`finished`,`expires`,`progression`,`current_bookmark_id`,`rating`,`extras`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Fills placeholders 1 to 18 in the column order of the INSERT above. Moving a column
            // in the SQL without moving its index here would not fail; it would store values in
            // the wrong columns, so both lists must change together.
            @Override
            public void bind(final SupportSQLiteStatement statement, final MPublication value) {
                // The id is always bound, even when it is 0; the nullif in the SQL, not this
                // method, is what turns 0 into NULL.
                statement.bindLong(1, (long)value.getId());
                // Dates pass through the shared converter. When it returns null, the column gets
                // SQL NULL rather than a number. The readers test isNull on the same column so
                // that null, not 0, goes back into timestampToDate.
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getCreated());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Long _tmp_1 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getUpdated());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // Each nullable string is tested first because Android's SQLite statements throw
                // IllegalArgumentException when bindString is given null; null text is stored as
                // SQL NULL instead.
                if (value.getIdentifier() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIdentifier());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTitle());
                }
                if (value.getTitle_sort() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTitle_sort());
                }
                if (value.getLanguage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getLanguage());
                }
                if (value.getHref() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getHref());
                }
                if (value.getType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getType());
                }
                if (value.getCover() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getCover());
                }
                if (value.getSource() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getSource());
                }
                // Both flags are stored as 1 or 0. Readers treat any nonzero value as true.
                // getSamplesBySource and getNonSamplesBySource compare sample with exactly 1, and
                // only these two values are ever written here.
                statement.bindLong(12, value.getSample() ? 1L : 0L);
                statement.bindLong(13, value.getFinished() ? 1L : 0L);
                final Long _tmp_2 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getExpires());
                if (_tmp_2 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_2);
                }
                // A primitive double, so this adapter never stores a NULL progression. The
                // filtered queries compare this column with IN and BETWEEN.
                statement.bindDouble(15, value.getProgression());
                // A boxed Integer: a publication with no current bookmark stores NULL.
                // getCurrentBookmark's subquery then matches nothing, and that call returns null.
                if (value.getCurrentBookmarkId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, (long)value.getCurrentBookmarkId());
                }
                // Rating is a boxed Double and may be NULL. getFilteredSortedByRating sorts such
                // rows after every rated one, because SQLite orders NULL below all numbers and
                // that query sorts descending.
                if (value.getRating() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindDouble(17, value.getRating());
                }
                // Extras become a single text value. If the converter returns null the column
                // stores NULL, and that null is what fromString receives when the row is read
                // back.
                final String _tmp_3 = RoomPublicationDao.this.extrasConverter.toString(value.getExtras());
                if (_tmp_3 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, _tmp_3);
                }
            }
        };
        // Bookmark insertion adapter; its bind fills 13 placeholders in the column order of its
        // INSERT.
        this.bookmarkInsertionAdapter = new EntityInsertionAdapter<Bookmark>(database) {
            @Override
            public String createQuery() {
                // The same nullif and OR REPLACE rules as the publication insert apply here. A
                // bookmark whose id is 0 gets a key from the database, and one whose id is already
                // taken replaces that row with all 13 new values.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`created`,`updated`,`publication_id`,`href`,`type`,`title`,`total_progression`,`progression`,`fragment`,`position`,`extra_locations`,`text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Bookmark value) {
                statement.bindLong(1, (long)value.getId());
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getCreated());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Long _tmp_1 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getUpdated());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                // publication_id is a primitive int and is always bound, so every bookmark row
                // carries some publication id; this method does not look that publication up.
                statement.bindLong(4, (long)value.getPublication_id());
                if (value.getHref() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getHref());
                }
                if (value.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getType());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getTitle());
                }
                // Both progress values are primitive doubles. They are always bound, and
                // getCurrentBookmark reads them back with getDouble and no null test.
                statement.bindDouble(8, value.getTotalProgression());
                statement.bindDouble(9, value.getProgression());
                if (value.getFragment() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getFragment());
                }
                // Position is a boxed Integer; null is stored as SQL NULL and restored as null
                // through getCurrentBookmark's isNull check.
                if (value.getPosition() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, (long)value.getPosition());
                }
                // Extra locations go through jsonConverter, the same instance getCurrentBookmark
                // uses to parse them again.
                final String _tmp_2 = RoomPublicationDao.this.jsonConverter.toString(value.getExtraLocations());
                if (_tmp_2 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_2);
                }
                if (value.getText() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getText());
                }
            }
        };
        this.publicationDeletionAdapter = new EntityDeletionOrUpdateAdapter<MPublication>(database) {
            @Override
            public String createQuery() {
                // Only the key selects the row. Deleting an id that is not present removes nothing
                // and raises no error; the adapter simply sees zero affected rows.
                return "DELETE FROM `publications` WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MPublication value) {
                statement.bindLong(1, (long)value.getId());
            }
        };
        // Publication update adapter; its bind fills 19 placeholders, 18 for the SET list and one
        // for the WHERE key.
        this.publicationUpdateAdapter = new EntityDeletionOrUpdateAdapter<MPublication>(database) {
            @Override
            public String createQuery() {
                // OR ABORT means a constraint violation stops this statement with an exception.
                // savePublication then skips setTransactionSuccessful, so endTransaction rolls the
                // whole transaction back. An id that matches no row updates nothing and is not an
                // error. The SET list includes id itself, but the same id is bound for the WHERE
                // key, so the row keeps its key.
                return "UPDATE OR ABORT `publications` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`title` = ?,`title_sort` = ?,`language` = ?,`href` = ?,`type` = ?,`cover` = ?,`source` = ?,`sample` = ?,`finished` = ?,`expires` = ?,`progression` = ?,`current_bookmark_id` = ?,`rating` = ?,`extras` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final MPublication value) {
                // Indices 1 to 18 are bound from the same getters, in the same order, as in the
                // insertion adapter, so inserting and updating agree on the column layout. A
                // change to one list needs the same change in the other.
                statement.bindLong(1, (long)value.getId());
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getCreated());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Long _tmp_1 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getUpdated());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                if (value.getIdentifier() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getIdentifier());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getTitle());
                }
                if (value.getTitle_sort() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getTitle_sort());
                }
                if (value.getLanguage() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getLanguage());
                }
                if (value.getHref() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, value.getHref());
                }
                if (value.getType() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getType());
                }
                if (value.getCover() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getCover());
                }
                if (value.getSource() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, value.getSource());
                }
                statement.bindLong(12, value.getSample() ? 1L : 0L);
                statement.bindLong(13, value.getFinished() ? 1L : 0L);
                final Long _tmp_2 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getExpires());
                if (_tmp_2 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindLong(14, _tmp_2);
                }
                statement.bindDouble(15, value.getProgression());
                if (value.getCurrentBookmarkId() == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindLong(16, (long)value.getCurrentBookmarkId());
                }
                if (value.getRating() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindDouble(17, value.getRating());
                }
                final String _tmp_3 = RoomPublicationDao.this.extrasConverter.toString(value.getExtras());
                if (_tmp_3 == null) {
                    statement.bindNull(18);
                } else {
                    statement.bindString(18, _tmp_3);
                }
                // Index 19 is the WHERE key. Because it repeats the value bound at index 1, a save
                // can change every column of a row except which row it is. Saving an MPublication
                // with id 4 rewrites row 4 and leaves its id at 4.
                statement.bindLong(19, (long)value.getId());
            }
        };
        // Bookmark update adapter: 13 SET values followed by the WHERE key.
        this.bookmarkUpdateAdapter = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public String createQuery() {
                // Thirteen placeholders in the bookmark insert's column order, plus the key. OR
                // ABORT has the same effect as for publications: a constraint failure throws, and
                // updateBookmark's transaction then ends without being marked successful, so it
                // rolls back.
                return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`created` = ?,`updated` = ?,`publication_id` = ?,`href` = ?,`type` = ?,`title` = ?,`total_progression` = ?,`progression` = ?,`fragment` = ?,`position` = ?,`extra_locations` = ?,`text` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(final SupportSQLiteStatement statement, final Bookmark value) {
                statement.bindLong(1, (long)value.getId());
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getCreated());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp);
                }
                final Long _tmp_1 = RoomPublicationDao.this.dateConverter.dateToTimestamp(value.getUpdated());
                if (_tmp_1 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp_1);
                }
                statement.bindLong(4, (long)value.getPublication_id());
                if (value.getHref() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getHref());
                }
                if (value.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, value.getType());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getTitle());
                }
                statement.bindDouble(8, value.getTotalProgression());
                statement.bindDouble(9, value.getProgression());
                if (value.getFragment() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, value.getFragment());
                }
                if (value.getPosition() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, (long)value.getPosition());
                }
                final String _tmp_2 = RoomPublicationDao.this.jsonConverter.toString(value.getExtraLocations());
                if (_tmp_2 == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, _tmp_2);
                }
                if (value.getText() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getText());
                }
                // Index 14 repeats the bookmark's own id, so updateBookmark rewrites every field
                // of the row with that id without moving it to another key.
                statement.bindLong(14, (long)value.getId());
            }
        };
        // The remaining statements are tied to no entity; each method that uses one binds its own
        // values after acquire.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // No WHERE clause, so every publications row is removed. Only this table is named
                // here; what happens to bookmarks or link rows that refer to these publications
                // depends on the schema.
                return "DELETE FROM publications";
            }
        };
        this.updateProgressionStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new value and 2 is the id, the order in which
                // updateProgression binds them. The four statements after this one use the same
                // value-then-id layout.
                return "UPDATE publications SET progression = ? WHERE id = ?";
            }
        };
        this.updateUpdatedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Written by updateUpdated. Setting updated equal to created puts a row back under
                // getNewPublications and takes it out of getRecentlyUpdated, since those queries
                // test updated = created and updated != created respectively.
                return "UPDATE publications SET updated = ? WHERE id = ?";
            }
        };
        this.updateExpiresStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Written by updateExpires; getExpiringSoon multiplies the stored value by 1000
                // before comparing it with the caller's number.
                return "UPDATE publications SET expires = ? WHERE id = ?";
            }
        };
        this.updateFinishedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Written with 1 or 0 by updateFinished; getRecentlyUpdated keeps only rows where
                // this column is 0.
                return "UPDATE publications SET finished = ? WHERE id = ?";
            }
        };
        this.updateCurrentBookmarkIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Bound with the long bookmark id, but readers fetch current_bookmark_id with
                // getInt, so on the way out the value is handled as an int.
                return "UPDATE publications SET current_bookmark_id = ? WHERE id = ?";
            }
        };
    }

    /**
     * Blocking insert that returns the new row id. The return inside try happens before finally
     * runs. Since the transaction was already marked successful, endTransaction commits and the id
     * reaches the caller. If insertAndReturnId throws, the mark is never set and endTransaction
     * rolls the insert back.
     */
    @Override
    public long insertPublication(final MPublication p) {
        // Throws when called from a coroutine that inherited a suspending Room transaction, where
        // this blocking path would not run inside that transaction. Checking first means nothing
        // has been opened when it fails.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        long ret;
        try {
            // insertAndReturnId executes the insert and returns the row id of the written row,
            // whether newly keyed by the database or taken from a non-zero id.
            ret = this.publicationInsertionAdapter.insertAndReturnId(p);
            this.database.setTransactionSuccessful();
            return ret;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Suspending insert. The Java return type is Object because a suspend function hands back
     * either its result or Kotlin's suspension marker. The bookmark's new row id arrives boxed as
     * a Long through the continuation.
     */
    @Override
    public Object insertBookmark(final Bookmark bookmark, final Continuation<? super Long> continuation) {
        // true picks the database's transaction dispatcher. If the caller is already inside
        // withTransaction, CoroutinesRoom uses that transaction's dispatcher instead, so this
        // write runs on the same connection and becomes part of the outer transaction.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // The callable still opens its own transaction. Nested inside an outer one, its
                // commit only takes effect when the outer transaction commits, and an exception
                // here marks the whole transaction as failed.
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    long ret = RoomPublicationDao.this.bookmarkInsertionAdapter.insertAndReturnId(bookmark);
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return ret;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Blocking delete by id, with the same guard and commit-or-rollback order as
     * insertPublication; how many rows were removed is not reported.
     */
    @Override
    public void deletePublication(final MPublication p) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle runs the DELETE with this object's id and returns a row count, which is
            // dropped.
            this.publicationDeletionAdapter.handle(p);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Suspends until the bookmark row with this id has all 13 columns rewritten. A bookmark with
     * no matching row changes nothing and still completes with Unit.
     */
    @Override
    public Object updateBookmark(final Bookmark bookmark, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // Each call opens its own transaction unless it joins an outer one, so two
                // successive updateBookmark calls commit separately.
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    RoomPublicationDao.this.bookmarkUpdateAdapter.handle(bookmark);
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Suspending full-row save of an existing publication. Unlike insertPublication, it never
     * creates a row. An MPublication whose id has no row, including one with id 0, which the
     * insert adapter never stores, leaves the table as it was and completes normally.
     */
    @Override
    public Object savePublication(final MPublication p, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    RoomPublicationDao.this.publicationUpdateAdapter.handle(p);
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Blocking removal of every publication row. The shared statement is borrowed before the
     * transaction begins and returned only after it ends, inside finally, so it goes back even
     * when the delete throws.
     */
    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // acquire hands out the one compiled statement when it is free. A second caller arriving
        // while it is out gets a freshly compiled copy instead of waiting, so concurrent calls do
        // not block on this field.
        final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed; deleteAll discards it, so
            // callers cannot tell an empty table from a full one.
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released only after endTransaction, so the statement is never handed to another
            // caller while this transaction is still open.
            this.deleteAllStatement.release(stmt);
        }
    }

    /**
     * Sets only the progression column of one publication. finished and the timestamps are left
     * alone, so a caller that also wants those changed needs updateFinished or updateUpdated as
     * well.
     */
    @Override
    public Object updateProgression(final int id, final double p, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                // The statement is borrowed inside the callable, on the dispatcher thread that
                // runs the write, and given back in the same callable's finally.
                final SupportSQLiteStatement _stmt = RoomPublicationDao.this.updateProgressionStatement.acquire();
                // Worked binding: updateProgression(5, 0.25) binds 0.25 at index 1 and 5 at index
                // 2, so the row with id 5 gets progression 0.25. An id with no row matches
                // nothing, and nothing changes.
                _stmt.bindDouble(1, p);
                _stmt.bindLong(2, (long)id);
                // Binding before beginTransaction is enough because binding only touches the
                // statement object; the transaction wraps just the execution.
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                    // Released after endTransaction in the same finally, so the statement is free
                    // for the next caller whatever happened during the update.
                    RoomPublicationDao.this.updateProgressionStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Sets the updated column of one publication from a Date. Whenever the converter yields null,
     * NULL is written. After that, getRecentlyUpdated's updated > 0 and getNewPublications's
     * updated = created both fail for that row.
     */
    @Override
    public Object updateUpdated(final int id, final Date updated, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = RoomPublicationDao.this.updateUpdatedStatement.acquire();
                // The conversion happens inside the callable, on the write dispatcher, using the
                // same converter the adapters use for the updated column.
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(updated);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindLong(1, _tmp);
                }
                // The id goes to index 2 after the date, matching the statement's value-then-id
                // order.
                _stmt.bindLong(2, (long)id);
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                    RoomPublicationDao.this.updateUpdatedStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Sets the expires column of one publication. The row's place in getExpiringSoon's ascending
     * order follows the stored value. A collector of that flow sees the change because the
     * publications table is observed.
     */
    @Override
    public Object updateExpires(final int id, final Date expires, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = RoomPublicationDao.this.updateExpiresStatement.acquire();
                // A null from the converter writes NULL, which every reader turns back into a null
                // expires through its isNull test.
                final Long _tmp = RoomPublicationDao.this.dateConverter.dateToTimestamp(expires);
                if (_tmp == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindLong(1, _tmp);
                }
                _stmt.bindLong(2, (long)id);
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                    RoomPublicationDao.this.updateExpiresStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Sets the finished flag of one publication as 1 or 0. Setting it true removes the row from
     * getRecentlyUpdated, which filters on finished = 0, and the flows watching publications
     * re-emit.
     */
    @Override
    public Object updateFinished(final int id, final boolean finished, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = RoomPublicationDao.this.updateFinishedStatement.acquire();
                // true binds 1 and false binds 0, the same form the adapters use, so readers
                // comparing with != 0 see the flag as written.
                _stmt.bindLong(1, finished ? 1L : 0L);
                _stmt.bindLong(2, (long)id);
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                    RoomPublicationDao.this.updateFinishedStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Points one publication at a bookmark. The bookmark id is written as given; if no bookmark
     * has that id, getCurrentBookmark later finds no row and yields null.
     */
    @Override
    public Object updateCurrentBookmark(final int id, final long bookmarkId, final Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                final SupportSQLiteStatement _stmt = RoomPublicationDao.this.updateCurrentBookmarkIdStatement.acquire();
                // The value is bound as a long, though readers read the column with getInt; ids
                // within int range round-trip unchanged.
                _stmt.bindLong(1, bookmarkId);
                _stmt.bindLong(2, (long)id);
                RoomPublicationDao.this.database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    RoomPublicationDao.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    RoomPublicationDao.this.database.endTransaction();
                    RoomPublicationDao.this.updateCurrentBookmarkIdStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Suspending lookup of one publication by key, completing with null when no row has that id.
     */
    @Override
    public Object getById(final int id, final Continuation<? super MPublication> continuation) {
        // The query object is taken from Room's pool and bound on the caller's thread before the
        // coroutine switches. The callable below then owns it and releases it after its single
        // run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id = ?", 1);
        _statement.bindLong(1, (long)id);
        // false selects the query dispatcher. When the caller is inside withTransaction,
        // CoroutinesRoom uses that transaction's dispatcher instead, so the read sees writes the
        // transaction has not yet committed.
        return CoroutinesRoom.execute(this.database, false, new Callable<MPublication>() {
            @Override
            public MPublication call() throws Exception {
                // false asks DBUtil not to copy the cursor into memory first, and null means the
                // query takes no cancellation signal.
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    // Column positions are looked up once by name before any row is read.
                    // getColumnIndexOrThrow throws IllegalArgumentException if a name is missing,
                    // so a schema that lacks a column fails here rather than reading the wrong
                    // data.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final MPublication _result;
                    // Only the first row is read; any further rows the cursor might hold are
                    // ignored.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        // Tested with isNull before getLong because getLong returns 0 for a NULL
                        // column, which would reach the converter as a real timestamp.
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        // getString already returns null for a NULL column, so the text fields
                        // need no separate test.
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        // Any nonzero integer reads as true; a NULL reads through getInt as 0 and
                        // so as false.
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        // Progression is read as a primitive double with no null test, so a NULL
                        // in this column would come back as 0.0.
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        // Unlike progression, the bookmark pointer and the rating are nullable in
                        // the entity, so they get the isNull test and stay null.
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        // The raw extras text, null included, goes straight to the converter; what
                        // it builds for null is up to PublicationExtras.Converter.
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        // The 18 arguments follow MPublication's constructor order, which here
                        // matches the table's column order; reordering the constructor parameters
                        // requires reordering this call and every copy of it below.
                        _result = new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras);
                    }
                    else {
                        // No row means a null result, which the Kotlin caller receives as a null
                        // MPublication.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor closes and the pooled query goes back in finally, whether mapping
                    // succeeded or threw. A released query must not run again, which holds because
                    // execute calls this callable once.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending lookup by identifier text. There is no ORDER BY, so if several rows share an
     * identifier, which one comes first is up to SQLite; the rest are ignored.
     */
    @Override
    public Object getByIdentifier(final String id, final Continuation<? super MPublication> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE identifier = ?", 1);
        // A null identifier is bound as SQL NULL. identifier = NULL is never true, so the result
        // is then null without any row being mapped.
        if (id == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, id);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<MPublication>() {
            @Override
            public MPublication call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final MPublication _result;
                    // Same mapping as getById: first row only, null when the cursor is empty.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result = new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending check for any publication with this identifier.
     */
    @Override
    public Object existsByIdentifier(final String identifier, final Continuation<? super Boolean> continuation) {
        // EXISTS always produces exactly one row holding 0 or 1, so the cursor branches below
        // resolve to true or false. A null identifier matches nothing and gives false.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE identifier = ?)", 1);
        if (identifier == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, identifier);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getInt(0);
                        }
                        // Any nonzero integer counts as present; EXISTS returns 1 when a match was
                        // found and 0 otherwise.
                        if (_tmp != null) {
                            _result = (_tmp != 0);
                        }
                        else {
                            _result = null;
                        }
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending check for a row with this key, read the same way as existsByIdentifier.
     */
    @Override
    public Object existsById(final int id, final Continuation<? super Boolean> continuation) {
        // Example: with rows 1, 2 and 3 stored, existsById(3) binds 3, EXISTS yields 1 and the
        // result is true; existsById(9) yields 0 and false.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE id = ?)", 1);
        _statement.bindLong(1, (long)id);
        return CoroutinesRoom.execute(this.database, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp != null) {
                            _result = (_tmp != 0);
                        }
                        else {
                            _result = null;
                        }
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Live list of publications linked to a subject through publications_subjects. The returned
     * Flow runs the query when collected and again after each change to either observed table,
     * emitting a fresh list every time.
     */
    @Override
    public Flow<List<MPublication>> getPublicationsBySubject(final String subject) {
        // Subjects are matched by subject_id, with the argument bound as text. A null subject
        // binds NULL and matches nothing, so each emission is an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_subjects WHERE subject_id=?)", 1);
        if (subject == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, subject);
        }
        // Both tables in the array are observed, so adding or removing a link row re-runs the
        // query even if no publication changed. false keeps the query off the transaction
        // dispatcher.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications", "publications_subjects" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                // Each emission opens a new cursor on the same bound query and closes it in
                // finally.
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    // The list is presized to the cursor's row count and rebuilt from scratch on
                    // every emission, so no list is shared between emissions.
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    // moveToNext starts from before the first row, so an empty result yields an
                    // empty list, never null.
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    // Only the cursor closes here; the query stays bound for the next emission.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of publications linked to a contributor by contributor_id in
     * publications_contributors. Unlike getByAuthor, the argument is compared with the link
     * table's contributor_id directly, not looked up through the contributors table.
     */
    @Override
    public Flow<List<MPublication>> getPublicationsByAuthor(final String contributor) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id=?)", 1);
        if (contributor == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, contributor);
        }
        // The contributors table is not observed because the query never reads it; changes to
        // publications or to the link table re-run it.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications", "publications_contributors" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of publications never updated since creation and created recently relative to
     * today, newest creations first.
     */
    @Override
    public Flow<List<MPublication>> getNewPublications(final long today) {
        // Example: today = 5,000,000,000 and created = 4,800,000 give created*1000 = 4,800,000,000
        // and a difference of 200,000,000. That is below 604,800,000, so the row is kept. created
        // = 4,000,000 gives a difference of 1,000,000,000 and is dropped. A created value above
        // today/1000 makes the difference negative, which also passes.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE updated = created AND ? - created*1000 < (1000*60*60*24*7) ORDER BY created DESC", 1);
        _statement.bindLong(1, today);
        // today is bound once here, so the window does not move while the flow is collected.
        // Re-runs after table changes compare with the same today, and a caller wanting a later
        // cutoff has to call again.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                // Released only when the callable is collected, as in the other Flow methods,
                // because each re-run reuses the bound query.
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    // Same row mapping as the other publication readers; each emission is a new
                    // list.
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of publications whose expires value falls inside a window measured from today,
     * re-run on any change to publications.
     */
    @Override
    public Flow<List<MPublication>> getExpiringSoon(final long today) {
        // Uses the same 604,800,000 ms window; expires is stored in seconds, so it is scaled to ms.
        // A row whose expires is NULL makes the difference NULL, so that row is left out. Results
        // come soonest expiry first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE ? - expires*1000 < (1000*60*60*24*7) ORDER BY expires ASC", 1);
        // Example: today = 5,000,000,000 and expires = 4,500,000 give 4,500,000,000 and a
        // difference of 500,000,000, inside the window, so the row is kept. expires = 6,000,000
        // gives -1,000,000,000, also below the bound. Rows expiring after today are therefore kept
        // as well, however far off.
        _statement.bindLong(1, today);
        // As in getNewPublications, today is fixed for the life of the flow; only the publications
        // table is observed.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of at most ten unfinished publications that have been updated since creation, most
     * recently updated first.
     */
    @Override
    public Flow<List<MPublication>> getRecentlyUpdated() {
        // Three tests must all pass: updated > 0 excludes NULL and zero, updated != created
        // excludes rows only touched at creation, and finished = 0 excludes finished rows. The
        // argument count is 0 because the SQL has no placeholders. With 15 matching rows, only the
        // 10 with the newest updated are emitted.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE updated > 0 AND updated != created AND finished = 0 ORDER BY updated DESC LIMIT 10", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of every publication in ascending title order, re-run whenever publications
     * changes.
     */
    @Override
    public Flow<List<MPublication>> getAllSortedByTitle() {
        // SQLite sorts NULL below any text, so publications without a title come first; ties
        // between equal titles have no fixed order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications ORDER BY title ASC", 0);
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Blocking list of publications whose contributor has the given identifier text.
     */
    @Override
    public List<MPublication> getByAuthor(final String contributor) {
        // The nesting goes from contributors.identifier to contributors.id, then through
        // publications_contributors to publication ids, then to publications. Example: a
        // contributor row with identifier X and id 12, linked to publications 3 and 8, makes
        // getByAuthor(X) return those two. A null argument binds NULL and returns an empty list.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id IN (SELECT id FROM contributors WHERE identifier = ?))", 1);
        if (contributor == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, contributor);
        }
        // readBlocking runs, maps and releases the query, so the statement must not be touched
        // after this call.
        return readBlocking(_statement);
    }

    /**
     * Blocking list of the publications linked to a contributor id in publications_contributors.
     */
    @Override
    public List<MPublication> findByContributorId(final int contributorId) {
        // Unlike getPublicationsByAuthor, which binds its argument as text, this compares
        // contributor_id with an integer, and the list is read once on the calling thread.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id = ?)", 1);
        _statement.bindLong(1, contributorId);
        return readBlocking(_statement);
    }

    // Runs a publications query once on the calling thread and releases it.
    private List<MPublication> readBlocking(final RoomSQLiteQuery _statement) {
        // Blocking callers reach the database on their own thread. This rejects a call made from a
        // coroutine that inherited a suspending Room transaction before any cursor is opened.
        this.database.assertNotSuspendingTransaction();
        // Runs on the calling thread with no dispatcher switch; Room rejects this query on
        // Android's main thread unless the database allows main-thread queries.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // The same eighteen name lookups and row mapping as the asynchronous readers, kept in
            // one place for both blocking callers.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
            final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
            final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
            final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
            final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
            final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
            final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
            final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
            final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
            final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
            final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
            final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
            // Every row is mapped, so an empty result gives an empty list rather than null.
            while (_cursor.moveToNext()) {
                final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                final Long _tmp;
                if (_cursor.isNull(_cursorIndexOfCreated)) {
                    _tmp = null;
                }
                else {
                    _tmp = _cursor.getLong(_cursorIndexOfCreated);
                }
                final Date _tmpCreated = this.dateConverter.timestampToDate(_tmp);
                final Long _tmp_1;
                if (_cursor.isNull(_cursorIndexOfUpdated)) {
                    _tmp_1 = null;
                }
                else {
                    _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                }
                final Date _tmpUpdated = this.dateConverter.timestampToDate(_tmp_1);
                final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                final String _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                final Long _tmp_2;
                if (_cursor.isNull(_cursorIndexOfExpires)) {
                    _tmp_2 = null;
                }
                else {
                    _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                }
                final Date _tmpExpires = this.dateConverter.timestampToDate(_tmp_2);
                final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                final Integer _tmpCurrentBookmarkId;
                if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                    _tmpCurrentBookmarkId = null;
                }
                else {
                    _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                }
                final Double _tmpRating;
                if (_cursor.isNull(_cursorIndexOfRating)) {
                    _tmpRating = null;
                }
                else {
                    _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                }
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                final PublicationExtras _tmpExtras = this.extrasConverter.fromString(_tmp_3);
                _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
            }
            return _result;
        } finally {
            // Both steps happen in finally, so the pooled query returns to Room's pool even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Suspending check whether any publication has this source value. A null source binds NULL,
     * which matches nothing, so the answer is false.
     */
    @Override
    public Object existsBySource(final String source, final Continuation<? super Boolean> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE source = ?)", 1);
        if (source == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, source);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final Boolean _result;
                    if (_cursor.moveToFirst()) {
                        final Integer _tmp;
                        if (_cursor.isNull(0)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getInt(0);
                        }
                        if (_tmp != null) {
                            _result = (_tmp != 0);
                        }
                        else {
                            _result = null;
                        }
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending list of the source column of every publication, one entry per row.
     */
    @Override
    public Object getAllSources(final Continuation<? super List<String>> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT source FROM publications", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    // Duplicates are kept, and rows with a NULL source give null entries. The list
                    // length equals the number of publication rows, and without ORDER BY the list
                    // has no defined order.
                    final List<String> _result = new ArrayList<String>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item;
                        // Column 0 is the only selected column, so it is read by position rather
                        // than by name.
                        _item = _cursor.getString(0);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending list of publications from one source whose sample flag is exactly 1.
     */
    @Override
    public Object getSamplesBySource(final String source, final Continuation<? super List<MPublication>> continuation) {
        // Example: rows (source S, sample 1), (S, 0) and (T, 1) give only the first for S. Since
        // the adapters write only 0 or 1, this method and getNonSamplesBySource split every row of
        // a source between them.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE source = ? AND sample = 1", 1);
        if (source == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, source);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<List<MPublication>>() {
            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending list of the publications from one source whose sample flag is anything but 1.
     */
    @Override
    public Object getNonSamplesBySource(final String source, final Continuation<? super List<MPublication>> continuation) {
        // A row whose sample were NULL would appear in neither this list nor getSamplesBySource,
        // since NULL != 1 is not true; the adapters never store NULL there.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE source = ? AND sample != 1", 1);
        if (source == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, source);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<List<MPublication>>() {
            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending load of the bookmark a publication points at through current_bookmark_id.
     */
    @Override
    public Object getCurrentBookmark(final int publicationId, final Continuation<? super Bookmark> continuation) {
        // The subquery gives NULL when the publication does not exist or has no current bookmark,
        // and id = NULL matches nothing, so both cases complete with null. Example: publication 4
        // with current_bookmark_id 10 returns bookmark 10 if that bookmark row still exists.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE id = (SELECT current_bookmark_id FROM publications WHERE id = ?)", 1);
        _statement.bindLong(1, (long)publicationId);
        return CoroutinesRoom.execute(this.database, false, new Callable<Bookmark>() {
            @Override
            public Bookmark call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    // Thirteen bookmark columns, looked up by name; a missing one throws before
                    // any row is read.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfPublicationId = CursorUtil.getColumnIndexOrThrow(_cursor, "publication_id");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTotalProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "total_progression");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfFragment = CursorUtil.getColumnIndexOrThrow(_cursor, "fragment");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final int _cursorIndexOfExtraLocations = CursorUtil.getColumnIndexOrThrow(_cursor, "extra_locations");
                    final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final Bookmark _result;
                    // Only the first row is read; the subquery yields at most one bookmark id.
                    if (_cursor.moveToFirst()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        // publication_id is read as a primitive int with no null test, matching
                        // the adapters, which always bind it.
                        final int _tmpPublicationId = _cursor.getInt(_cursorIndexOfPublicationId);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final double _tmpTotalProgression = _cursor.getDouble(_cursorIndexOfTotalProgression);
                        final double _tmpProgression;
                        // Both progress values are read with getDouble directly, so a NULL would
                        // come back as 0.0.
                        _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final String _tmpFragment = _cursor.getString(_cursorIndexOfFragment);
                        final Integer _tmpPosition;
                        if (_cursor.isNull(_cursorIndexOfPosition)) {
                            _tmpPosition = null;
                        }
                        else {
                            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        }
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfExtraLocations);
                        // The stored text goes back through jsonConverter, the same converter that
                        // wrote it.
                        final JsonObject _tmpExtraLocations = RoomPublicationDao.this.jsonConverter.fromString(_tmp_2);
                        final String _tmpText = _cursor.getString(_cursorIndexOfText);
                        // The 13 arguments follow Bookmark's constructor order, which matches the
                        // column order used by the bookmark adapters.
                        _result = new Bookmark(_tmpId, _tmpCreated, _tmpUpdated, _tmpPublicationId, _tmpHref, _tmpType, _tmpTitle, _tmpTotalProgression, _tmpProgression, _tmpFragment, _tmpPosition, _tmpExtraLocations, _tmpText);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Suspending read of one publication's progression, narrowed to Float.
     */
    @Override
    public Object getProgression(final int id, final Continuation<? super Float> continuation) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT progression FROM publications WHERE id = ?", 1);
        _statement.bindLong(1, (long)id);
        return CoroutinesRoom.execute(this.database, false, new Callable<Float>() {
            @Override
            public Float call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final Float _result;
                    // Null comes back both when the id has no row and when the column is NULL, so
                    // the caller cannot tell the two cases apart.
                    if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
                        // getFloat narrows the stored double, so a value like 0.1 comes back as
                        // the nearest float rather than the exact double that was written.
                        _result = _cursor.getFloat(0);
                    }
                    else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Live list filtered by type, sample flag and progression, newest update first. Type must be
     * in mimetypeList and sample in sample. Progression must equal one value of
     * finishedProgression or lie between inProgressLower and inProgressUpper inclusive. Values are
     * bound at call time, so later changes to the lists do not affect a flow already returned.
     */
    @Override
    public Flow<List<MPublication>> getFilteredSortedByUpdated(final List<String> mimetypeList, final List<Integer> sample, final List<Double> finishedProgression, final double inProgressLower, final double inProgressUpper) {
        // The SQL text depends on the three list sizes, so it is assembled here on every call
        // instead of being fixed.
        final StringBuilder _sb = StringUtil.newStringBuilder();
        _sb.append("SELECT ");
        _sb.append("*");
        _sb.append(" FROM publications WHERE type IN (");
        final int _inputSize_type = mimetypeList.size();
        // An empty list yields "IN ()", which SQLite accepts as an empty set. An empty mimetypeList
        // or sample list therefore returns no rows at all. An empty finishedProgression leaves
        // only the BETWEEN test.
        StringUtil.appendPlaceholders(_sb, _inputSize_type);
        _sb.append(") AND sample IN (");
        final int _inputSize_sample = sample.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_sample);
        // The outer parentheses group the two progression tests, so their OR applies only between
        // them and not against the type and sample conditions.
        _sb.append(") AND (progression IN (");
        final int _inputSize_progression = finishedProgression.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_progression);
        // BETWEEN includes both ends. If inProgressLower is greater than inProgressUpper, no row
        // satisfies it, and only the exact finished values can match.
        _sb.append(") OR progression BETWEEN (");
        _sb.append("?");
        _sb.append(") AND (");
        _sb.append("?");
        _sb.append(") ) ORDER BY updated DESC");
        final String _sql = _sb.toString();
        // Example: two mime types, sample [0, 1] and finishedProgression [1.0] give 2 + 2 + 1 + 2
        // = 7 placeholders. The SQL then reads type IN (?,?) AND sample IN (?,?) AND (progression
        // IN (?) OR progression BETWEEN (?) AND (?) ) ORDER BY updated DESC.
        final int _argCount = 0 + _inputSize_type + _inputSize_sample + _inputSize_progression + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        // Indices run in the order the placeholders appear, each list starting where the previous
        // one ended; in the example the mime types take 1 and 2.
        int _argIndex = 1;
        for (final String _item : mimetypeList) {
            // A null entry binds NULL, and an IN test never matches a row through a NULL entry.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindString(_argIndex, _item);
            }
            ++_argIndex;
        }
        // Starts after the mime types: with two of them, the sample values begin at index 3.
        int _argIndex_1 = 0 + 1 + _inputSize_type;
        for (final Integer _item_1 : sample) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex_1);
            }
            else {
                _statement.bindLong(_argIndex_1, (long)_item_1);
            }
            ++_argIndex_1;
        }
        // Starts after types and samples: in the example the single finished value lands at index
        // 5.
        int _argIndex_2 = 0 + 1 + _inputSize_type + _inputSize_sample;
        for (final Double _item_2 : finishedProgression) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex_2);
            }
            else {
                _statement.bindDouble(_argIndex_2, (double)_item_2);
            }
            ++_argIndex_2;
        }
        // The two bounds always take the last two indices, 6 and 7 in the example, however long
        // the lists are.
        _statement.bindDouble(_argCount - 1, inProgressLower);
        _statement.bindDouble(_argCount, inProgressUpper);
        // Only publications is observed; the statement is reused for each emission and released in
        // finalize.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same filter as getFilteredSortedByUpdated, ordered by creation time with the newest first;
     * the same binding order applies.
     */
    @Override
    public Flow<List<MPublication>> getFilteredSortedByCreated(final List<String> mimetypeList, final List<Integer> sample, final List<Double> finishedProgression, final double inProgressLower, final double inProgressUpper) {
        final StringBuilder _sb = StringUtil.newStringBuilder();
        _sb.append("SELECT ");
        _sb.append("*");
        _sb.append(" FROM publications WHERE type IN (");
        final int _inputSize_type = mimetypeList.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_type);
        _sb.append(") AND sample IN (");
        final int _inputSize_sample = sample.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_sample);
        _sb.append(") AND (progression IN (");
        final int _inputSize_progression = finishedProgression.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_progression);
        _sb.append(") OR progression BETWEEN (");
        _sb.append("?");
        _sb.append(") AND (");
        _sb.append("?");
        // Only this ORDER BY differs from the updated-sorted variant; rows with a NULL created
        // come last in this descending order.
        _sb.append(") ) ORDER BY created DESC");
        final String _sql = _sb.toString();
        // Each list contributes its size and the two bounds add 2, so even with every list empty
        // the statement still has 2 placeholders.
        final int _argCount = 0 + _inputSize_type + _inputSize_sample + _inputSize_progression + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : mimetypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindString(_argIndex, _item);
            }
            ++_argIndex;
        }
        int _argIndex_1 = 0 + 1 + _inputSize_type;
        for (final Integer _item_1 : sample) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex_1);
            }
            else {
                _statement.bindLong(_argIndex_1, (long)_item_1);
            }
            ++_argIndex_1;
        }
        int _argIndex_2 = 0 + 1 + _inputSize_type + _inputSize_sample;
        for (final Double _item_2 : finishedProgression) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex_2);
            }
            else {
                _statement.bindDouble(_argIndex_2, (double)_item_2);
            }
            ++_argIndex_2;
        }
        _statement.bindDouble(_argCount - 1, inProgressLower);
        _statement.bindDouble(_argCount, inProgressUpper);
        // Observes publications only, since neither the filter nor the ordering reads another
        // table.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same filter again, ordered by one contributor name per publication and then by title.
     */
    @Override
    public Flow<List<MPublication>> getFilteredSortedByAuthor(final List<String> mimetypeList, final List<Integer> sample, final List<Double> finishedProgression, final double inProgressLower, final double inProgressUpper) {
        final StringBuilder _sb = StringUtil.newStringBuilder();
        _sb.append("SELECT ");
        _sb.append("*");
        _sb.append(" FROM publications WHERE type IN (");
        final int _inputSize_type = mimetypeList.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_type);
        _sb.append(") AND sample IN (");
        final int _inputSize_sample = sample.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_sample);
        _sb.append(") AND (progression IN (");
        final int _inputSize_progression = finishedProgression.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_progression);
        _sb.append(") OR progression BETWEEN (");
        _sb.append("?");
        _sb.append(") AND (");
        _sb.append("?");
        // For each row, a correlated subquery picks one contributor name through
        // publications_contributors. LIMIT 1 without ORDER BY takes whichever contributor SQLite
        // finds first, so with several contributors the one used is not fixed. Publications
        // without contributors get NULL, which sorts first. title ASC breaks ties, so two books by
        // the same chosen contributor appear in title order.
        _sb.append(") ) ORDER BY (SELECT name FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = publications.id) LIMIT 1) ASC,  title ASC");
        final String _sql = _sb.toString();
        final int _argCount = 0 + _inputSize_type + _inputSize_sample + _inputSize_progression + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : mimetypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindString(_argIndex, _item);
            }
            ++_argIndex;
        }
        int _argIndex_1 = 0 + 1 + _inputSize_type;
        for (final Integer _item_1 : sample) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex_1);
            }
            else {
                _statement.bindLong(_argIndex_1, (long)_item_1);
            }
            ++_argIndex_1;
        }
        int _argIndex_2 = 0 + 1 + _inputSize_type + _inputSize_sample;
        for (final Double _item_2 : finishedProgression) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex_2);
            }
            else {
                _statement.bindDouble(_argIndex_2, (double)_item_2);
            }
            ++_argIndex_2;
        }
        _statement.bindDouble(_argCount - 1, inProgressLower);
        _statement.bindDouble(_argCount, inProgressUpper);
        // Contributors and the link table are observed as well because the ordering reads them;
        // renaming a contributor or relinking a publication re-emits the list.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications", "contributors", "publications_contributors" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Live list of publications linked to one collection through publications_collections.
     */
    @Override
    public Flow<List<MPublication>> getPublicationsByCollection(final String value) {
        // collection_id is compared with the argument bound as text. A null argument binds NULL,
        // so every emission is empty.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_collections WHERE collection_id=?)", 1);
        if (value == null) {
            _statement.bindNull(1);
        }
        else {
            _statement.bindString(1, value);
        }
        // Observes the collections link table along with publications, so adding a publication to
        // the collection or removing it re-emits.
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications", "publications_collections" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same filter, ordered by title ascending, with untitled rows first.
     */
    @Override
    public Flow<List<MPublication>> getFilteredSortedByTitle(final List<String> mimetypeList, final List<Integer> sample, final List<Double> finishedProgression, final double inProgressLower, final double inProgressUpper) {
        final StringBuilder _sb = StringUtil.newStringBuilder();
        _sb.append("SELECT ");
        _sb.append("*");
        _sb.append(" FROM publications WHERE type IN (");
        final int _inputSize_type = mimetypeList.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_type);
        _sb.append(") AND sample IN (");
        final int _inputSize_sample = sample.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_sample);
        _sb.append(") AND (progression IN (");
        final int _inputSize_progression = finishedProgression.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_progression);
        _sb.append(") OR progression BETWEEN (");
        _sb.append("?");
        _sb.append(") AND (");
        _sb.append("?");
        // The title_sort column plays no part in this ordering; rows are compared on title alone.
        _sb.append(") ) ORDER BY title ASC");
        final String _sql = _sb.toString();
        final int _argCount = 0 + _inputSize_type + _inputSize_sample + _inputSize_progression + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : mimetypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindString(_argIndex, _item);
            }
            ++_argIndex;
        }
        int _argIndex_1 = 0 + 1 + _inputSize_type;
        for (final Integer _item_1 : sample) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex_1);
            }
            else {
                _statement.bindLong(_argIndex_1, (long)_item_1);
            }
            ++_argIndex_1;
        }
        int _argIndex_2 = 0 + 1 + _inputSize_type + _inputSize_sample;
        for (final Double _item_2 : finishedProgression) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex_2);
            }
            else {
                _statement.bindDouble(_argIndex_2, (double)_item_2);
            }
            ++_argIndex_2;
        }
        _statement.bindDouble(_argCount - 1, inProgressLower);
        _statement.bindDouble(_argCount, inProgressUpper);
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Same filter, highest rating first.
     */
    @Override
    public Flow<List<MPublication>> getFilteredSortedByRating(final List<String> mimetypeList, final List<Integer> sample, final List<Double> finishedProgression, final double inProgressLower, final double inProgressUpper) {
        final StringBuilder _sb = StringUtil.newStringBuilder();
        _sb.append("SELECT ");
        _sb.append("*");
        _sb.append(" FROM publications WHERE type IN (");
        final int _inputSize_type = mimetypeList.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_type);
        _sb.append(") AND sample IN (");
        final int _inputSize_sample = sample.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_sample);
        _sb.append(") AND (progression IN (");
        final int _inputSize_progression = finishedProgression.size();
        StringUtil.appendPlaceholders(_sb, _inputSize_progression);
        _sb.append(") OR progression BETWEEN (");
        _sb.append("?");
        _sb.append(") AND (");
        _sb.append("?");
        // Rows with a NULL rating sort after all rated ones in this descending order, and equal
        // ratings have no fixed order among themselves.
        _sb.append(") ) ORDER BY rating DESC");
        final String _sql = _sb.toString();
        final int _argCount = 0 + _inputSize_type + _inputSize_sample + _inputSize_progression + 2;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (final String _item : mimetypeList) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindString(_argIndex, _item);
            }
            ++_argIndex;
        }
        int _argIndex_1 = 0 + 1 + _inputSize_type;
        for (final Integer _item_1 : sample) {
            if (_item_1 == null) {
                _statement.bindNull(_argIndex_1);
            }
            else {
                _statement.bindLong(_argIndex_1, (long)_item_1);
            }
            ++_argIndex_1;
        }
        int _argIndex_2 = 0 + 1 + _inputSize_type + _inputSize_sample;
        for (final Double _item_2 : finishedProgression) {
            if (_item_2 == null) {
                _statement.bindNull(_argIndex_2);
            }
            else {
                _statement.bindDouble(_argIndex_2, (double)_item_2);
            }
            ++_argIndex_2;
        }
        _statement.bindDouble(_argCount - 1, inProgressLower);
        _statement.bindDouble(_argCount, inProgressUpper);
        return CoroutinesRoom.createFlow(this.database, false, new String[] { "publications" }, new Callable<List<MPublication>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            @Override
            public List<MPublication> call() throws Exception {
                final Cursor _cursor = DBUtil.query(RoomPublicationDao.this.database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfTitleSort = CursorUtil.getColumnIndexOrThrow(_cursor, "title_sort");
                    final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfCover = CursorUtil.getColumnIndexOrThrow(_cursor, "cover");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfSample = CursorUtil.getColumnIndexOrThrow(_cursor, "sample");
                    final int _cursorIndexOfFinished = CursorUtil.getColumnIndexOrThrow(_cursor, "finished");
                    final int _cursorIndexOfExpires = CursorUtil.getColumnIndexOrThrow(_cursor, "expires");
                    final int _cursorIndexOfProgression = CursorUtil.getColumnIndexOrThrow(_cursor, "progression");
                    final int _cursorIndexOfCurrentBookmarkId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_bookmark_id");
                    final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
                    final int _cursorIndexOfExtras = CursorUtil.getColumnIndexOrThrow(_cursor, "extras");
                    final List<MPublication> _result = new ArrayList<MPublication>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final int _tmpId = _cursor.getInt(_cursorIndexOfId);
                        final Long _tmp;
                        if (_cursor.isNull(_cursorIndexOfCreated)) {
                            _tmp = null;
                        }
                        else {
                            _tmp = _cursor.getLong(_cursorIndexOfCreated);
                        }
                        final Date _tmpCreated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp);
                        final Long _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmp_1 = null;
                        }
                        else {
                            _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        final Date _tmpUpdated = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_1);
                        final String _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                        final String _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpTitle_sort = _cursor.getString(_cursorIndexOfTitleSort);
                        final String _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
                        final String _tmpHref = _cursor.getString(_cursorIndexOfHref);
                        final String _tmpType = _cursor.getString(_cursorIndexOfType);
                        final String _tmpCover = _cursor.getString(_cursorIndexOfCover);
                        final String _tmpSource = _cursor.getString(_cursorIndexOfSource);
                        final boolean _tmpSample = _cursor.getInt(_cursorIndexOfSample) != 0;
                        final boolean _tmpFinished = _cursor.getInt(_cursorIndexOfFinished) != 0;
                        final Long _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfExpires)) {
                            _tmp_2 = null;
                        }
                        else {
                            _tmp_2 = _cursor.getLong(_cursorIndexOfExpires);
                        }
                        final Date _tmpExpires = RoomPublicationDao.this.dateConverter.timestampToDate(_tmp_2);
                        final double _tmpProgression = _cursor.getDouble(_cursorIndexOfProgression);
                        final Integer _tmpCurrentBookmarkId;
                        if (_cursor.isNull(_cursorIndexOfCurrentBookmarkId)) {
                            _tmpCurrentBookmarkId = null;
                        }
                        else {
                            _tmpCurrentBookmarkId = _cursor.getInt(_cursorIndexOfCurrentBookmarkId);
                        }
                        final Double _tmpRating;
                        if (_cursor.isNull(_cursorIndexOfRating)) {
                            _tmpRating = null;
                        }
                        else {
                            _tmpRating = _cursor.getDouble(_cursorIndexOfRating);
                        }
                        final String _tmp_3;
                        _tmp_3 = _cursor.getString(_cursorIndexOfExtras);
                        final PublicationExtras _tmpExtras = RoomPublicationDao.this.extrasConverter.fromString(_tmp_3);
                        _result.add(new MPublication(_tmpId, _tmpCreated, _tmpUpdated, _tmpIdentifier, _tmpTitle, _tmpTitle_sort, _tmpLanguage, _tmpHref, _tmpType, _tmpCover, _tmpSource, _tmpSample, _tmpFinished, _tmpExpires, _tmpProgression, _tmpCurrentBookmarkId, _tmpRating, _tmpExtras));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Runs PublicationDao's default setCurrentLocation body for this DAO inside one suspending
     * transaction. Every database step it takes commits together or, on an exception, rolls back
     * together.
     */
    @Override
    public Object setCurrentLocation(final int id, final Locator locator, final Continuation<? super Unit> continuation) {
        // withTransaction suspends until the block completes. DAO suspend calls made inside it
        // pick up the transaction's dispatcher, which is how they join the transaction.
        return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
            @Override
            public Object invoke(final Continuation<? super Unit> transactionContinuation) {
                // Kotlin keeps an interface's default method bodies in DefaultImpls. Passing this
                // instance lets that body call back into the methods above, and passing the
                // transaction's continuation keeps those calls inside the transaction.
                return PublicationDao.DefaultImpls.setCurrentLocation(RoomPublicationDao.this, id, locator, transactionContinuation);
            }
        }, continuation);
    }
}

/*
 * Implements the bookmark data-access interface on top of a Room database, persisting Bookmark
 * objects in the bookmarks table. The constructor builds one insert adapter, one update adapter,
 * one delete adapter and one shared delete-all statement; the methods reuse them rather than
 * recompiling SQL each call. Suspending methods hand a Callable to CoroutinesRoom.execute, which
 * runs it off the caller's coroutine and resumes the continuation with the result. Writes wrap the
 * adapter call in beginTransaction/setTransactionSuccessful/endTransaction. Reads walk a cursor
 * and rebuild each Bookmark, using Converters for the date columns and JsonObject.Converter for
 * the extra locations column.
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

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.Bookmark;
import com.lanredor.android.data.database.bean.JsonObject;
import com.lanredor.android.data.database.bean.MPublication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

/**
 * Every instance is bound to the RoomDatabase given to its constructor, and all adapters and
 * converters below belong to that one instance.
 */
public final class BookmarkDaoImpl implements BookmarkDao {
    /**
     * Turns Date values into nullable Long timestamps for binding, and back into Date when
     * reading; shared by all adapters and read methods of this DAO.
     */
    private final Converters dateConverter = new Converters();

    private final RoomDatabase database;
    private final SharedSQLiteStatement deleteAll;
    private final EntityDeletionOrUpdateAdapter<Bookmark> deleteBookmark;
    private final EntityInsertionAdapter<Bookmark> insertBookmark;
    /**
     * Serializes the extra locations JsonObject to a String column on write and parses it back on
     * read.
     */
    private final JsonObject.Converter jsonConverter = new JsonObject.Converter();
    private final EntityDeletionOrUpdateAdapter<Bookmark> updateBookmark;

    public BookmarkDaoImpl(RoomDatabase database) {
        this.database = database;
        // The bind order below must match the column list in createQuery one-to-one: indexes 1 to
        // 13 map to id, created, updated, publication_id, href, type, title, total_progression,
        // progression, fragment, position, extra_locations, text.
        this.insertBookmark = new EntityInsertionAdapter<Bookmark>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Bookmark bookmark) {
                // The id is bound as given, but the SQL wraps it in nullif(?, 0), so an id of 0
                // reaches SQLite as NULL.
                statement.bindLong(1, (long) bookmark.getId());
                // A null Date yields a null timestamp, stored as SQL NULL instead of a number.
                Long created = BookmarkDaoImpl.this.dateConverter.dateToTimestamp(bookmark.getCreated());
                if (created == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, created.longValue());
                }
                Long updated = BookmarkDaoImpl.this.dateConverter.dateToTimestamp(bookmark.getUpdated());
                if (updated == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, updated.longValue());
                }
                statement.bindLong(4, bookmark.getPublication_id());
                if (bookmark.getHref() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, bookmark.getHref());
                }
                if (bookmark.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, bookmark.getType());
                }
                if (bookmark.getTitle() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, bookmark.getTitle());
                }
                // Both progressions are primitive doubles, so they are bound directly with no null
                // branch.
                statement.bindDouble(8, bookmark.getTotalProgression());
                statement.bindDouble(9, bookmark.getProgression());
                if (bookmark.getFragment() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, bookmark.getFragment());
                }
                if (bookmark.getPosition() == null) {
                    statement.bindNull(11);
                } else {
                    // Position is nullable on the entity; only a non-null value is widened to
                    // long, otherwise column 11 stays NULL.
                    statement.bindLong(11, (long) bookmark.getPosition().intValue());
                }
                // The converter's String result decides the binding: a null result becomes SQL
                // NULL, anything else is stored as text.
                String json = BookmarkDaoImpl.this.jsonConverter.toString(bookmark.getExtraLocations());
                if (json == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, json);
                }
                if (bookmark.getText() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, bookmark.getText());
                }
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) lets SQLite assign a fresh row id when the bookmark's id is 0, e.g.
                // id 0 inserts a new row with the next rowid. A non-zero id that already exists
                // makes OR REPLACE delete the old row and write this one in its place.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`created`,`updated`,`publication_id`,`href`,`type`,`title`,`total_progression`,`progression`,`fragment`,`position`,`extra_locations`,`text`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Deletion binds only the id, so every other field of the passed bookmark is ignored; a
        // bookmark whose id matches no row deletes nothing.
        this.deleteBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Bookmark bookmark) {
                statement.bindLong(1, (long) bookmark.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `bookmarks` WHERE `id` = ?";
            }
        };
        // Binds all 13 columns in the same order as the insert adapter, then binds the id a second
        // time as the WHERE key at index 14.
        this.updateBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, Bookmark bookmark) {
                statement.bindLong(1, (long) bookmark.getId());
                Long created = BookmarkDaoImpl.this.dateConverter.dateToTimestamp(bookmark.getCreated());
                if (created == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, created.longValue());
                }
                Long updated = BookmarkDaoImpl.this.dateConverter.dateToTimestamp(bookmark.getUpdated());
                if (updated == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, updated.longValue());
                }
                statement.bindLong(4, bookmark.getPublication_id());
                if (bookmark.getHref() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, bookmark.getHref());
                }
                if (bookmark.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, bookmark.getType());
                }
                if (bookmark.getTitle() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, bookmark.getTitle());
                }
                statement.bindDouble(8, bookmark.getTotalProgression());
                statement.bindDouble(9, bookmark.getProgression());
                if (bookmark.getFragment() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, bookmark.getFragment());
                }
                if (bookmark.getPosition() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindLong(11, (long) bookmark.getPosition().intValue());
                }
                String json = BookmarkDaoImpl.this.jsonConverter.toString(bookmark.getExtraLocations());
                if (json == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, json);
                }
                if (bookmark.getText() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, bookmark.getText());
                }
                // Index 14 supplies the WHERE id = ? placeholder, so the row is located by the
                // same id that column 1 rewrites; with id 5 the statement sets id = 5 on the row
                // whose id is 5.
                statement.bindLong(14, (long) bookmark.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict fail the statement and throw instead of
                // replacing rows, unlike the insert path.
                return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`created` = ?,`updated` = ?,`publication_id` = ?,`href` = ?,`type` = ?,`title` = ?,`total_progression` = ?,`progression` = ?,`fragment` = ?,`position` = ?,`extra_locations` = ?,`text` = ? WHERE `id` = ?";
            }
        };
        // A SharedSQLiteStatement compiles this SQL once and hands the same statement out via
        // acquire; callers must release it afterwards.
        this.deleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM bookmarks";
            }
        };
    }

    @Override
    public Object delete(final Bookmark bookmark, Continuation<? super Unit> continuation) {
        // The true flag marks the work as transactional for Room's executor; the Callable still
        // opens its own transaction so the delete commits or rolls back as a unit.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BookmarkDaoImpl.this.database.beginTransaction();
                try {
                    // If handle throws, setTransactionSuccessful is skipped and endTransaction in
                    // the finally block rolls the delete back.
                    BookmarkDaoImpl.this.deleteBookmark.handle(bookmark);
                    BookmarkDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    BookmarkDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Unlike the other writes this method is blocking, not suspending, so it must be called from a
     * background thread.
     */
    @Override
    public void deleteAll() {
        // Throws when called on the main thread, before any statement is acquired or transaction
        // opened.
        this.database.assertNotMainThread();
        SupportSQLiteStatement statement = this.deleteAll.acquire();
        this.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // Ending the transaction before releasing the statement keeps the shared statement in
            // use until the commit or rollback has finished; releasing in finally returns it even
            // when the delete throws.
            this.database.endTransaction();
            this.deleteAll.release(statement);
        }
    }

    @Override
    public Object existsForPublication(final MPublication publication, final Bookmark bookmark, Continuation<? super Boolean> continuation) {
        // Runs the interface's default implementation inside a database transaction.
        return RoomDatabaseKt.withTransaction(this.database, new Function1<Continuation<? super Boolean>, Object>() {
            @Override
            public Object invoke(Continuation<? super Boolean> innerContinuation) {
                // All queries issued by the default implementation through this DAO run inside the
                // one transaction opened by withTransaction, so they see a consistent view of the
                // tables.
                return BookmarkDao.DefaultImpls.existsForPublication(BookmarkDaoImpl.this, publication, bookmark, innerContinuation);
            }
        }, continuation);
    }

    @Override
    public Object existsWithSameProgression(int publicationId, Integer bookmarkId, String href, double progression, Continuation<? super Boolean> continuation) {
        // The four placeholders are bound before the query is handed to the executor; the acquired
        // query is released only inside the Callable's finally block, after the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM bookmarks WHERE publication_id = ? AND href = ? AND progression = ? AND id IS NOT ?)", 4);
        query.bindLong(1, publicationId);
        // A null href binds NULL, and href = NULL is never true in SQL, so no row matches and
        // EXISTS yields 0.
        if (href == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, href);
        }
        // Progression is compared with exact double equality, so 0.5 matches only a stored 0.5,
        // not a nearby value such as 0.5000001.
        query.bindDouble(3, progression);
        // id IS NOT ? compares NULL safely: with bookmarkId 7 the row with id 7 is skipped, so a
        // bookmark does not count as its own duplicate; with null every row with a non-null id is
        // considered.
        if (bookmarkId == null) {
            query.bindNull(4);
        } else {
            query.bindLong(4, (long) bookmarkId.intValue());
        }
        // The false flag means this read does not run in a transaction.
        return CoroutinesRoom.execute(this.database, false, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean exists = false;
                Boolean result = null;
                Cursor cursor = DBUtil.query(BookmarkDaoImpl.this.database, query, false, null);
                try {
                    // EXISTS always returns exactly one row holding 0 or 1, so result ends up
                    // false or true; it stays null only if the cursor has no first row or the
                    // column is NULL.
                    if (cursor.moveToFirst()) {
                        Integer value = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
                        if (value != null) {
                            // Any non-zero value counts as true, e.g. 1 gives true and 0 leaves
                            // exists false.
                            if (value.intValue() != 0) {
                                exists = true;
                            }
                            result = Boolean.valueOf(exists);
                        }
                    }
                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findByPublicationId(long publicationId, Continuation<? super List<Bookmark>> continuation) {
        // Returns every bookmark of the publication in whatever order SQLite yields, with no ORDER
        // BY; an unknown publication id gives an empty list.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE publication_id = ?", 1);
        query.bindLong(1, publicationId);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() throws Exception {
                Cursor cursor = DBUtil.query(BookmarkDaoImpl.this.database, query, false, null);
                try {
                    // Column indexes are resolved by name once, before the row loop;
                    // getColumnIndexOrThrow throws if the table lacks a named column, so a schema
                    // mismatch fails here rather than reading the wrong column.
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
                    int updatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updated");
                    int publicationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publication_id");
                    int hrefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "href");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int totalProgressionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_progression");
                    int progressionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progression");
                    int fragmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fragment");
                    int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                    int extraLocationsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_locations");
                    int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                    // The list is presized to the cursor's row count, so adding rows in the loop
                    // does not grow it.
                    List<Bookmark> bookmarks = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIndex);
                        // Timestamp columns are checked with isNull first, so a NULL created or
                        // updated value becomes a null Date instead of a zero timestamp.
                        Long createdTimestamp = cursor.isNull(createdIndex) ? null : Long.valueOf(cursor.getLong(createdIndex));
                        Date created = BookmarkDaoImpl.this.dateConverter.timestampToDate(createdTimestamp);
                        Long updatedTimestamp = cursor.isNull(updatedIndex) ? null : Long.valueOf(cursor.getLong(updatedIndex));
                        Date updated = BookmarkDaoImpl.this.dateConverter.timestampToDate(updatedTimestamp);
                        int bookmarkPublicationId = cursor.getInt(publicationIdIndex);
                        // getString returns null for a NULL column, so the nullable text fields
                        // need no isNull check.
                        String href = cursor.getString(hrefIndex);
                        String type = cursor.getString(typeIndex);
                        String title = cursor.getString(titleIndex);
                        double totalProgression = cursor.getDouble(totalProgressionIndex);
                        double progression = cursor.getDouble(progressionIndex);
                        String fragment = cursor.getString(fragmentIndex);
                        // Position gets an explicit isNull check because getInt would turn NULL
                        // into 0, which could not be told apart from a real position of 0.
                        Integer position = cursor.isNull(positionIndex) ? null : Integer.valueOf(cursor.getInt(positionIndex));
                        String extraLocations = cursor.getString(extraLocationsIndex);
                        // The stored JSON text, possibly null, is parsed back into the JsonObject
                        // the insert adapter serialized.
                        JsonObject extraLocationsJson = BookmarkDaoImpl.this.jsonConverter.fromString(extraLocations);
                        String text = cursor.getString(textIndex);
                        bookmarks.add(new Bookmark(id, created, updated, bookmarkPublicationId, href, type, title, totalProgression, progression, fragment, position, extraLocationsJson, text));
                    }
                    return bookmarks;
                } finally {
                    // Closing the cursor and releasing the query happen even when a row fails to
                    // map, so the pooled query is always returned.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object findByPublicationIdOrdered(long publicationId, Continuation<? super List<Bookmark>> continuation) {
        // The subquery reads the publication's current_bookmark_id so that bookmark is left out of
        // the list. Using IS NOT means a NULL current_bookmark_id, or no matching publication row,
        // excludes nothing, where != would have dropped every row.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE publication_id = ? AND id IS NOT (SELECT current_bookmark_id FROM publications WHERE id = ?) ORDER BY total_progression ASC, created DESC", 2);
        query.bindLong(1, publicationId);
        // The same publication id fills both placeholders: one filters bookmarks, the other
        // selects the publication row whose current bookmark is excluded.
        query.bindLong(2, publicationId);
        return CoroutinesRoom.execute(this.database, false, new Callable<List<Bookmark>>() {
            @Override
            public List<Bookmark> call() throws Exception {
                Cursor cursor = DBUtil.query(BookmarkDaoImpl.this.database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int createdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "created");
                    int updatedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updated");
                    int publicationIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "publication_id");
                    int hrefIndex = CursorUtil.getColumnIndexOrThrow(cursor, "href");
                    int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int totalProgressionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "total_progression");
                    int progressionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "progression");
                    int fragmentIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fragment");
                    int positionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "position");
                    int extraLocationsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "extra_locations");
                    int textIndex = CursorUtil.getColumnIndexOrThrow(cursor, "text");
                    List<Bookmark> bookmarks = new ArrayList<>(cursor.getCount());
                    // Rows arrive sorted by total_progression ascending, and ties go newest-first
                    // by created, e.g. two bookmarks at 0.4 created at timestamps 100 and 200 come
                    // out as 200 then 100, before any bookmark at 0.6.
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(idIndex);
                        Long createdTimestamp = cursor.isNull(createdIndex) ? null : Long.valueOf(cursor.getLong(createdIndex));
                        Date created = BookmarkDaoImpl.this.dateConverter.timestampToDate(createdTimestamp);
                        Long updatedTimestamp = cursor.isNull(updatedIndex) ? null : Long.valueOf(cursor.getLong(updatedIndex));
                        Date updated = BookmarkDaoImpl.this.dateConverter.timestampToDate(updatedTimestamp);
                        int bookmarkPublicationId = cursor.getInt(publicationIdIndex);
                        String href = cursor.getString(hrefIndex);
                        String type = cursor.getString(typeIndex);
                        String title = cursor.getString(titleIndex);
                        double totalProgression = cursor.getDouble(totalProgressionIndex);
                        double progression = cursor.getDouble(progressionIndex);
                        String fragment = cursor.getString(fragmentIndex);
                        Integer position = cursor.isNull(positionIndex) ? null : Integer.valueOf(cursor.getInt(positionIndex));
                        String extraLocations = cursor.getString(extraLocationsIndex);
                        JsonObject extraLocationsJson = BookmarkDaoImpl.this.jsonConverter.fromString(extraLocations);
                        String text = cursor.getString(textIndex);
                        bookmarks.add(new Bookmark(id, created, updated, bookmarkPublicationId, href, type, title, totalProgression, progression, fragment, position, extraLocationsJson, text));
                    }
                    return bookmarks;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final Bookmark bookmark, Continuation<? super Long> continuation) {
        // The returned Long is the SQLite row id of the written row, which for an id of 0 is the
        // id SQLite just assigned.
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                BookmarkDaoImpl.this.database.beginTransaction();
                try {
                    // With OR REPLACE an existing row sharing the id is replaced, and the returned
                    // row id is that same id.
                    long rowId = BookmarkDaoImpl.this.insertBookmark.insertAndReturnId(bookmark);
                    BookmarkDaoImpl.this.database.setTransactionSuccessful();
                    return Long.valueOf(rowId);
                } finally {
                    BookmarkDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object update(final Bookmark bookmark, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                BookmarkDaoImpl.this.database.beginTransaction();
                try {
                    // handle returns how many rows changed, which is dropped here, so updating a
                    // bookmark whose id matches no row finishes silently with no error.
                    BookmarkDaoImpl.this.updateBookmark.handle(bookmark);
                    BookmarkDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Reached on both success and failure; without the earlier
                    // setTransactionSuccessful call the update is rolled back.
                    BookmarkDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }
}

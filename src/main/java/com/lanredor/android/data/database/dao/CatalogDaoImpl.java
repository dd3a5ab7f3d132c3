/*
 * Maps Catalog objects to and from rows of the catalogs table for the CatalogDao interface, using
 * Room. Writes go through three statement adapters and one shared update statement, all built once
 * in the constructor and each run inside a transaction from a suspending call. Reads acquire a
 * one-use RoomSQLiteQuery on the calling thread, bind it, then run it in a Callable that turns
 * each cursor row into a Catalog, using the two converters for dates and permissions. Every read
 * method repeats the same column lookup and row mapping, so a column change must be made in each
 * of them and in both write adapters.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.Catalog;
import com.lanredor.android.data.database.bean.Catalog.Permissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * One instance holds all write statements for one RoomDatabase. The adapters and the shared
 * statement are reused across calls, while each query method builds a fresh statement on every
 * call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CatalogDaoImpl implements CatalogDao {
  // Builds every adapter and statement below and runs every query and transaction; all statements
  // here belong to this database.
  private final RoomDatabase database;

  // Turns Date values into Long timestamps for binding and back again when reading; a NULL column
  // reaches it as a null Long.
  private final Converters dateConverter = new Converters();

  // Turns Permissions into the text stored in the permissions column and back; the insert, the
  // update and every read share this one instance.
  private final Permissions.Converter permissionsConverter = new Permissions.Converter();

  // Upsert statement; the order in which bind fills its parameters must match the column list in
  // createQuery.
  private final EntityInsertionAdapter<Catalog> insertionAdapter;

  // Deletes by id only; every other field of the Catalog passed in is ignored.
  private final EntityDeletionOrUpdateAdapter<Catalog> deletionAdapter;

  // Rewrites every column of the row whose id equals the entity's id.
  private final EntityDeletionOrUpdateAdapter<Catalog> updateAdapter;

  // One reusable statement for updateType; it is released after each use so the next call can take
  // it again.
  private final SharedSQLiteStatement typeUpdateStatement;

  public CatalogDaoImpl(final RoomDatabase database) {
    this.database = database;
    // The insert binds ten parameters in the order of the column list: id, the two timestamps,
    // five text fields, position, then the permissions text.
    this.insertionAdapter = new EntityInsertionAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        // nullif sends an id of 0 as NULL instead of as key 0. OR REPLACE removes any row that
        // clashes on a key or unique column and writes this one in its place.
        return "INSERT OR REPLACE INTO `catalogs` (`id`,`created`,`updated`,`name`,`href`,`type`,`description`,`source`,`position`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Catalog entity) {
        stmt.bindLong(1, entity.getId());
        // A null Date gives a null timestamp, which is bound as SQL NULL because bindLong takes
        // only a primitive long.
        final Long _tmp = dateConverter.dateToTimestamp(entity.getCreated());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToTimestamp(entity.getUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // Each text field binds NULL when the getter returns null, since bindString needs a
        // non-null value.
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        if (entity.getHref() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getHref());
        }
        if (entity.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getType());
        }
        if (entity.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getDescription());
        }
        if (entity.getSource() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getSource());
        }
        // A null position stays NULL in the table; the ordered queries below then sort it after
        // every set position.
        if (entity.getPosition() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, entity.getPosition());
        }
        // Permissions are stored as the converter's text; a null result is written as NULL.
        final String _tmp_2 = permissionsConverter.toString(entity.getPermissions());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
      }
    };
    // Each delete binds a single parameter, the entity's id.
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `catalogs` WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Catalog entity) {
        // Only the key is bound; an id that matches no row deletes nothing and raises no error.
        stmt.bindLong(1, entity.getId());
      }
    };
    // Binds eleven parameters: the same ten as the insert, plus the id again for the WHERE clause.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        // SET writes id too, but WHERE matches on that same id, so the key never changes. OR ABORT
        // backs out only this statement and throws if a constraint fails.
        return "UPDATE OR ABORT `catalogs` SET `id` = ?,`created` = ?,`updated` = ?,`name` = ?,`href` = ?,`type` = ?,`description` = ?,`source` = ?,`position` = ?,`permissions` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final Catalog entity) {
        stmt.bindLong(1, entity.getId());
        final Long _tmp = dateConverter.dateToTimestamp(entity.getCreated());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToTimestamp(entity.getUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        if (entity.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, entity.getName());
        }
        if (entity.getHref() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, entity.getHref());
        }
        if (entity.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, entity.getType());
        }
        if (entity.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, entity.getDescription());
        }
        if (entity.getSource() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, entity.getSource());
        }
        if (entity.getPosition() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, entity.getPosition());
        }
        final String _tmp_2 = permissionsConverter.toString(entity.getPermissions());
        if (_tmp_2 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_2);
        }
        // Same value as parameter 1, so the statement rewrites the row it selects. A Catalog with
        // id 7 binds 7 in both places.
        stmt.bindLong(11, entity.getId());
      }
    };
    // Shared statement behind updateType, bound fresh on each call.
    this.typeUpdateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The type != ? guard skips a row that already holds the new type, so an unchanged type
        // causes no write.
        final String _query = "UPDATE catalogs SET type = ? WHERE id = ? AND type != ?";
        return _query;
      }
    };
  }

  // Suspends until the insert finishes and resumes with the row id.
  @Override
  public Object insert(final Catalog catalog, final Continuation<? super Long> $completion) {
    // true sends the work to Room's transaction executor; the callable still opens its own
    // transaction around the insert.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // Yields the row id of the row just written, whether it was new or replaced an old one.
          final long _result = insertionAdapter.insertAndReturnId(catalog);
          // Without this mark, endTransaction would roll the insert back.
          database.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs even when the insert throws, so the transaction is closed and rolled back before
          // the exception reaches the caller.
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object delete(final Catalog catalog, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle binds the id and runs the DELETE; it returns a count of deleted rows, which
          // this method ignores.
          deletionAdapter.handle(catalog);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final Catalog catalog, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Runs the UPDATE for this entity's id; it returns a count of changed rows, which this
          // method ignores, so a missing row passes silently.
          updateAdapter.handle(catalog);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // Changes only the type of one row and leaves its other columns, updated included, as they are.
  @Override
  public Object updateType(final int id, final String type, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands back the shared statement, or a new one if another call holds it; it is
        // bound here, before the transaction starts.
        final SupportSQLiteStatement _stmt = typeUpdateStatement.acquire();
        // Parameters 1 and 3 carry the same value: the new type and the type to skip. A NULL on
        // either side of type != ? makes the condition unknown, so a null type, or a row whose
        // type is NULL, matches no row.
        if (type == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, type);
        }
        _stmt.bindLong(2, id);
        if (type == null) {
          _stmt.bindNull(3);
        } else {
          _stmt.bindString(3, type);
        }
        database.beginTransaction();
        try {
          // Touches at most the one row with this id.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          // Released after the transaction ends, on success or failure, so the shared statement is
          // free for the next call.
          typeUpdateStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resumes with the matching Catalog, or null when no row has this id.
  @Override
  public Object findById(final int id, final Continuation<? super Catalog> $completion) {
    // The statement is acquired and bound on the caller's thread and run later in the callable;
    // its one argument slot holds the id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM catalogs WHERE id = ?", 1);
    _statement.bindLong(1, id);
    // false marks a read, run on Room's query executor with no transaction.
    return CoroutinesRoom.execute(database, false, new Callable<Catalog>() {
      @Override
      public Catalog call() throws Exception {
        // The cursor is used directly, not copied into memory, and has no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column positions are looked up by name once, before any row is read; a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          final Catalog _result;
          // Only the first row is mapped; an empty result returns null to the caller.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            // id is read as a plain int, with no null check.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            // The isNull check keeps a NULL timestamp as null instead of reading it as a number.
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = dateConverter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = dateConverter.timestampToDate(_tmp_1);
            final String _tmpName;
            // getString returns the text, or null for a NULL column, so text fields need no isNull
            // check.
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPosition;
            // position is an Integer, so a NULL column stays null instead of becoming a number.
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final Permissions _tmpPermissions;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
            // The stored text goes back through the permissions converter, null included.
            _tmpPermissions = permissionsConverter.fromString(_tmp_2);
            // Constructor arguments follow the column order of the table.
            _result = new Catalog(_tmpId,_tmpCreated,_tmpUpdated,_tmpName,_tmpHref,_tmpType,_tmpDescription,_tmpSource,_tmpPosition,_tmpPermissions);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both the cursor and the query are freed here, so each call runs its statement exactly
          // once.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resumes with the first catalog in display order, or null when the table is empty.
  @Override
  public Object findFirst(final Continuation<? super Catalog> $completion) {
    // A NULL position sorts as 999999, after every smaller position, and ties break by name. For
    // positions 3, NULL and 1 the order is 1, 3, NULL, and LIMIT 1 keeps only the row with
    // position 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC limit 1", 0);
    return CoroutinesRoom.execute(database, false, new Callable<Catalog>() {
      @Override
      public Catalog call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          final Catalog _result;
          // An empty table gives no first row, so null is returned.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = dateConverter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = dateConverter.timestampToDate(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final Permissions _tmpPermissions;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
            _tmpPermissions = permissionsConverter.fromString(_tmp_2);
            _result = new Catalog(_tmpId,_tmpCreated,_tmpUpdated,_tmpName,_tmpHref,_tmpType,_tmpDescription,_tmpSource,_tmpPosition,_tmpPermissions);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns a Flow instead of suspending; the query runs only once the flow is collected.
  @Override
  public Flow<List<Catalog>> observeAll() {
    // Same order as findFirst but with no limit. Unlike the one-use queries, this statement stays
    // bound for the whole life of the flow.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC", 0);
    // The flow runs the callable again each time Room reports a change to the catalogs table,
    // emitting a new list every time.
    return CoroutinesRoom.createFlow(database, false, new String[]{"catalogs"}, new Callable<List<Catalog>>() {
      @Override
      public List<Catalog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          // Sized to the row count; an empty table gives an empty list, never null.
          final List<Catalog> _result = new ArrayList<Catalog>(_cursor.getCount());
          // moveToNext starts before the first row, so every row is visited in the query's order.
          while (_cursor.moveToNext()) {
            final Catalog _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = dateConverter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = dateConverter.timestampToDate(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final Permissions _tmpPermissions;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
            _tmpPermissions = permissionsConverter.fromString(_tmp_2);
            _item = new Catalog(_tmpId,_tmpCreated,_tmpUpdated,_tmpName,_tmpHref,_tmpType,_tmpDescription,_tmpSource,_tmpPosition,_tmpPermissions);
            // Rows are added in cursor order, so the list keeps the position-then-name sort.
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed here; the statement must outlive this run because the next
          // table change runs it again.
          _cursor.close();
        }
      }

      // The query is re-run on every table change, so it is only released with the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Resumes with the catalog whose href matches, or null.
  @Override
  public Object findByHref(final String href, final Continuation<? super Catalog> $completion) {
    // A null href is bound as NULL, and href = NULL is never true in SQL, so a null argument finds
    // no row.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM catalogs WHERE href = ?", 1);
    if (href == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, href);
    }
    return CoroutinesRoom.execute(database, false, new Callable<Catalog>() {
      @Override
      public Catalog call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          final Catalog _result;
          // If several rows share the href, only the first one the database returns is mapped.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = dateConverter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = dateConverter.timestampToDate(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final Permissions _tmpPermissions;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
            _tmpPermissions = permissionsConverter.fromString(_tmp_2);
            _result = new Catalog(_tmpId,_tmpCreated,_tmpUpdated,_tmpName,_tmpHref,_tmpType,_tmpDescription,_tmpSource,_tmpPosition,_tmpPermissions);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Freed after the single run, like every other one-use query here.
          _statement.release();
        }
      }
    }, $completion);
  }

  // Resumes with every catalog whose permissions text differs from the argument, in no set order.
  @Override
  public Object findByPermissionsNot(final String permissions,
      final Continuation<? super List<Catalog>> $completion) {
    // NULL on either side of != leaves the comparison unknown, so a null argument, or a row with
    // NULL permissions, is left out of the result.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM catalogs WHERE permissions != ?", 1);
    if (permissions == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, permissions);
    }
    return CoroutinesRoom.execute(database, false, new Callable<List<Catalog>>() {
      @Override
      public List<Catalog> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
          // Gives an empty list, not null, when no row matches.
          final List<Catalog> _result = new ArrayList<Catalog>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Catalog _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = dateConverter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = dateConverter.timestampToDate(_tmp_1);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpHref;
            _tmpHref = _cursor.getString(_cursorIndexOfHref);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            final Integer _tmpPosition;
            if (_cursor.isNull(_cursorIndexOfPosition)) {
              _tmpPosition = null;
            } else {
              _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            }
            final Permissions _tmpPermissions;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPermissions);
            // Each row's permissions text is turned back into a Permissions object, even though
            // the filter compared raw text.
            _tmpPermissions = permissionsConverter.fromString(_tmp_2);
            _item = new Catalog(_tmpId,_tmpCreated,_tmpUpdated,_tmpName,_tmpHref,_tmpType,_tmpDescription,_tmpSource,_tmpPosition,_tmpPermissions);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Freed after the single run; calling the callable again would need a new statement.
          _statement.release();
        }
      }
    }, $completion);
  }
}

/*
 * Stores, reads and watches rows of the collections table, mapping each row to and from
 * MCollection. The constructor builds three statement adapters over one RoomDatabase, and insert,
 * update and delete each hand an entity to one of them inside a transaction, run as a suspend call
 * through CoroutinesRoom.execute. findByName instead queries synchronously on the calling thread.
 * The two observe methods return Flows that rerun their query whenever Room reports a write to the
 * tables they name. Dates pass through the shared Converters instance as nullable long timestamps
 * in both directions.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.bean.BookshelfItemModel;
import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.MCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class CollectionDaoImpl implements CollectionDao {
  /**
   * Every adapter, query and transaction in this class runs against this one database instance.
   */
  private final RoomDatabase database;

  /**
   * The same converter serves both the binders and the row readers, so a date goes through one
   * conversion when written and the reverse one when read.
   */
  private final Converters converter = new Converters();

  private final EntityInsertionAdapter<MCollection> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<MCollection> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<MCollection> updateAdapter;

  public CollectionDaoImpl(final RoomDatabase database) {
    this.database = database;
    // Parameter positions 1 to 7 follow the column list in createQuery below; the two must change
    // together, or values land in the wrong columns.
    this.insertAdapter = new EntityInsertionAdapter<MCollection>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        // The query wraps this parameter in nullif(?, 0), so an id of 0 becomes NULL and SQLite
        // assigns a new rowid; an id of 5 targets row 5 instead.
        statement.bindLong(1, entity.getId());
        // A null timestamp is bound as SQL NULL rather than passed to bindLong, where unboxing a
        // null Long would throw.
        final Long _tmp = converter.dateToTimestamp(entity.getCreated());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        final Long _tmp_1 = converter.dateToTimestamp(entity.getUpdated());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        // Each nullable text column is bound as NULL when its getter returns null, and as text
        // otherwise.
        if (entity.getIdentifier() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIdentifier());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        if (entity.getName_sort() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName_sort());
        }
        if (entity.getSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSource());
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes on a unique key is removed and this row is written
        // in its place, so inserting an existing id overwrites every column of that row.
        return "INSERT OR REPLACE INTO `collections` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    // Only the id is bound, so an MCollection needs nothing but the right id to be deleted; its
    // other fields are ignored.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MCollection>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `collections` WHERE `id` = ?";
      }
    };
    // Binds eight parameters: the seven columns in table order, then the id again for the WHERE
    // clause.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MCollection>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        statement.bindLong(1, entity.getId());
        final Long _tmp = converter.dateToTimestamp(entity.getCreated());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        final Long _tmp_1 = converter.dateToTimestamp(entity.getUpdated());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        if (entity.getIdentifier() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getIdentifier());
        }
        if (entity.getName() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getName());
        }
        if (entity.getName_sort() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getName_sort());
        }
        if (entity.getSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSource());
        }
        // The row is located by the entity's current id, which position 1 also writes back
        // unchanged.
        statement.bindLong(8, entity.getId());
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation abort the statement and surface as an exception;
        // an id that matches no row updates nothing and raises no error.
        return "UPDATE OR ABORT `collections` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`name` = ?,`name_sort` = ?,`source` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public Object update(final MCollection collection, final Continuation<? super Unit> $completion) {
    // The true flag tells CoroutinesRoom that the callable is transactional; the callable itself
    // still opens and closes the transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          updateAdapter.handle(collection);
          // Marking the transaction successful is what makes endTransaction commit; if handle
          // throws, this line is skipped and the finally block rolls the work back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns one item per collection with the number of link rows pointing at it, ordered by
   * name_sort. A collection with three rows in publications_collections gets a publicationCount of
   * 3, and one with none gets 0, because COUNT(*) over no rows is 0.
   */
  @Override
  public Flow<List<BookshelfItemModel>> observeBookshelfItems() {
    final String _sql = "SELECT collections.id,collections.name,(SELECT COUNT(*) FROM publications_collections WHERE publications_collections.collection_id = collections.id) AS publicationCount FROM collections ORDER BY collections.name_sort ASC";
    // The statement is created once and reused on every rerun of the Flow, so it is released only
    // when the callable is finalized, not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are listed so that adding or removing a link row, not just changing a
    // collection, refreshes the counts.
    return CoroutinesRoom.createFlow(database, false, new String[] {"publications_collections","collections"}, new Callable<List<BookshelfItemModel>>() {
      @Override
      public List<BookshelfItemModel> call() throws Exception {
        // The cursor is read directly without copying and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // getColumnIndexOrThrow fails fast if the SQL's column names or the publicationCount
          // alias change without this code changing too.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCount");
          // The list is presized to the cursor's row count.
          final List<BookshelfItemModel> _result = new ArrayList<BookshelfItemModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BookshelfItemModel _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final int _tmpPublicationCount;
            _tmpPublicationCount = _cursor.getInt(_cursorIndexOfPublicationCount);
            _item = new BookshelfItemModel(_tmpId,_tmpName,_tmpPublicationCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled statement once the Flow's callable is garbage collected, since the
      // Flow may run the query any number of times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Matches name exactly and returns the first row found, or null when none matches. A null name
   * binds NULL, and name = NULL is never true in SQL, so a null argument always yields null.
   */
  @Override
  public MCollection findByName(final String name) {
    final String _sql = "SELECT * FROM collections WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    // Fails if this blocking call is made while a suspending Room transaction is active.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final MCollection _result;
      // An empty result leaves moveToFirst false, and the method returns null.
      if(_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Date _tmpCreated;
        final Long _tmp;
        // NULL is checked first so that a missing date stays null instead of being read as a
        // timestamp of 0.
        if (_cursor.isNull(_cursorIndexOfCreated)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfCreated);
        }
        _tmpCreated = converter.timestampToDate(_tmp);
        final Date _tmpUpdated;
        final Long _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUpdated)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
        }
        _tmpUpdated = converter.timestampToDate(_tmp_1);
        final String _tmpIdentifier;
        _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpName_sort;
        _tmpName_sort = _cursor.getString(_cursorIndexOfNameSort);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _result = new MCollection(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpName_sort,_tmpSource);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Unlike the Flow queries, this statement is used once, so it goes back to the pool straight
      // after the cursor closes.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Deletes by id alone; an id that matches no row deletes nothing and raises no error.
   */
  @Override
  public Object delete(final MCollection collection, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          deleteAdapter.handle(collection);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Resolves to the rowid of the written row; for an entity with id 0 this is the newly assigned
   * id.
   */
  @Override
  public Object insert(final MCollection collection, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          long _result = insertAdapter.insertAndReturnId(collection);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Has no ORDER BY, so rows come back in whatever order SQLite returns them; only the collections
   * table is watched.
   */
  @Override
  public Flow<List<MCollection>> observeAll() {
    final String _sql = "SELECT * FROM collections";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.createFlow(database, false, new String[] {"collections"}, new Callable<List<MCollection>>() {
      @Override
      public List<MCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // Each row is mapped exactly as in findByName, including NULL dates becoming null Date
          // values.
          final List<MCollection> _result = new ArrayList<MCollection>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MCollection _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = converter.timestampToDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = converter.timestampToDate(_tmp_1);
            final String _tmpIdentifier;
            _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final String _tmpName_sort;
            _tmpName_sort = _cursor.getString(_cursorIndexOfNameSort);
            final String _tmpSource;
            _tmpSource = _cursor.getString(_cursorIndexOfSource);
            _item = new MCollection(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpName_sort,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}

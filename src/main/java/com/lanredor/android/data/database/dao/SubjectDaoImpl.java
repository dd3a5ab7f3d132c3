/*
 * Stores subjects, observes them, and counts how many publications link to each subject for the
 * bookshelf list. Insert and update share the column binding in bindColumns. Each write runs in
 * its own transaction through CoroutinesRoom, and update and delete go through the handle helper.
 * Lookups by identifier or name bind their text argument through queryWith and map rows with the
 * static readAll, which PublicationSubjectDaoImpl also calls. The flows re-query whenever a table
 * they name is invalidated, and each keeps its bound statement until its Callable is collected.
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
import com.lanredor.android.data.database.bean.MSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the subjects table. Writes suspend, each in its own transaction; getByIdentifier
 * blocks.
 */
@SuppressWarnings("unchecked")
public final class SubjectDaoImpl implements SubjectDao {
  private final RoomDatabase database;

  private final Converters converter = new Converters();

  /**
   * Binds through bindColumns, so it shares the column order with updateAdapter.
   */
  private final EntityInsertionAdapter<MSubject> insertAdapter;

  /**
   * Deletes by id alone; the other fields of the passed MSubject are ignored.
   */
  private final EntityDeletionOrUpdateAdapter<MSubject> deleteAdapter;

  /**
   * Rewrites all seven columns, id included, on the row whose id matches.
   */
  private final EntityDeletionOrUpdateAdapter<MSubject> updateAdapter;

  public SubjectDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MSubject>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MSubject entity) {
        bindColumns(statement, entity);
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so a subject that was never saved is inserted without
        // an id. OR REPLACE makes a subject that clashes on a uniqueness constraint replace the
        // existing row instead of failing.
        return "INSERT OR REPLACE INTO `subjects` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MSubject>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MSubject entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `subjects` WHERE `id` = ?";
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MSubject>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MSubject entity) {
        bindColumns(statement, entity);
        // bindColumns fills placeholders 1 to 7, and placeholder 8 is the WHERE id, so id is bound
        // twice. Example: updating id 5 binds 5 at positions 1 and 8, which leaves the key
        // unchanged.
        statement.bindLong(8, entity.getId());
      }

      @Override
      public String createQuery() {
        // OR ABORT makes a constraint clash fail the statement. handle then never marks its
        // transaction successful, so nothing is written. An id with no matching row updates
        // nothing and raises no error.
        return "UPDATE OR ABORT `subjects` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`name` = ?,`name_sort` = ?,`source` = ? WHERE `id` = ?";
      }
    };
  }

  // Binds the seven columns in table order, as the insert and update statements list them.
  private void bindColumns(final SupportSQLiteStatement statement, final MSubject entity) {
    // These positions must match both the insert and the update column lists: 1 id, 2 created, 3
    // updated, and 4 to 7 the text columns.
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
    // The order identifier, name, name_sort, source maps onto columns 4 to 7: _i 0 goes to
    // placeholder 4 and _i 3 goes to placeholder 7.
    final String[] _values = {entity.getIdentifier(), entity.getName(), entity.getName_sort(), entity.getSource()};
    for (int _i = 0; _i < _values.length; _i++) {
      // A null text field is stored as SQL NULL.
      if (_values[_i] == null) {
        statement.bindNull(4 + _i);
      } else {
        statement.bindString(4 + _i, _values[_i]);
      }
    }
  }

  // Maps every row of a SELECT * on subjects; PublicationSubjectDaoImpl reads subjects through it
  // too.
  static List<MSubject> readAll(final Cursor _cursor, final Converters converter) {
    // Columns are found by name, so any query that returns these seven columns, in any order, can
    // be mapped. A missing column throws before any row is read.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
    // A query with no rows yields an empty list, which the single-row lookups turn into null.
    final List<MSubject> _result = new ArrayList<MSubject>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // isNull is checked first so that a missing timestamp reaches the converter as null.
      final Long _tmp = _cursor.isNull(_cursorIndexOfCreated) ? null : _cursor.getLong(_cursorIndexOfCreated);
      final Long _tmp_1 = _cursor.isNull(_cursorIndexOfUpdated) ? null : _cursor.getLong(_cursorIndexOfUpdated);
      _result.add(new MSubject(_cursor.getInt(_cursorIndexOfId), converter.timestampToDate(_tmp),
          converter.timestampToDate(_tmp_1), _cursor.getString(_cursorIndexOfIdentifier),
          _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfNameSort),
          _cursor.getString(_cursorIndexOfSource)));
    }
    return _result;
  }

  /**
   * Acquires a one-parameter query and binds arg as text. A null arg binds SQL NULL, and because =
   * NULL matches no row, the lookup then returns null. The caller owns the statement and must
   * release it.
   */
  private static RoomSQLiteQuery queryWith(final String sql, final String arg) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    if (arg == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, arg);
    }
    return _statement;
  }

  @Override
  public Flow<List<MSubject>> getAllSubjects() {
    // Takes no arguments. The statement lasts for the flow's whole life and is released in
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subjects", 0);
    return CoroutinesRoom.createFlow(database, false, new String[] {"subjects"}, new Callable<List<MSubject>>() {
      @Override
      public List<MSubject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor, converter);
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

  @Override
  public Flow<List<BookshelfItemModel>> getBookshelfItems() {
    // The correlated subquery counts link rows per subject, so a subject with no publications
    // reports 0 instead of being dropped. Rows come sorted by name_sort. Example: a subject with
    // three link rows yields publicationCount 3.
    final String _sql = "SELECT subjects.id,subjects.name,(SELECT COUNT(*) FROM publications_subjects WHERE publications_subjects.subject_id = subjects.id) AS publicationCount FROM subjects ORDER BY subjects.name_sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Because the flow also observes publications_subjects, the counts update when a book gains or
    // loses a subject.
    return CoroutinesRoom.createFlow(database, false, new String[] {"publications_subjects","subjects"}, new Callable<List<BookshelfItemModel>>() {
      @Override
      public List<BookshelfItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // This name must match the publicationCount alias in the SQL, or getColumnIndexOrThrow
          // throws.
          final int _cursorIndexOfPublicationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCount");
          final List<BookshelfItemModel> _result = new ArrayList<BookshelfItemModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new BookshelfItemModel(_cursor.getInt(_cursorIndexOfId), _cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfPublicationCount)));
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

  @Override
  public MSubject getByIdentifier(final String identifier) {
    final RoomSQLiteQuery _statement = queryWith("SELECT * FROM subjects WHERE identifier = ?", identifier);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // The query has no LIMIT, so every row that shares the identifier is mapped and the first in
      // cursor order is returned. No match returns null.
      final List<MSubject> _list = readAll(_cursor, converter);
      return _list.isEmpty() ? null : _list.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object getByName(final String name, final Continuation<? super MSubject> $completion) {
    // LIMIT 1 stops after one row. If several subjects share the name, SQLite's row order decides
    // which one is returned.
    final RoomSQLiteQuery _statement = queryWith("SELECT * FROM subjects WHERE name = ? LIMIT 1", name);
    // false makes this a plain read. call releases the statement once its one query is done.
    return CoroutinesRoom.execute(database, false, new Callable<MSubject>() {
      @Override
      public MSubject call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<MSubject> _list = readAll(_cursor, converter);
          return _list.isEmpty() ? null : _list.get(0);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSubject(final MSubject subject, final Continuation<? super Unit> $completion) {
    return handle(updateAdapter, subject, $completion);
  }

  @Override
  public Object insertSubjectWithId(final MSubject subject, final Continuation<? super Long> $completion) {
    // insertAndReturnId returns the inserted row's rowid, boxed as the Long that the continuation
    // expects.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          long _result = insertAdapter.insertAndReturnId(subject);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSubject(final MSubject subject, final Continuation<? super Unit> $completion) {
    return handle(deleteAdapter, subject, $completion);
  }

  /**
   * Shared body for update and delete: runs the adapter's statement for one subject inside a
   * transaction on Room's transaction path. If the statement throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back.
   */
  private Object handle(final EntityDeletionOrUpdateAdapter<MSubject> adapter, final MSubject subject,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // The count of changed rows that handle returns is dropped, so a subject with no
          // matching row is not an error.
          adapter.handle(subject);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}

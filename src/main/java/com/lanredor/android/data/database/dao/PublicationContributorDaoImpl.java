/*
 * Stores links between publications and contributors, and reads back the contributors linked to
 * one publication id, or only their names. Every read uses the same nested query: it selects
 * contributors whose id appears among the contributor_id values of that publication's link rows.
 * readAll turns the resulting cursor into MContributor objects. Reads come in three forms: a Flow
 * that re-queries when either table changes, a plain list, and a suspending list of names. Inserts
 * go through one EntityInsertionAdapter, which the constructor builds and every call reuses.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.MContributor;
import com.lanredor.android.data.database.bean.MPublicationContributor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for publications_contributors, the link rows between publications and contributors.
 * insert and findContributorsOfPublication block and assert that no suspending transaction is open.
 */
@SuppressWarnings("unchecked")
public final class PublicationContributorDaoImpl implements PublicationContributorDao {
  /**
   * The one placeholder is bound to the publication id. Because the filter is IN over a subquery,
   * each matching contributor comes back once, even when several link rows point to it.
   */
  private static final String CONTRIBUTORS_OF_PUBLICATION = "SELECT * FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (?))";

  private final RoomDatabase database;

  /**
   * Converts between the entities' date fields and the Long values stored in created and updated.
   * Both the insert binder and readAll go through it.
   */
  private final Converters converter = new Converters();

  /**
   * Built once in the constructor and reused for every insert. bind fills its placeholders for one
   * entity at a time.
   */
  private final EntityInsertionAdapter<MPublicationContributor> insertAdapter;

  public PublicationContributorDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MPublicationContributor>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationContributor entity) {
        // Placeholders 1 to 6 follow the column list in createQuery, so a change to one order must
        // be made in the other as well.
        statement.bindLong(1, entity.getId());
        final Long _tmp = converter.dateToTimestamp(entity.getCreated());
        // A null from the converter is bound as SQL NULL, so created can be stored empty. updated
        // follows the same rule below.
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
        statement.bindLong(4, entity.getPublication_id());
        statement.bindLong(5, entity.getContributor_id());
        // A null role is stored as SQL NULL.
        if (entity.getRole() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRole());
        }
      }

      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity that was never saved is inserted without
        // an id. OR REPLACE deletes any row that clashes on a uniqueness constraint and writes
        // this one in its place. Example: id 0 binds NULL, while id 12 overwrites row 12.
        return "INSERT OR REPLACE INTO `publications_contributors` (`id`,`created`,`updated`,`publication_id`,`contributor_id`,`role`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
  }

  // Maps every row of a SELECT * on contributors.
  private List<MContributor> readAll(final Cursor _cursor) {
    // Column positions are looked up by name once, before the loop. A cursor that lacks any of the
    // seven columns throws here rather than mapping the wrong fields.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
    // getCount sizes the list up front. A query with no rows returns an empty list, not null.
    final List<MContributor> _result = new ArrayList<MContributor>(_cursor.getCount());
    // A freshly queried cursor sits before its first row, so the loop visits each row once.
    while (_cursor.moveToNext()) {
      // isNull is checked first so that a missing timestamp reaches the converter as null rather
      // than as a number.
      final Long _tmp = _cursor.isNull(_cursorIndexOfCreated) ? null : _cursor.getLong(_cursorIndexOfCreated);
      final Long _tmp_1 = _cursor.isNull(_cursorIndexOfUpdated) ? null : _cursor.getLong(_cursorIndexOfUpdated);
      _result.add(new MContributor(_cursor.getInt(_cursorIndexOfId), converter.timestampToDate(_tmp),
          converter.timestampToDate(_tmp_1), _cursor.getString(_cursorIndexOfIdentifier),
          _cursor.getString(_cursorIndexOfName), _cursor.getString(_cursorIndexOfNameSort),
          _cursor.getString(_cursorIndexOfSource)));
    }
    return _result;
  }

  @Override
  public void insert(final MPublicationContributor association) {
    database.assertNotSuspendingTransaction();
    // The insert runs in its own transaction. If insert throws, setTransactionSuccessful is
    // skipped, and endTransaction in the finally block rolls the insert back.
    database.beginTransaction();
    try {
      insertAdapter.insert(association);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flow<List<MContributor>> observeContributorsOfPublication(final int bookId) {
    // The flow binds this statement once and reuses it for every re-run, so it is released in
    // finalize and not after each query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(CONTRIBUTORS_OF_PUBLICATION, 1);
    _statement.bindLong(1, bookId);
    // false means the query runs outside a transaction. The flow re-runs call and emits a new list
    // whenever contributors or publications_contributors is invalidated, so adding only a link row
    // still updates observers.
    return CoroutinesRoom.createFlow(database, false, new String[] {"contributors","publications_contributors"}, new Callable<List<MContributor>>() {
      @Override
      public List<MContributor> call() throws Exception {
        // Each re-run opens its own cursor and closes it in finally, while the statement stays
        // open for the next run.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor);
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
  public List<MContributor> findContributorsOfPublication(final int bookId) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(CONTRIBUTORS_OF_PUBLICATION, 1);
    _statement.bindLong(1, bookId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      return readAll(_cursor);
    } finally {
      _cursor.close();
      // This statement serves a single read, so it is released right after the cursor closes.
      _statement.release();
    }
  }

  @Override
  public Object findContributorNames(final int bookId, final Continuation<? super List<String>> $completion) {
    // Same filter as CONTRIBUTORS_OF_PUBLICATION, but it selects only name, so column 0 of each
    // row holds the name.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT name FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (?))", 1);
    _statement.bindLong(1, bookId);
    return CoroutinesRoom.execute(database, false, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // A NULL name is kept as a null element, so the list size equals the number of
            // matching contributors.
            _result.add(_cursor.isNull(0) ? null : _cursor.getString(0));
          }
          return _result;
        } finally {
          _cursor.close();
          // This one-shot query releases its statement when call finishes, unlike the Flow, which
          // keeps its statement for re-runs.
          _statement.release();
        }
      }
    }, $completion);
  }
}

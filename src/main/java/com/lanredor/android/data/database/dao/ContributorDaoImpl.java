/*
 * Keeps the contributors table: inserting a contributor unless it clashes, looking up an id by
 * name, deleting one row or all of them, and watching a bookshelf list with per-contributor
 * publication counts. Each write method blocks the caller and wraps its statement in its own
 * begin, mark-successful and end transaction sequence after asserting that no suspending
 * transaction is active. The observe method returns a Flow that reruns when contributors or
 * publications_contributors change. Dates are converted to nullable long timestamps by the shared
 * Converters instance.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.bean.BookshelfItemModel;
import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.MContributor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class ContributorDaoImpl implements ContributorDao {
  private final RoomDatabase database;

  private final Converters converter = new Converters();

  private final EntityInsertionAdapter<MContributor> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<MContributor> deleteAdapter;

  /**
   * A reusable compiled statement with no arguments that deletes every contributor row.
   */
  private final SharedSQLiteStatement clearAdapter;

  public ContributorDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MContributor>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MContributor entity) {
        // The query wraps the id in nullif(?, 0), so an id of 0 lets SQLite assign a new rowid.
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
      }

      @Override
      public String createQuery() {
        // OR IGNORE skips a row that clashes with an existing unique key and leaves the stored row
        // as it is; insertAndReturnId then reports -1 instead of a rowid.
        return "INSERT OR IGNORE INTO `contributors` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<MContributor>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MContributor entity) {
        statement.bindLong(1, entity.getId());
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `contributors` WHERE `id` = ?";
      }
    };
    this.clearAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM contributors";
        return query;
      }
    };
  }

  /**
   * Removes every contributor in one transaction on the caller's thread; rows in
   * publications_contributors are not touched by this statement.
   */
  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = clearAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      clearAdapter.release(_stmt);
    }
  }

  @Override
  public Flow<List<BookshelfItemModel>> observeBookshelfItems() {
    // Counts link rows per contributor, ordered by name_sort; a contributor with no links gets 0.
    final String _sql = "SELECT contributors.id,contributors.name,(SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) AS publicationCount FROM contributors ORDER BY contributors.name_sort ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched so that linking a publication to a contributor refreshes its count.
    return CoroutinesRoom.createFlow(database, false, new String[] {"publications_contributors","contributors"}, new Callable<List<BookshelfItemModel>>() {
      @Override
      public List<BookshelfItemModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfPublicationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "publicationCount");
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

      // Releases the statement shared by every rerun of this Flow once the callable is garbage
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void delete(final MContributor contributor) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deleteAdapter.handle(contributor);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Long findIdByName(final String name) {
    final String _sql = "SELECT id FROM contributors WHERE name = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final Long _result;
      // Only id is selected, so column 0 is read directly; a NULL id is kept as null rather than
      // read as 0.
      if (_cursor.moveToFirst()) {
        if (_cursor.isNull(0)) {
          _result = null;
        } else {
          _result = _cursor.getLong(0);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertOrIgnore(final MContributor contributor) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      long _result = insertAdapter.insertAndReturnId(contributor);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}

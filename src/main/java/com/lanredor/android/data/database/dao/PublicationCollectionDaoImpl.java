/*
 * Maintains publications_collections, the table linking publications to collections: adding links,
 * deleting them by publication, by collection or by the pair, and watching which collections a
 * publication belongs to. The deletes use compiled statements that are acquired, bound, executed
 * inside a transaction and then released in a finally block. insertAll, deleteByPublicationId and
 * replaceCollections are suspend calls, while the other two deletes block the caller.
 * replaceCollections runs the interface's default body inside withTransaction, so all of its steps
 * commit or roll back together.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.MCollection;
import com.lanredor.android.data.database.bean.MPublicationCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

@SuppressWarnings("unchecked")
public final class PublicationCollectionDaoImpl implements PublicationCollectionDao {
  private final RoomDatabase database;

  private final Converters converter = new Converters();

  private final EntityInsertionAdapter<MPublicationCollection> insertAdapter;

  /**
   * The three delete fields are compiled statements that are acquired per call and released
   * afterwards for reuse.
   */
  private final SharedSQLiteStatement deleteByCollectionIdAdapter;

  private final SharedSQLiteStatement deleteByCollectionAndPublicationAdapter;

  private final SharedSQLiteStatement deleteByPublicationIdAdapter;

  public PublicationCollectionDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MPublicationCollection>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationCollection entity) {
        // As with the other tables, nullif(?, 0) in the query turns an id of 0 into a newly
        // assigned rowid.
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
        // The two foreign ids are primitives and are always bound; position is nullable and is
        // bound as a double or as NULL.
        statement.bindLong(4, entity.getPublication_id());
        statement.bindLong(5, entity.getCollection_id());
        if (entity.getPosition() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getPosition());
        }
      }

      @Override
      public String createQuery() {
        // OR REPLACE means inserting a link with an existing id, or one clashing on another unique
        // key, overwrites the stored row.
        return "INSERT OR REPLACE INTO `publications_collections` (`id`,`created`,`updated`,`publication_id`,`collection_id`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }
    };
    this.deleteByCollectionIdAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM publications_collections WHERE collection_id = (?)";
        return query;
      }
    };
    this.deleteByCollectionAndPublicationAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Parameter 1 is the collection id and parameter 2 the publication id;
        // deleteByCollectionAndPublication binds them in that order.
        final String query = "DELETE FROM publications_collections WHERE collection_id = (?) AND publication_id = (?)";
        return query;
      }
    };
    this.deleteByPublicationIdAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String query = "DELETE FROM publications_collections WHERE publication_id = (?)";
        return query;
      }
    };
  }

  /**
   * Writes the whole list in one transaction, so if any insert throws, none of the links are
   * committed; an empty list commits nothing.
   */
  @Override
  public Object insertAll(final List<MPublicationCollection> associations,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(associations);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByPublicationId(final int publicationId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired and bound inside the callable, so it is used and released on
        // the thread that runs the transaction.
        final SupportSQLiteStatement _stmt = deleteByPublicationIdAdapter.acquire();
        _stmt.bindLong(1, publicationId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteByPublicationIdAdapter.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public void deleteByCollectionAndPublication(final int collectionId, final int publicationId) {
    // Removes only the link for this one pair, on the caller's thread; a pair with no link deletes
    // nothing.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByCollectionAndPublicationAdapter.acquire();
    _stmt.bindLong(1, collectionId);
    _stmt.bindLong(2, publicationId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByCollectionAndPublicationAdapter.release(_stmt);
    }
  }

  /**
   * The IN subquery returns each collection once even if it is linked more than once: links (7,
   * 2), (7, 2) and (7, 5) for publication 7 yield collections 2 and 5. Rows come back in no set
   * order.
   */
  @Override
  public Flow<List<MCollection>> observeCollectionsOfPublication(final int publicationId) {
    final String _sql = "SELECT * FROM collections c WHERE id IN (SELECT pc.collection_id FROM publications_collections AS pc WHERE pc.publication_id = (?))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The publication id is bound once here, so each returned Flow stays fixed to that publication
    // on every rerun.
    _statement.bindLong(_argIndex, publicationId);
    // Both tables are watched, so renaming a collection or adding a link emits a new list.
    return CoroutinesRoom.createFlow(database, false, new String[] {"collections","publications_collections"}, new Callable<List<MCollection>>() {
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

      // Releases the statement shared by every rerun of this Flow once the callable is garbage
      // collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteByCollectionId(final int collectionId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByCollectionIdAdapter.acquire();
    _stmt.bindLong(1, collectionId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByCollectionIdAdapter.release(_stmt);
    }
  }

  @Override
  public Object replaceCollections(final int publicationId,
      final List<MPublicationCollection> collections, final Continuation<? super Unit> $completion) {
    // withTransaction runs the interface's default replaceCollections body as a single suspending
    // transaction, passing this instance so its DAO calls come back to the methods above and join
    // the same transaction.
    return RoomDatabaseKt.withTransaction(database, (__cont) -> PublicationCollectionDao.DefaultImpls.replaceCollections(PublicationCollectionDaoImpl.this, publicationId, collections, __cont), $completion);
  }
}

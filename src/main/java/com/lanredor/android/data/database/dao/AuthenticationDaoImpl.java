/*
 * Runs every authentication read and write through Room with fixed SQL. One-shot reads bind their
 * argument into a pooled RoomSQLiteQuery, run once through CoroutinesRoom.execute and release the
 * query, while observe wraps a query in a flow that Room reruns whenever the authentications table
 * changes. Rows come back through readAll, which turns the two timestamp columns into dates with
 * Converters and the permissions text into Permissions with its converter. bindColumns does the
 * reverse, so insert and update bind the same eight columns in the same order. Writes run inside a
 * transaction that commits only when the statement completes without throwing.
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

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.Authentication;
import com.lanredor.android.data.database.bean.Authentication.Permissions;
import com.lanredor.android.ui.opds.auth.AuthenticationDocument;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for the authentications table. Reads and writes suspend, except the two flows and
 * findByIdentifierBlocking.
 */
@SuppressWarnings("unchecked")
public final class AuthenticationDaoImpl implements AuthenticationDao {
  private final RoomDatabase database;

  /**
   * Converts created and updated between Date and a Long timestamp; a null timestamp is stored as
   * SQL NULL.
   */
  private final Converters dateConverter = new Converters();

  /**
   * Permissions live in one text column, written with toString and read back with fromString.
   */
  private final Permissions.Converter permissionsConverter = new Permissions.Converter();

  private final EntityInsertionAdapter<Authentication> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<Authentication> deleteAdapter;

  private final EntityDeletionOrUpdateAdapter<Authentication> updateAdapter;

  /**
   * The three adapters and this statement compile their SQL once and are reused on every call.
   */
  private final SharedSQLiteStatement titleUpdateStatement;

  public AuthenticationDaoImpl(final RoomDatabase database) {
    this.database = database;
    // nullif(?, 0) binds an id of 0 as NULL, so SQLite assigns a fresh rowid, while any other id
    // replaces the row holding it. For example, id 0 inserts a new row and id 7 overwrites row 7.
    this.insertAdapter = new EntityInsertionAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `authentications` (`id`,`created`,`updated`,`catalog_id`,`identifier`,`title`,`type`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Authentication entity) {
        bindColumns(stmt, entity);
      }
    };
    // Matches by id alone; no other field of the entity is read.
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `authentications` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Authentication entity) {
        stmt.bindLong(1, entity.getId());
      }
    };
    // OR ABORT stops the statement on a constraint conflict. The entity's id fills both SET id and
    // the WHERE slot, so the row keeps its id, and an id with no row changes nothing.
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `authentications` SET `id` = ?,`created` = ?,`updated` = ?,`catalog_id` = ?,`identifier` = ?,`title` = ?,`type` = ?,`permissions` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Authentication entity) {
        bindColumns(stmt, entity);
        stmt.bindLong(9, entity.getId());
      }
    };
    // Rows that already carry the new title are excluded, so only rows with a different title are
    // rewritten.
    this.titleUpdateStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE authentications SET title = ? WHERE identifier = ? AND title != ?";
      }
    };
  }

  // Binds the eight columns in table order, as the insert and update statements list them.
  private void bindColumns(final SupportSQLiteStatement stmt, final Authentication entity) {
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
    // catalog_id is a nullable Integer; a null one is bound as SQL NULL rather than unboxed.
    if (entity.getCatalog_id() == null) {
      stmt.bindNull(4);
    } else {
      stmt.bindLong(4, entity.getCatalog_id());
    }
    bindString(stmt, 5, entity.getIdentifier());
    bindString(stmt, 6, entity.getTitle());
    bindString(stmt, 7, entity.getType());
    bindString(stmt, 8, permissionsConverter.toString(entity.getPermissions()));
  }

  private static void bindString(final SupportSQLiteStatement stmt, final int index, final String value) {
    // A null string is bound as SQL NULL instead of being passed to bindString.
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Builds a one-argument query. A null arg binds NULL, and a comparison against NULL matches no
   * row in SQL.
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

  // Maps every row of a SELECT * on authentications.
  private List<Authentication> readAll(final Cursor _cursor) {
    // Column indexes are looked up once by name before the loop; a missing column throws instead
    // of reading the wrong one.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
    final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
    final int _cursorIndexOfCatalogId = CursorUtil.getColumnIndexOrThrow(_cursor, "catalog_id");
    final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfPermissions = CursorUtil.getColumnIndexOrThrow(_cursor, "permissions");
    final List<Authentication> _result = new ArrayList<Authentication>(_cursor.getCount());
    while (_cursor.moveToNext()) {
      // Nullable columns are tested with isNull first, so SQL NULL becomes Java null rather than
      // 0.
      final Long _tmp = _cursor.isNull(_cursorIndexOfCreated) ? null : _cursor.getLong(_cursorIndexOfCreated);
      final Long _tmp_1 = _cursor.isNull(_cursorIndexOfUpdated) ? null : _cursor.getLong(_cursorIndexOfUpdated);
      final Integer _tmpCatalogId = _cursor.isNull(_cursorIndexOfCatalogId) ? null : _cursor.getInt(_cursorIndexOfCatalogId);
      _result.add(new Authentication(_cursor.getInt(_cursorIndexOfId), dateConverter.timestampToDate(_tmp),
          dateConverter.timestampToDate(_tmp_1), _tmpCatalogId, _cursor.getString(_cursorIndexOfIdentifier),
          _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfType),
          permissionsConverter.fromString(_cursor.getString(_cursorIndexOfPermissions))));
    }
    return _result;
  }

  private Authentication readFirst(final Cursor _cursor) {
    final List<Authentication> _list = readAll(_cursor);
    // Maps every row and keeps the first; no row gives null. Without ORDER BY, SQLite decides
    // which of several matching rows comes first.
    return _list.isEmpty() ? null : _list.get(0);
  }

  // Runs a one-shot read; the statement is released after its single run.
  private Object findOne(final RoomSQLiteQuery _statement, final Continuation<? super Authentication> $completion) {
    // false means the read needs no transaction. The statement is released in finally, so each
    // query passed in serves exactly one run.
    return CoroutinesRoom.execute(database, false, new Callable<Authentication>() {
      @Override
      public Authentication call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readFirst(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Flow<List<Authentication>> observe(final String sql) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    // The same statement serves every rerun, so call closes only the cursor; the statement is
    // released in finalize, once the callable is collected.
    return CoroutinesRoom.createFlow(database, false, new String[] {"authentications"}, new Callable<List<Authentication>>() {
      @Override
      public List<Authentication> call() throws Exception {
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
  public Object findById(final int authenticationId, final Continuation<? super Authentication> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM authentications WHERE id = ?", 1);
    _statement.bindLong(1, authenticationId);
    return findOne(_statement, $completion);
  }

  @Override
  public Flow<List<Authentication>> observeAll() {
    // Oldest update first; rows with a NULL updated come first, since SQLite sorts NULL lowest in
    // ascending order.
    return observe("SELECT * FROM authentications ORDER BY updated ASC");
  }

  @Override
  public Flow<List<Authentication>> observeAllSorted() {
    return observe("SELECT * FROM authentications ORDER BY updated ASC");
  }

  @Override
  public Object findByIdentifier(final String identifier, final Continuation<? super Authentication> $completion) {
    return findOne(queryWith("SELECT * FROM authentications WHERE identifier = ?", identifier), $completion);
  }

  @Override
  public Authentication findByIdentifierBlocking(final String identifier) {
    final RoomSQLiteQuery _statement = queryWith("SELECT * FROM authentications WHERE identifier = ?", identifier);
    // Room rejects this blocking read on a thread that is inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // No row gives null.
      return readFirst(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object findIdByIdentifier(final String identifier, final Continuation<? super Long> $completion) {
    final RoomSQLiteQuery _statement = queryWith("SELECT id FROM authentications WHERE identifier = ?", identifier);
    return CoroutinesRoom.execute(database, false, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // moveToFirst is false on an empty result, which gives null, as does a NULL id.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getLong(0) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateTitleFromDocument(final AuthenticationDocument document, final Continuation<? super Unit> $completion) {
    // Uses the default body declared on AuthenticationDao, passing this DAO as the instance it
    // works on.
    return AuthenticationDao.DefaultImpls.updateTitleFromDocument(AuthenticationDaoImpl.this, document, $completion);
  }

  @Override
  public Object insert(final Authentication authentication, final Continuation<? super Long> $completion) {
    // true marks a write. The insert and its returned rowid happen inside a transaction;
    // setTransactionSuccessful comes before endTransaction, so a throw from the adapter rolls
    // back.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          long _result = insertAdapter.insertAndReturnId(authentication);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object update(final Authentication authentication, final Continuation<? super Unit> $completion) {
    return handle(updateAdapter, authentication, $completion);
  }

  @Override
  public Object delete(final Authentication authentication, final Continuation<? super Unit> $completion) {
    return handle(deleteAdapter, authentication, $completion);
  }

  /**
   * Shared by update and delete: the adapter runs its statement for the entity inside a
   * transaction. An entity whose id matches no row changes nothing and does not throw.
   */
  private Object handle(final EntityDeletionOrUpdateAdapter<Authentication> adapter, final Authentication authentication,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          adapter.handle(authentication);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  // The title is bound as 1 and 3, the identifier as 2, matching titleUpdateStatement.
  @Override
  public Object updateTitle(final String title, final String id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement, and release in finally returns it even
        // when the update throws; binding happens before the transaction opens.
        final SupportSQLiteStatement _stmt = titleUpdateStatement.acquire();
        bindString(_stmt, 1, title);
        // The id parameter fills the identifier placeholder, not the id column.
        bindString(_stmt, 2, id);
        bindString(_stmt, 3, title);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          titleUpdateStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object findByCatalogId(final int catalogId, final Continuation<? super Authentication> $completion) {
    // catalog_id may match several rows; only the first mapped row is returned, and no match gives
    // null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM authentications WHERE catalog_id = ?", 1);
    _statement.bindLong(1, catalogId);
    return findOne(_statement, $completion);
  }

  @Override
  public Object findByPermissionsNot(final String permissions, final Continuation<? super List<Authentication>> $completion) {
    // Rows with NULL permissions never satisfy !=, so they are left out; a null argument returns
    // an empty list.
    final RoomSQLiteQuery _statement = queryWith("SELECT * FROM authentications WHERE permissions != ?", permissions);
    return CoroutinesRoom.execute(database, false, new Callable<List<Authentication>>() {
      @Override
      public List<Authentication> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return readAll(_cursor);
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object count(final Continuation<? super Integer> $completion) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT count(*) FROM authentications", 0);
    return CoroutinesRoom.execute(database, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // count(*) always yields one row, so this is the row count, 0 for an empty table.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}

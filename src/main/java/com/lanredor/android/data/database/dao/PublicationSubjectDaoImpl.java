/*
 * Writes and deletes links between publications and subjects, and observes the subjects linked to
 * one publication. Inserts go through an EntityInsertionAdapter. Each delete is a
 * SharedSQLiteStatement built once in the constructor and run through the private execute helper,
 * which binds the ids in order and wraps the delete in a transaction. The suspending calls run
 * through CoroutinesRoom, while deleteBySubject and deleteAssociation run on the caller's thread.
 * The subject list is mapped by SubjectDaoImpl.readAll, so both DAOs share one row mapping.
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
import com.lanredor.android.data.database.bean.MPublicationSubject;
import com.lanredor.android.data.database.bean.MSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room DAO for publications_subjects, the link rows between publications and subjects. The
 * blocking deletes assert that no suspending transaction is open.
 */
@SuppressWarnings("unchecked")
public final class PublicationSubjectDaoImpl implements PublicationSubjectDao {
  private final RoomDatabase database;

  private final Converters converter = new Converters();

  private final EntityInsertionAdapter<MPublicationSubject> insertAdapter;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands out a statement on acquire. execute
   * releases it after use so that later calls can reuse it.
   */
  private final SharedSQLiteStatement deleteByPublicationAdapter;

  private final SharedSQLiteStatement deleteBySubjectAdapter;

  private final SharedSQLiteStatement deleteAssociationAdapter;

  public PublicationSubjectDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<MPublicationSubject>(database) {
      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationSubject entity) {
        // Placeholders 1 to 5 match the column order in createQuery. publication_id and subject_id
        // are bound as plain longs, so they are never NULL.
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
        statement.bindLong(4, entity.getPublication_id());
        statement.bindLong(5, entity.getSubject_id());
      }

      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL, and OR REPLACE replaces a clashing row instead of
        // failing.
        return "INSERT OR REPLACE INTO `publications_subjects` (`id`,`created`,`updated`,`publication_id`,`subject_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }
    };
    this.deleteByPublicationAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM publications_subjects WHERE publication_id = (?)";
      }
    };
    this.deleteBySubjectAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM publications_subjects WHERE subject_id = (?)";
      }
    };
    this.deleteAssociationAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The first placeholder is subject_id and the second is publication_id, which is why
        // deleteAssociation passes labelId before bookId.
        return "DELETE FROM publications_subjects WHERE subject_id = (?) AND publication_id = (?)";
      }
    };
  }

  @Override
  public Object insertAssociations(final List<MPublicationSubject> associations, final Continuation<? super Unit> $completion) {
    // true runs the callable on Room's transaction path. The explicit begin and end make the whole
    // list commit or roll back together, so a failure on one row leaves none of the list inserted.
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
  public Object deleteByPublication(final int bookId, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Removes every subject link of the publication. A publication with no links deletes
        // nothing and returns normally.
        execute(deleteByPublicationAdapter, bookId);
        return Unit.INSTANCE;
      }
    }, $completion);
  }

  @Override
  public Object replaceSubjects(final int bookId, final List<MPublicationSubject> subjectAssociations,
      final Continuation<? super Unit> $completion) {
    // withTransaction runs the interface's default replaceSubjects body, with this DAO, inside one
    // suspending transaction. The DAO calls that body makes therefore commit together, or roll
    // back together if it throws.
    return RoomDatabaseKt.withTransaction(database, (__cont) -> PublicationSubjectDao.DefaultImpls.replaceSubjects(PublicationSubjectDaoImpl.this, bookId, subjectAssociations, __cont), $completion);
  }

  @Override
  public void deleteBySubject(final int labelId) {
    database.assertNotSuspendingTransaction();
    execute(deleteBySubjectAdapter, labelId);
  }

  @Override
  public void deleteAssociation(final int labelId, final int bookId) {
    database.assertNotSuspendingTransaction();
    // Example: deleteAssociation(7, 3) binds 7 to subject_id and 3 to publication_id, which
    // removes only that one link.
    execute(deleteAssociationAdapter, labelId, bookId);
  }

  // Binds the ids in placeholder order and runs the shared delete in its own transaction.
  private void execute(final SharedSQLiteStatement adapter, final long... ids) {
    // The acquired statement is released in finally below, even when the delete throws, so the
    // shared statement can be handed out again.
    final SupportSQLiteStatement _stmt = adapter.acquire();
    for (int _i = 0; _i < ids.length; _i++) {
      // Placeholders are 1-based, so ids[0] goes to placeholder 1. Callers must pass the ids in
      // the order the SQL names them.
      _stmt.bindLong(_i + 1, ids[_i]);
    }
    database.beginTransaction();
    try {
      // The count of deleted rows is dropped, so zero matching rows is not an error.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      adapter.release(_stmt);
    }
  }

  @Override
  public Flow<List<MSubject>> getSubjectsForPublication(final int bookId) {
    // The flow binds this statement once and reuses it for every re-run, and finalize releases it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM subjects WHERE id IN (SELECT subject_id FROM publications_subjects WHERE publication_id = (?))", 1);
    _statement.bindLong(1, bookId);
    // Because the flow observes both tables, the list re-emits when links are added or removed,
    // not only when a subject row changes.
    return CoroutinesRoom.createFlow(database, false, new String[] {"subjects","publications_subjects"}, new Callable<List<MSubject>>() {
      @Override
      public List<MSubject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          return SubjectDaoImpl.readAll(_cursor, converter);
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

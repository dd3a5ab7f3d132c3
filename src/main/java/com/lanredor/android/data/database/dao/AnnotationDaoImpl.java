/*
 * Writes Annotation rows into the annotations table. The constructor builds an insertion adapter
 * whose SQL lists 18 columns. Its bind method fills the matching placeholders from the
 * Annotation's getters, using converters for the two dates, the kind and the extra locations.
 * insert runs that adapter inside a database transaction through Room's coroutine support, so the
 * suspending caller resumes with the id the insert returns.
 */
package com.lanredor.android.data.database.dao;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.Converters;
import com.lanredor.android.data.database.bean.Annotation;
import com.lanredor.android.data.database.bean.JsonObject;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class AnnotationDaoImpl implements AnnotationDao {
  private final RoomDatabase database;

  /**
   * Compiles createQuery once and reuses it; placeholder positions in that SQL must stay in the
   * same order as the bind indexes 1 to 18.
   */
  private final EntityInsertionAdapter<Annotation> annotationInsertionAdapter;

  private final Converters dateConverter = new Converters();

  private final Annotation.Kind.Converter kindConverter = new Annotation.Kind.Converter();

  private final JsonObject.Converter jsonConverter = new JsonObject.Converter();

  public AnnotationDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.annotationInsertionAdapter = new EntityInsertionAdapter<Annotation>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so a new annotation with id 0 leaves the key to
        // the database, while OR REPLACE lets a conflicting row be overwritten instead of failing.
        return "INSERT OR REPLACE INTO `annotations` (`id`,`created`,`updated`,`kind`,`title`,`note`,`color`,`publication_id`,`href`,`type`,`total_progression`,`progression`,`fragment`,`position`,`extra_locations`,`selection`,`selection_before`,`selection_after`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Annotation value) {
        // The id is bound as is; for example 0 becomes NULL through nullif, while 42 is stored as
        // 42.
        stmt.bindLong(1, value.getId());
        // A null timestamp from the converter binds SQL NULL, since passing a null Long to
        // bindLong would fail on unboxing.
        final Long _tmp = dateConverter.dateToTimestamp(value.getCreated());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        final Long _tmp_1 = dateConverter.dateToTimestamp(value.getUpdated());
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp_1);
        }
        // The kind is stored as text through its converter, with a null result written as NULL.
        final String _tmp_2 = kindConverter.toString(value.getKind());
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        if (value.getTitle() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTitle());
        }
        if (value.getNote() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getNote());
        }
        if (value.getColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getColor());
        }
        // Publication id and both progression values are bound without a null check, unlike the
        // optional columns around them.
        stmt.bindLong(8, value.getPublication_id());
        if (value.getHref() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getHref());
        }
        if (value.getType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getType());
        }
        stmt.bindDouble(11, value.getTotalProgression());
        stmt.bindDouble(12, value.getProgression());
        if (value.getFragment() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getFragment());
        }
        if (value.getPosition() == null) {
          stmt.bindNull(14);
        } else {
          // The position is narrowed to an int before binding, then widened to the long that
          // bindLong takes.
          stmt.bindLong(14, value.getPosition().intValue());
        }
        // Extra locations are serialized to a JSON string by the converter and written as NULL
        // when it returns null.
        final String _tmp_3 = jsonConverter.toString(value.getExtraLocations());
        if (_tmp_3 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_3);
        }
        if (value.getSelection() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSelection());
        }
        if (value.getSelectionBefore() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getSelectionBefore());
        }
        if (value.getSelectionAfter() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getSelectionAfter());
        }
      }
    };
  }

  @Override
  public Object insert(final Annotation annotation, final Continuation<? super Long> $completion) {
    // The true argument marks the work as a transaction, so Room runs the callable on its
    // transaction executor.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // If insertAndReturnId throws, setTransactionSuccessful is skipped, and endTransaction in
        // the finally block then ends the transaction without committing.
        database.beginTransaction();
        try {
          final Long _result = annotationInsertionAdapter.insertAndReturnId(annotation);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }
}

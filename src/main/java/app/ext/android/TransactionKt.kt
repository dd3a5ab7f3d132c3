/*
 * Runs a block inside an SQLite transaction. The transaction is marked successful only if the
 * block returns normally, so after an exception endTransaction rolls it back.
 */
package app.ext.android

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

inline fun SQLiteDatabase.transaction(action: SQLiteDatabase.() -> Unit) {
   beginTransaction()
   try {
      action()
      setTransactionSuccessful()
   } finally {
      endTransaction()
   }
}

inline fun SQLiteOpenHelper.transactionWritable(action: SQLiteDatabase.() -> Unit) {
   // Opening the writable database may create or upgrade it before the transaction begins.
   val db = writableDatabase
   db.beginTransaction()
   try {
      action(db)
      db.setTransactionSuccessful()
   } finally {
      db.endTransaction()
   }
}

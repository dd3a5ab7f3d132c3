/*
 * Declares the Room database with its entities, DAOs and type converters, and hands out one shared
 * instance per process through getDatabase. The first call builds it with the two schema
 * migrations and a callback. On a fresh install, that callback installs SQLite triggers that stamp
 * `updated` columns with the current epoch second. Those triggers use Converters.NOW_SQL, so
 * timestamps written by SQLite and by the Kotlin converters share the same unit. Migrations run in
 * version order when an older file is opened, while the trigger callback runs only when the file
 * is created.
 */
package com.lanredor.android.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Authentication
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.bean.JsonObject
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.data.database.bean.PublicationExtras
import com.lanredor.android.data.database.dao.AnnotationDao
import com.lanredor.android.data.database.dao.AuthenticationDao
import com.lanredor.android.data.database.dao.BookmarkDao
import com.lanredor.android.data.database.dao.CatalogDao
import com.lanredor.android.data.database.dao.CollectionDao
import com.lanredor.android.data.database.dao.ContributorDao
import com.lanredor.android.data.database.dao.PublicationCollectionDao
import com.lanredor.android.data.database.dao.PublicationContributorDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.data.database.dao.PublicationSubjectDao
import com.lanredor.android.data.database.dao.SubjectDao

/**
 * Any change to these entities needs a higher version and a matching Migration added in
 * buildDatabase, or Room fails to open an existing file.
 */
@Database(entities = [
    Annotation::class, Authentication::class, Bookmark::class, Catalog::class, MCollection::class, MContributor::class, MPublication::class, MPublicationCollection::class, MPublicationContributor::class, MPublicationSubject::class, MSubject::class
                     ],
    version = 3)
/**
 * Converters stores Date values as whole epoch seconds, the same unit the triggers write.
 */
@TypeConverters(Converters::class, JsonObject.Converter::class, PublicationExtras.Converter::class)
abstract class CantookDatabase : RoomDatabase() {
    abstract fun annotationDao(): AnnotationDao
    abstract fun authenticationDao(): AuthenticationDao
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun catalogDao(): CatalogDao
    abstract fun collectionDao(): CollectionDao
    abstract fun contributorDao(): ContributorDao
    abstract fun publicationCollectionDao(): PublicationCollectionDao
    abstract fun publicationContributorDao(): PublicationContributorDao
    abstract fun publicationDao(): PublicationDao
    abstract fun publicationSubjectDao(): PublicationSubjectDao
    abstract fun subjectDao(): SubjectDao

    companion object {
        /**
         * Volatile makes an instance set by one thread visible to the unsynchronized first check
         * on other threads.
         */
        @Volatile
        private var instance: CantookDatabase? = null

        /**
         * Double-checked locking: the fast path skips the lock once built, and the recheck inside
         * the lock stops two racing threads from each building a database.
         */
        fun getDatabase(context: Context): CantookDatabase {
            // if the INSTANCE is not null, then return it,
            // if it is, then create the database
            return instance ?: synchronized(this) {
                // A second thread that waited on the lock finds the instance already set here and
                // reuses it.
                instance ?: buildDatabase(context).also {
                    instance = it
                }
            }
        }

        private fun buildDatabase(context: Context): CantookDatabase {
            // The application context is used so the singleton does not keep a caller's activity
            // alive; Room chains the migrations, so a version 1 file runs 1→2 and then 2→3.
            return Room.databaseBuilder(
                context.applicationContext,
                CantookDatabase::class.java, "cantook.db"
            )
                .addMigrations(Migration1To2(1, 2), Migration2To3(2, 3))
                .addCallback(Callback())
                .build()
        }

        /**
         * Installs per-table triggers; IF NOT EXISTS makes repeated calls harmless.
         */
        private fun createTriggers(database: SupportSQLiteDatabase) {
            fun createUpdatedTrigger(tableName: String) {
                // The WHEN guard skips rows already stamped in the current second, so the
                // trigger's own UPDATE, which sets updated to now, no longer matches.
                database.execSQL("""
                    CREATE TRIGGER IF NOT EXISTS trigger_${tableName}_updated AFTER UPDATE ON $tableName
                    WHEN old.updated < ${Converters.NOW_SQL}
                    BEGIN
                        UPDATE $tableName SET updated = ${Converters.NOW_SQL} WHERE id = new.id;
                    END;
                """)
            }
            // Inserting a link row marks its parent publication as changed by stamping that
            // publication's updated column.
            fun createInsertedTrigger(tableName: String) {
                database.execSQL("""
                    CREATE TRIGGER IF NOT EXISTS trigger_${tableName}_inserted AFTER INSERT ON $tableName
                    BEGIN
                        UPDATE publications SET updated = ${Converters.NOW_SQL} WHERE id = new.publication_id;
                    END;
                """)
            }

            createUpdatedTrigger("publications")

            createUpdatedTrigger("catalogs")
            createUpdatedTrigger("authentications")

            createUpdatedTrigger("bookmarks")

            createUpdatedTrigger("contributors")
            createUpdatedTrigger("publications_contributors")
            createInsertedTrigger("publications_contributors")

            createUpdatedTrigger("collections")
            createUpdatedTrigger("publications_collections")
            createInsertedTrigger("publications_collections")

            createUpdatedTrigger("subjects")
            createUpdatedTrigger("publications_subjects")
            createInsertedTrigger("publications_subjects")
        }

    }

    /**
     * SQLite requires a non-null default when adding a NOT NULL column, so existing rows get '{}'
     * as extras.
     */
    private class Migration1To2(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE publications ADD extras TEXT DEFAULT('{}') NOT NULL")
        }
    }

    /**
     * Adds bookmark location extras and creates the annotations table with its indexes, all inside
     * Room's migration transaction.
     */
    private class Migration2To3(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE bookmarks ADD extra_locations TEXT NOT NULL DEFAULT '{}'")

            // Room checks the migrated table against the Annotation entity after migrating, so
            // these columns, types, defaults and the foreign key must match it exactly.
            db.execSQL("""
                                CREATE TABLE IF NOT EXISTS annotations (
                                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                                    created INTEGER NOT NULL,
                                    updated INTEGER NOT NULL,
                                    kind TEXT NOT NULL,
                                    title TEXT DEFAULT NULL,
                                    note TEXT DEFAULT NULL,
                                    color TEXT DEFAULT NULL,
                                    publication_id INTEGER NOT NULL,
                                    href TEXT NOT NULL,
                                    type TEXT NOT NULL,
                                    total_progression REAL NOT NULL DEFAULT 0,
                                    progression REAL NOT NULL DEFAULT 0,
                                    fragment TEXT DEFAULT NULL,
                                    position INTEGER DEFAULT NULL,
                                    extra_locations TEXT NOT NULL DEFAULT '{}',
                                    selection TEXT DEFAULT NULL,
                                    selection_before TEXT DEFAULT NULL,
                                    selection_after TEXT DEFAULT NULL,
                                    FOREIGN KEY(publication_id) REFERENCES publications(id)
                                        ON UPDATE NO ACTION ON DELETE CASCADE
                                )
                            """)
            // These index names follow Room's index_<table>_<columns> pattern, which the schema
            // check expects.
            db.execSQL("CREATE INDEX IF NOT EXISTS index_annotations_updated ON annotations (updated)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_annotations_publication_id ON annotations (publication_id)")
            db.execSQL("CREATE INDEX IF NOT EXISTS index_annotations_publication_id_href ON annotations (publication_id, href)")
        }
    }

    private class Callback : RoomDatabase.Callback() {
        /**
         * onCreate fires only when the file is first created, never after a migration, so triggers
         * added here do not reach databases upgraded from an older version.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            // Updates: set date to now when a row is updated
            createTriggers(db)
        }
    }
}

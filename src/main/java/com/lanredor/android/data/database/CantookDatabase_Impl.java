/*
 * Defines and opens a SQLite database of eleven tables through Room: publications, their
 * annotations and bookmarks, catalogs with their authentications, contributors, subjects and
 * collections, plus three link tables joining publications to the last three. createOpenHelper
 * builds a RoomOpenHelper delegate that creates the schema on a fresh file and drops it on
 * destructive migration. On every open, the delegate turns foreign keys on for the connection, and
 * it checks each table against the expected layout before use. createInvalidationTracker registers
 * the same table names so observers hear of writes. Each DAO accessor builds its instance lazily,
 * once, and shares it; clearAllTables empties every table in one transaction and then compacts the
 * file.
 */
package com.lanredor.android.data.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanredor.android.data.database.dao.AnnotationDao;
import com.lanredor.android.data.database.dao.AnnotationDaoImpl;
import com.lanredor.android.data.database.dao.AuthenticationDao;
import com.lanredor.android.data.database.dao.AuthenticationDaoImpl;
import com.lanredor.android.data.database.dao.BookmarkDao;
import com.lanredor.android.data.database.dao.BookmarkDaoImpl;
import com.lanredor.android.data.database.dao.CatalogDao;
import com.lanredor.android.data.database.dao.CatalogDaoImpl;
import com.lanredor.android.data.database.dao.CollectionDao;
import com.lanredor.android.data.database.dao.CollectionDaoImpl;
import com.lanredor.android.data.database.dao.ContributorDao;
import com.lanredor.android.data.database.dao.ContributorDaoImpl;
import com.lanredor.android.data.database.dao.PublicationCollectionDao;
import com.lanredor.android.data.database.dao.PublicationCollectionDaoImpl;
import com.lanredor.android.data.database.dao.PublicationContributorDao;
import com.lanredor.android.data.database.dao.PublicationContributorDaoImpl;
import com.lanredor.android.data.database.dao.PublicationDao;
import com.lanredor.android.data.database.dao.RoomPublicationDao;
import com.lanredor.android.data.database.dao.PublicationSubjectDao;
import com.lanredor.android.data.database.dao.PublicationSubjectDaoImpl;
import com.lanredor.android.data.database.dao.SubjectDao;
import com.lanredor.android.data.database.dao.SubjectDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database behind CantookDatabase. It reads the inherited mCallbacks list and sets the
 * inherited mDatabase connection from inside the open-helper delegate, so the delegate must keep
 * using the enclosing-instance form CantookDatabase_Impl.this to reach them.
 */
public final class CantookDatabase_Impl extends CantookDatabase {
  /**
   * Each DAO field starts null and is set at most once, inside a block synchronized on this
   * database. The field is volatile so that a thread taking the unlocked fast path in its accessor
   * sees a fully constructed instance and not a half-built one.
   */
  private volatile AnnotationDao annotationDao;

  /**
   * Holds a RoomPublicationDao, unlike the other fields, which hold classes named ...DaoImpl; see
   * publicationDao().
   */
  private volatile PublicationDao publicationDao;

  private volatile ContributorDao contributorDao;

  private volatile PublicationContributorDao publicationContributorDao;

  private volatile BookmarkDao bookmarkDao;

  private volatile SubjectDao subjectDao;

  private volatile PublicationSubjectDao publicationSubjectDao;

  private volatile CollectionDao collectionDao;

  private volatile PublicationCollectionDao publicationCollectionDao;

  private volatile AuthenticationDao authenticationDao;

  private volatile CatalogDao catalogDao;

  // Builds the SQLite open helper with the schema creation, migration and validation callbacks.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
    // The 3 passed to the delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file to choose between createAllTables, the configured migrations, or
    // dropAllTables followed by createAllTables. The two strings passed after the delegate are
    // identity hashes that RoomOpenHelper checks against room_master_table. The first must equal
    // the value inserted at the end of createAllTables, or opening an existing file fails.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      // Creates all tables and indices.
      @Override
      public void createAllTables(final SupportSQLiteDatabase _db) {
        // annotations rows cascade away when their publication row is deleted, but only while
        // foreign keys are on (see onOpen). The reference to publications, which is created
        // further down, is allowed because SQLite checks foreign keys when rows change, not when
        // the table is declared. Optional text columns default to NULL; the two progression
        // columns default to 0, and extra_locations defaults to the text '{}'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `annotations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `kind` TEXT NOT NULL, `title` TEXT DEFAULT NULL, `note` TEXT DEFAULT NULL, `color` TEXT DEFAULT NULL, `publication_id` INTEGER NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `total_progression` REAL NOT NULL DEFAULT 0, `progression` REAL NOT NULL DEFAULT 0, `fragment` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `extra_locations` TEXT NOT NULL DEFAULT '{}', `selection` TEXT DEFAULT NULL, `selection_before` TEXT DEFAULT NULL, `selection_after` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_updated` ON `annotations` (`updated`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_publication_id` ON `annotations` (`publication_id`)");
        // The two-column index serves queries filtered by publication and then href. Column order
        // matters: a query on href alone cannot use it.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_publication_id_href` ON `annotations` (`publication_id`, `href`)");
        // catalog_id is nullable and cascades, so deleting a catalog also deletes its
        // authentication row. permissions defaults to the text 'delete'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `authentications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `catalog_id` INTEGER DEFAULT NULL, `identifier` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `permissions` TEXT NOT NULL DEFAULT 'delete', FOREIGN KEY(`catalog_id`) REFERENCES `catalogs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Unique on catalog_id allows at most one authentication per catalog. SQLite treats NULLs
        // as distinct in a unique index, so any number of rows may have no catalog at all.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_authentications_catalog_id` ON `authentications` (`catalog_id`)");
        // identifier must be unique across all authentications; an insert that repeats one fails
        // with a constraint error unless the DAO uses a conflict strategy.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_authentications_identifier` ON `authentications` (`identifier`)");
        // bookmarks share the locator columns of annotations (href, type, progressions, fragment,
        // position, extra_locations) with the same defaults, add a nullable text column, and
        // cascade on delete of their publication.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT DEFAULT NULL, `total_progression` REAL NOT NULL DEFAULT 0, `progression` REAL NOT NULL DEFAULT 0, `fragment` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `extra_locations` TEXT NOT NULL DEFAULT '{}', `text` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_updated` ON `bookmarks` (`updated`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_publication_id` ON `bookmarks` (`publication_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_publication_id_href` ON `bookmarks` (`publication_id`, `href`)");
        // catalogs have no foreign keys. description is declared with no DEFAULT clause, unlike
        // source, which has DEFAULT NULL; the validation below depends on that difference.
        // permissions defaults to 'write'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `catalogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `name` TEXT NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT, `source` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `permissions` TEXT NOT NULL DEFAULT 'write')");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalogs_href` ON `catalogs` (`href`)");
        // position is unique but nullable. Two catalogs may both have NULL, but never the same
        // number, so swapping positions 1 and 2 with two plain updates fails on the first one
        // unless one row is first moved to NULL or a free value.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalogs_position` ON `catalogs` (`position`)");
        // collections, contributors and subjects share one layout: a nullable identifier that is
        // unique when present, a required name and a required name_sort with its own index for
        // ordered listing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_collections_identifier` ON `collections` (`identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collections_name_sort` ON `collections` (`name_sort`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contributors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contributors_identifier` ON `contributors` (`identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contributors_name_sort` ON `contributors` (`name_sort`)");
        // current_bookmark_id points back to bookmarks with ON DELETE SET NULL, so deleting a
        // bookmark only clears the pointer, while deleting a publication removes its bookmarks
        // through their own cascade. sample and finished are NOT NULL integers defaulting to 0,
        // expires and rating are nullable, and extras defaults to '{}'.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `publications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `title` TEXT NOT NULL, `title_sort` TEXT NOT NULL, `language` TEXT DEFAULT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `cover` TEXT DEFAULT NULL, `source` TEXT DEFAULT NULL, `sample` INTEGER NOT NULL DEFAULT 0, `finished` INTEGER NOT NULL DEFAULT 0, `expires` INTEGER DEFAULT NULL, `progression` REAL NOT NULL DEFAULT 0, `current_bookmark_id` INTEGER DEFAULT NULL, `rating` REAL DEFAULT NULL, `extras` TEXT NOT NULL DEFAULT '{}', FOREIGN KEY(`current_bookmark_id`) REFERENCES `bookmarks`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_updated` ON `publications` (`updated`)");
        // identifier is unique but nullable, so many publications may lack one; href is always
        // required and unique, so no two rows may share a path.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_publications_identifier` ON `publications` (`identifier`)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_publications_href` ON `publications` (`href`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_title_sort` ON `publications` (`title_sort`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_type` ON `publications` (`type`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_sample` ON `publications` (`sample`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_finished` ON `publications` (`finished`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_expires` ON `publications` (`expires`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_progression` ON `publications` (`progression`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_current_bookmark_id` ON `publications` (`current_bookmark_id`)");
        // Composite index on finished then progression, for queries that filter on finished and
        // sort or range on progression.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_finished_progression` ON `publications` (`finished`, `progression`)");
        // Link rows have their own autoincrement id and no unique constraint on the
        // (publication_id, collection_id) pair, so the schema itself allows the same pair to be
        // stored more than once. Deleting either side cascades to the link. position is a nullable
        // REAL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `collection_id` INTEGER NOT NULL, `position` REAL DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`collection_id`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_collections_publication_id` ON `publications_collections` (`publication_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_collections_collection_id` ON `publications_collections` (`collection_id`)");
        // Same link shape for contributors, with a nullable role text per link; it cascades from
        // both publications and contributors.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_contributors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `contributor_id` INTEGER NOT NULL, `role` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`contributor_id`) REFERENCES `contributors`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_contributors_publication_id` ON `publications_contributors` (`publication_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_contributors_contributor_id` ON `publications_contributors` (`contributor_id`)");
        // Subject links carry only the two ids and timestamps; they cascade from both sides.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `subject_id` INTEGER NOT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subject_id`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_subjects_publication_id` ON `publications_subjects` (`publication_id`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_subjects_subject_id` ON `publications_subjects` (`subject_id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_subjects_identifier` ON `subjects` (`identifier`)");
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_subjects_name_sort` ON `subjects` (`name_sort`)");
        // room_master_table is Room's own bookkeeping table, not an entity. Its single row holds
        // the identity hash that RoomOpenHelper compares on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on the fixed row id 42 keeps exactly one row even if this runs again
        // after a destructive migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1e8218215a24c34c05a509448b20596b')");
      }

      // Drops all tables and notifies the registered callbacks.
      @Override
      public void dropAllTables(final SupportSQLiteDatabase _db) {
        // IF EXISTS lets this run against a file that lacks some of these tables.
        // room_master_table is not dropped; createAllTables rewrites its row afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `annotations`");
        _db.execSQL("DROP TABLE IF EXISTS `authentications`");
        _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
        _db.execSQL("DROP TABLE IF EXISTS `catalogs`");
        _db.execSQL("DROP TABLE IF EXISTS `collections`");
        _db.execSQL("DROP TABLE IF EXISTS `contributors`");
        _db.execSQL("DROP TABLE IF EXISTS `publications`");
        _db.execSQL("DROP TABLE IF EXISTS `publications_collections`");
        _db.execSQL("DROP TABLE IF EXISTS `publications_contributors`");
        _db.execSQL("DROP TABLE IF EXISTS `publications_subjects`");
        _db.execSQL("DROP TABLE IF EXISTS `subjects`");
        // mCallbacks is null when the builder registered no callbacks. The size is read once, so
        // the loop walks the list as it stood when the loop began.
        if (CantookDatabase_Impl.this.mCallbacks != null) {
          int _size = CantookDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            // Callbacks learn here that all user data in these tables was discarded.
            CantookDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Notifies the registered callbacks after the database was created.
      @Override
      protected void onCreate(final SupportSQLiteDatabase _db) {
        // Runs only when the file was newly created, after createAllTables, giving registered
        // callbacks a chance to act on the empty schema.
        if (CantookDatabase_Impl.this.mCallbacks != null) {
          int _size = CantookDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            CantookDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Enables foreign keys, sets up invalidation tracking and notifies the callbacks on open.
      @Override
      public void onOpen(final SupportSQLiteDatabase _db) {
        // The connection is stored first so that the superclass holds it before the tracker and
        // the callbacks run.
        CantookDatabase_Impl.this.mDatabase = _db;
        // SQLite keeps foreign-key enforcement off by default and sets it per connection. Without
        // this line, none of the CASCADE or SET NULL rules declared above would fire.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up change tracking on this connection for the tables listed in
        // createInvalidationTracker; it must run on each open because the tracking state lives
        // with the connection.
        CantookDatabase_Impl.this.internalInitInvalidationTracker(_db);
        // User callbacks run last, so they see a connection with foreign keys enforced and
        // tracking active.
        if (CantookDatabase_Impl.this.mCallbacks != null) {
          int _size = CantookDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            CantookDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before migrations, Room removes the triggers it uses to keep full-text tables in sync; the
      // schema built here creates no full-text tables, so there are none of its own to drop.
      @Override
      public void onPreMigrate(final SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Compares the expected schema of every table with the one found in the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase _db) {
        // Each expected column is described as name, SQL type, NOT NULL flag, primary-key position
        // (1 for id, 0 for every other column) and default text. The default must match the text
        // SQLite reports for the column: "NULL" for DEFAULT NULL, "'{}'" with its quotes, "0" for
        // numbers, and Java null where the CREATE statement has no DEFAULT clause. The map's
        // initial capacity equals the column count.
        final HashMap<String, TableInfo.Column> _columnsAnnotations = new HashMap<String, TableInfo.Column>(18);
        _columnsAnnotations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAnnotations.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsAnnotations.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsAnnotations.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, 1));
        _columnsAnnotations.put("title", new TableInfo.Column("title", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("note", new TableInfo.Column("note", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("color", new TableInfo.Column("color", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
        _columnsAnnotations.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
        _columnsAnnotations.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsAnnotations.put("total_progression", new TableInfo.Column("total_progression", "REAL", true, 0, "0", 1));
        _columnsAnnotations.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
        _columnsAnnotations.put("fragment", new TableInfo.Column("fragment", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
        _columnsAnnotations.put("extra_locations", new TableInfo.Column("extra_locations", "TEXT", true, 0, "'{}'", 1));
        _columnsAnnotations.put("selection", new TableInfo.Column("selection", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("selection_before", new TableInfo.Column("selection_before", "TEXT", false, 0, "NULL", 1));
        _columnsAnnotations.put("selection_after", new TableInfo.Column("selection_after", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotations = new HashSet<TableInfo.ForeignKey>(1);
        // Foreign-key description in the order: referenced table, ON DELETE action, ON UPDATE
        // action, local columns, referenced columns. So "CASCADE", "NO ACTION" matches ON UPDATE
        // NO ACTION ON DELETE CASCADE in the CREATE statement.
        _foreignKeysAnnotations.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
        // Index entries give name, unique flag and ordered columns. Set membership ignores entry
        // order, but the column list order inside one index must match the CREATE INDEX statement.
        final HashSet<TableInfo.Index> _indicesAnnotations = new HashSet<TableInfo.Index>(3);
        _indicesAnnotations.add(new TableInfo.Index("index_annotations_updated", false, Arrays.asList("updated")));
        _indicesAnnotations.add(new TableInfo.Index("index_annotations_publication_id", false, Arrays.asList("publication_id")));
        _indicesAnnotations.add(new TableInfo.Index("index_annotations_publication_id_href", false, Arrays.asList("publication_id", "href")));
        final TableInfo _infoAnnotations = new TableInfo("annotations", _columnsAnnotations, _foreignKeysAnnotations, _indicesAnnotations);
        // Reads the live file's column, foreign-key and index metadata for this table so it can be
        // compared with the expected description built above.
        final TableInfo _existingAnnotations = TableInfo.read(_db, "annotations");
        // Any difference in a column's type, nullability, key position or default, or in a foreign
        // key or index, fails the check. The first failing table returns at once, and the tables
        // after it are not examined.
        if (!_infoAnnotations.equals(_existingAnnotations)) {
          // The message names the table and its entity class and prints both layouts.
          // RoomOpenHelper turns a false result into an exception, so the database does not open.
          return new RoomOpenHelper.ValidationResult(false, "annotations(com.lanredor.android.data.database.bean.Annotation).\n"
                  + " Expected:\n" + _infoAnnotations + "\n"
                  + " Found:\n" + _existingAnnotations);
        }
        final HashMap<String, TableInfo.Column> _columnsAuthentications = new HashMap<String, TableInfo.Column>(8);
        _columnsAuthentications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsAuthentications.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsAuthentications.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        // catalog_id expects default "NULL" because its CREATE clause says DEFAULT NULL, even
        // though the column is also nullable.
        _columnsAuthentications.put("catalog_id", new TableInfo.Column("catalog_id", "INTEGER", false, 0, "NULL", 1));
        _columnsAuthentications.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, 1));
        _columnsAuthentications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsAuthentications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        // The expected default keeps the single quotes ('delete'), exactly as written in the
        // CREATE statement.
        _columnsAuthentications.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, "'delete'", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAuthentications = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysAuthentications.add(new TableInfo.ForeignKey("catalogs", "CASCADE", "NO ACTION", Arrays.asList("catalog_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesAuthentications = new HashSet<TableInfo.Index>(2);
        // true marks the unique indices; a plain index with the same columns would not compare
        // equal.
        _indicesAuthentications.add(new TableInfo.Index("index_authentications_catalog_id", true, Arrays.asList("catalog_id")));
        _indicesAuthentications.add(new TableInfo.Index("index_authentications_identifier", true, Arrays.asList("identifier")));
        final TableInfo _infoAuthentications = new TableInfo("authentications", _columnsAuthentications, _foreignKeysAuthentications, _indicesAuthentications);
        final TableInfo _existingAuthentications = TableInfo.read(_db, "authentications");
        if (!_infoAuthentications.equals(_existingAuthentications)) {
          return new RoomOpenHelper.ValidationResult(false, "authentications(com.lanredor.android.data.database.bean.Authentication).\n"
                  + " Expected:\n" + _infoAuthentications + "\n"
                  + " Found:\n" + _existingAuthentications);
        }
        // bookmarks uses the same locator column descriptions as annotations; a default changed in
        // one CREATE statement must be changed in the matching map here too.
        final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(13);
        _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsBookmarks.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsBookmarks.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsBookmarks.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
        _columnsBookmarks.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
        _columnsBookmarks.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, "NULL", 1));
        _columnsBookmarks.put("total_progression", new TableInfo.Column("total_progression", "REAL", true, 0, "0", 1));
        _columnsBookmarks.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
        _columnsBookmarks.put("fragment", new TableInfo.Column("fragment", "TEXT", false, 0, "NULL", 1));
        _columnsBookmarks.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
        _columnsBookmarks.put("extra_locations", new TableInfo.Column("extra_locations", "TEXT", true, 0, "'{}'", 1));
        _columnsBookmarks.put("text", new TableInfo.Column("text", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysBookmarks.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(3);
        _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_updated", false, Arrays.asList("updated")));
        _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_publication_id", false, Arrays.asList("publication_id")));
        _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_publication_id_href", false, Arrays.asList("publication_id", "href")));
        final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
        final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
        if (!_infoBookmarks.equals(_existingBookmarks)) {
          return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.lanredor.android.data.database.bean.Bookmark).\n"
                  + " Expected:\n" + _infoBookmarks + "\n"
                  + " Found:\n" + _existingBookmarks);
        }
        final HashMap<String, TableInfo.Column> _columnsCatalogs = new HashMap<String, TableInfo.Column>(10);
        _columnsCatalogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCatalogs.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsCatalogs.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsCatalogs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCatalogs.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
        _columnsCatalogs.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        // Worked case: description has no DEFAULT clause in CREATE TABLE catalogs, so its expected
        // default is Java null, while source next to it was declared DEFAULT NULL and so expects
        // the text "NULL". Writing "NULL" for description would fail validation on every open.
        _columnsCatalogs.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsCatalogs.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
        _columnsCatalogs.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
        _columnsCatalogs.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, "'write'", 1));
        // catalogs declares no foreign keys, so the expected set is empty and must equal the empty
        // set read from the file.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCatalogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCatalogs = new HashSet<TableInfo.Index>(2);
        _indicesCatalogs.add(new TableInfo.Index("index_catalogs_href", true, Arrays.asList("href")));
        // The unique flag on position must match the CREATE UNIQUE INDEX above.
        _indicesCatalogs.add(new TableInfo.Index("index_catalogs_position", true, Arrays.asList("position")));
        final TableInfo _infoCatalogs = new TableInfo("catalogs", _columnsCatalogs, _foreignKeysCatalogs, _indicesCatalogs);
        final TableInfo _existingCatalogs = TableInfo.read(_db, "catalogs");
        if (!_infoCatalogs.equals(_existingCatalogs)) {
          return new RoomOpenHelper.ValidationResult(false, "catalogs(com.lanredor.android.data.database.bean.Catalog).\n"
                  + " Expected:\n" + _infoCatalogs + "\n"
                  + " Found:\n" + _existingCatalogs);
        }
        // collections, contributors and subjects are checked with identical column lists; only the
        // table name and entity class in the message differ.
        final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(7);
        _columnsCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsCollections.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsCollections.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsCollections.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
        _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsCollections.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
        _columnsCollections.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(2);
        _indicesCollections.add(new TableInfo.Index("index_collections_identifier", true, Arrays.asList("identifier")));
        _indicesCollections.add(new TableInfo.Index("index_collections_name_sort", false, Arrays.asList("name_sort")));
        final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
        final TableInfo _existingCollections = TableInfo.read(_db, "collections");
        if (!_infoCollections.equals(_existingCollections)) {
          // The class names in these messages only label the failure; they play no part in the
          // comparison.
          return new RoomOpenHelper.ValidationResult(false, "collections(com.lanredor.android.data.database.bean.MCollection).\n"
                  + " Expected:\n" + _infoCollections + "\n"
                  + " Found:\n" + _existingCollections);
        }
        final HashMap<String, TableInfo.Column> _columnsContributors = new HashMap<String, TableInfo.Column>(7);
        _columnsContributors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsContributors.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsContributors.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsContributors.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
        _columnsContributors.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsContributors.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
        _columnsContributors.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContributors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContributors = new HashSet<TableInfo.Index>(2);
        _indicesContributors.add(new TableInfo.Index("index_contributors_identifier", true, Arrays.asList("identifier")));
        _indicesContributors.add(new TableInfo.Index("index_contributors_name_sort", false, Arrays.asList("name_sort")));
        final TableInfo _infoContributors = new TableInfo("contributors", _columnsContributors, _foreignKeysContributors, _indicesContributors);
        final TableInfo _existingContributors = TableInfo.read(_db, "contributors");
        if (!_infoContributors.equals(_existingContributors)) {
          return new RoomOpenHelper.ValidationResult(false, "contributors(com.lanredor.android.data.database.bean.MContributor).\n"
                  + " Expected:\n" + _infoContributors + "\n"
                  + " Found:\n" + _existingContributors);
        }
        // publications has eighteen columns; its sample and finished defaults are "0" and extras
        // is "'{}'", each matching the text of the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPublications = new HashMap<String, TableInfo.Column>(18);
        _columnsPublications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPublications.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsPublications.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsPublications.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
        _columnsPublications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsPublications.put("title_sort", new TableInfo.Column("title_sort", "TEXT", true, 0, null, 1));
        _columnsPublications.put("language", new TableInfo.Column("language", "TEXT", false, 0, "NULL", 1));
        _columnsPublications.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
        _columnsPublications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
        _columnsPublications.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, "NULL", 1));
        _columnsPublications.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
        _columnsPublications.put("sample", new TableInfo.Column("sample", "INTEGER", true, 0, "0", 1));
        _columnsPublications.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, "0", 1));
        _columnsPublications.put("expires", new TableInfo.Column("expires", "INTEGER", false, 0, "NULL", 1));
        _columnsPublications.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
        _columnsPublications.put("current_bookmark_id", new TableInfo.Column("current_bookmark_id", "INTEGER", false, 0, "NULL", 1));
        _columnsPublications.put("rating", new TableInfo.Column("rating", "REAL", false, 0, "NULL", 1));
        _columnsPublications.put("extras", new TableInfo.Column("extras", "TEXT", true, 0, "'{}'", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublications = new HashSet<TableInfo.ForeignKey>(1);
        // SET NULL here matches ON DELETE SET NULL on current_bookmark_id, the only foreign key in
        // this schema that does not cascade.
        _foreignKeysPublications.add(new TableInfo.ForeignKey("bookmarks", "SET NULL", "NO ACTION", Arrays.asList("current_bookmark_id"), Arrays.asList("id")));
        // Eleven index entries, one per CREATE INDEX on publications; an index added to the CREATE
        // statements but not listed here (or the reverse) makes validation fail.
        final HashSet<TableInfo.Index> _indicesPublications = new HashSet<TableInfo.Index>(11);
        _indicesPublications.add(new TableInfo.Index("index_publications_updated", false, Arrays.asList("updated")));
        _indicesPublications.add(new TableInfo.Index("index_publications_identifier", true, Arrays.asList("identifier")));
        _indicesPublications.add(new TableInfo.Index("index_publications_href", true, Arrays.asList("href")));
        _indicesPublications.add(new TableInfo.Index("index_publications_title_sort", false, Arrays.asList("title_sort")));
        _indicesPublications.add(new TableInfo.Index("index_publications_type", false, Arrays.asList("type")));
        _indicesPublications.add(new TableInfo.Index("index_publications_sample", false, Arrays.asList("sample")));
        _indicesPublications.add(new TableInfo.Index("index_publications_finished", false, Arrays.asList("finished")));
        _indicesPublications.add(new TableInfo.Index("index_publications_expires", false, Arrays.asList("expires")));
        _indicesPublications.add(new TableInfo.Index("index_publications_progression", false, Arrays.asList("progression")));
        _indicesPublications.add(new TableInfo.Index("index_publications_current_bookmark_id", false, Arrays.asList("current_bookmark_id")));
        // Column order finished then progression must match the CREATE INDEX order.
        _indicesPublications.add(new TableInfo.Index("index_publications_finished_progression", false, Arrays.asList("finished", "progression")));
        final TableInfo _infoPublications = new TableInfo("publications", _columnsPublications, _foreignKeysPublications, _indicesPublications);
        final TableInfo _existingPublications = TableInfo.read(_db, "publications");
        if (!_infoPublications.equals(_existingPublications)) {
          return new RoomOpenHelper.ValidationResult(false, "publications(com.lanredor.android.data.database.bean.MPublication).\n"
                  + " Expected:\n" + _infoPublications + "\n"
                  + " Found:\n" + _existingPublications);
        }
        // Link tables are validated with both foreign keys; each key is compared as a whole, so
        // both actions must match.
        final HashMap<String, TableInfo.Column> _columnsPublicationsCollections = new HashMap<String, TableInfo.Column>(6);
        _columnsPublicationsCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPublicationsCollections.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsPublicationsCollections.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsPublicationsCollections.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
        _columnsPublicationsCollections.put("collection_id", new TableInfo.Column("collection_id", "INTEGER", true, 0, null, 1));
        // position is a nullable REAL here, unlike the INTEGER position columns of catalogs,
        // annotations and bookmarks.
        _columnsPublicationsCollections.put("position", new TableInfo.Column("position", "REAL", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsCollections = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPublicationsCollections.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
        _foreignKeysPublicationsCollections.add(new TableInfo.ForeignKey("collections", "CASCADE", "NO ACTION", Arrays.asList("collection_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPublicationsCollections = new HashSet<TableInfo.Index>(2);
        _indicesPublicationsCollections.add(new TableInfo.Index("index_publications_collections_publication_id", false, Arrays.asList("publication_id")));
        _indicesPublicationsCollections.add(new TableInfo.Index("index_publications_collections_collection_id", false, Arrays.asList("collection_id")));
        final TableInfo _infoPublicationsCollections = new TableInfo("publications_collections", _columnsPublicationsCollections, _foreignKeysPublicationsCollections, _indicesPublicationsCollections);
        final TableInfo _existingPublicationsCollections = TableInfo.read(_db, "publications_collections");
        if (!_infoPublicationsCollections.equals(_existingPublicationsCollections)) {
          return new RoomOpenHelper.ValidationResult(false, "publications_collections(com.lanredor.android.data.database.bean.MPublicationCollection).\n"
                  + " Expected:\n" + _infoPublicationsCollections + "\n"
                  + " Found:\n" + _existingPublicationsCollections);
        }
        final HashMap<String, TableInfo.Column> _columnsPublicationsContributors = new HashMap<String, TableInfo.Column>(6);
        _columnsPublicationsContributors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPublicationsContributors.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsPublicationsContributors.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsPublicationsContributors.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
        _columnsPublicationsContributors.put("contributor_id", new TableInfo.Column("contributor_id", "INTEGER", true, 0, null, 1));
        // role has DEFAULT NULL, so its expected default is the text "NULL".
        _columnsPublicationsContributors.put("role", new TableInfo.Column("role", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsContributors = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPublicationsContributors.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
        _foreignKeysPublicationsContributors.add(new TableInfo.ForeignKey("contributors", "CASCADE", "NO ACTION", Arrays.asList("contributor_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPublicationsContributors = new HashSet<TableInfo.Index>(2);
        _indicesPublicationsContributors.add(new TableInfo.Index("index_publications_contributors_publication_id", false, Arrays.asList("publication_id")));
        _indicesPublicationsContributors.add(new TableInfo.Index("index_publications_contributors_contributor_id", false, Arrays.asList("contributor_id")));
        final TableInfo _infoPublicationsContributors = new TableInfo("publications_contributors", _columnsPublicationsContributors, _foreignKeysPublicationsContributors, _indicesPublicationsContributors);
        final TableInfo _existingPublicationsContributors = TableInfo.read(_db, "publications_contributors");
        if (!_infoPublicationsContributors.equals(_existingPublicationsContributors)) {
          return new RoomOpenHelper.ValidationResult(false, "publications_contributors(com.lanredor.android.data.database.bean.MPublicationContributor).\n"
                  + " Expected:\n" + _infoPublicationsContributors + "\n"
                  + " Found:\n" + _existingPublicationsContributors);
        }
        // publications_subjects has only five columns, with no extra per-link data.
        final HashMap<String, TableInfo.Column> _columnsPublicationsSubjects = new HashMap<String, TableInfo.Column>(5);
        _columnsPublicationsSubjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsPublicationsSubjects.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsPublicationsSubjects.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsPublicationsSubjects.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
        _columnsPublicationsSubjects.put("subject_id", new TableInfo.Column("subject_id", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsSubjects = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysPublicationsSubjects.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
        _foreignKeysPublicationsSubjects.add(new TableInfo.ForeignKey("subjects", "CASCADE", "NO ACTION", Arrays.asList("subject_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPublicationsSubjects = new HashSet<TableInfo.Index>(2);
        _indicesPublicationsSubjects.add(new TableInfo.Index("index_publications_subjects_publication_id", false, Arrays.asList("publication_id")));
        _indicesPublicationsSubjects.add(new TableInfo.Index("index_publications_subjects_subject_id", false, Arrays.asList("subject_id")));
        final TableInfo _infoPublicationsSubjects = new TableInfo("publications_subjects", _columnsPublicationsSubjects, _foreignKeysPublicationsSubjects, _indicesPublicationsSubjects);
        final TableInfo _existingPublicationsSubjects = TableInfo.read(_db, "publications_subjects");
        if (!_infoPublicationsSubjects.equals(_existingPublicationsSubjects)) {
          return new RoomOpenHelper.ValidationResult(false, "publications_subjects(com.lanredor.android.data.database.bean.MPublicationSubject).\n"
                  + " Expected:\n" + _infoPublicationsSubjects + "\n"
                  + " Found:\n" + _existingPublicationsSubjects);
        }
        // subjects is the last table checked, and only after all ten tables before it have
        // matched.
        final HashMap<String, TableInfo.Column> _columnsSubjects = new HashMap<String, TableInfo.Column>(7);
        _columnsSubjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsSubjects.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsSubjects.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsSubjects.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
        _columnsSubjects.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSubjects.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
        _columnsSubjects.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubjects = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubjects = new HashSet<TableInfo.Index>(2);
        _indicesSubjects.add(new TableInfo.Index("index_subjects_identifier", true, Arrays.asList("identifier")));
        _indicesSubjects.add(new TableInfo.Index("index_subjects_name_sort", false, Arrays.asList("name_sort")));
        final TableInfo _infoSubjects = new TableInfo("subjects", _columnsSubjects, _foreignKeysSubjects, _indicesSubjects);
        final TableInfo _existingSubjects = TableInfo.read(_db, "subjects");
        if (!_infoSubjects.equals(_existingSubjects)) {
          return new RoomOpenHelper.ValidationResult(false, "subjects(com.lanredor.android.data.database.bean.MSubject).\n"
                  + " Expected:\n" + _infoSubjects + "\n"
                  + " Found:\n" + _existingSubjects);
        }
        // Reached only when all eleven tables matched; the null message goes with a passing
        // result.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to restore after migrations: onPreMigrate removes no triggers that this schema
      // would need put back.
      @Override
      public void onPostMigrate(final SupportSQLiteDatabase _db) {}
    }, "1e8218215a24c34c05a509448b20596b", "66de7885a3f56d21623f564ddb0d3c82");
    // The helper configuration takes the context and file name from the DatabaseConfiguration,
    // with the RoomOpenHelper as its callback, so creation, upgrade and open all pass through the
    // delegate above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; this method only
    // supplies the configuration and the callback.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Both maps are empty because the schema has no full-text shadow tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The table names listed here are the ones observers can watch. A table created above but left
    // out of this list would change without notifying anyone, so the list must track the CREATE
    // statements.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "annotations","authentications","bookmarks","catalogs","collections","contributors","publications","publications_collections","publications_contributors","publications_subjects","subjects");
  }

  // Deletes the content of every table, then checkpoints and vacuums the database.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries,
    // since the deletes and VACUUM below can take a long time.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // On API 21 and above, foreign-key checks are deferred to commit time; below that, enforcement
    // is switched off entirely for the duration of the deletes.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // Runs after beginTransaction because SQLite resets defer_foreign_keys at the end of each
        // transaction. With checks deferred, the deletes below need no parent-after-child order;
        // only the final state is checked, and by then every table is empty.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Deferral postpones checks but not actions, so cascades and the SET NULL on
      // current_bookmark_id still fire as rows go; since every table is emptied, the end result is
      // the same.
      _db.execSQL("DELETE FROM `annotations`");
      _db.execSQL("DELETE FROM `authentications`");
      _db.execSQL("DELETE FROM `bookmarks`");
      _db.execSQL("DELETE FROM `catalogs`");
      _db.execSQL("DELETE FROM `collections`");
      _db.execSQL("DELETE FROM `contributors`");
      _db.execSQL("DELETE FROM `publications`");
      _db.execSQL("DELETE FROM `publications_collections`");
      _db.execSQL("DELETE FROM `publications_contributors`");
      _db.execSQL("DELETE FROM `publications_subjects`");
      _db.execSQL("DELETE FROM `subjects`");
      // Marks the transaction for commit. If any DELETE throws, this line is skipped and
      // endTransaction in the finally block rolls everything back.
      super.setTransactionSuccessful();
    } finally {
      // Runs on success and on failure alike, closing the transaction this method opened.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A FULL checkpoint copies write-ahead log contents into the main file. The result cursor is
      // closed right away because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one. When it runs, it rebuilds the file and frees the pages left by the deletes.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked locking: a non-null field is returned without locking. Otherwise the lock on
   * this database is taken and the field checked again, so two threads racing on the first call
   * still build only one instance, which is then kept for the life of this database object.
   */
  @Override
  public AnnotationDao annotationDao() {
    if (annotationDao != null) {
      return annotationDao;
    } else {
      synchronized(this) {
        if(annotationDao == null) {
          // The DAO is given this database, so its queries run through this object's open helper
          // and transactions.
          annotationDao = new AnnotationDaoImpl(this);
        }
        return annotationDao;
      }
    }
  }

  /**
   * Same lazy, single-instance pattern as annotationDao().
   */
  @Override
  public AuthenticationDao authenticationDao() {
    if (authenticationDao != null) {
      return authenticationDao;
    } else {
      synchronized(this) {
        if(authenticationDao == null) {
          authenticationDao = new AuthenticationDaoImpl(this);
        }
        return authenticationDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (bookmarkDao != null) {
      return bookmarkDao;
    } else {
      synchronized(this) {
        if(bookmarkDao == null) {
          bookmarkDao = new BookmarkDaoImpl(this);
        }
        return bookmarkDao;
      }
    }
  }

  @Override
  public CatalogDao catalogDao() {
    if (catalogDao != null) {
      return catalogDao;
    } else {
      synchronized(this) {
        if(catalogDao == null) {
          catalogDao = new CatalogDaoImpl(this);
        }
        return catalogDao;
      }
    }
  }

  @Override
  public CollectionDao collectionDao() {
    if (collectionDao != null) {
      return collectionDao;
    } else {
      synchronized(this) {
        if(collectionDao == null) {
          collectionDao = new CollectionDaoImpl(this);
        }
        return collectionDao;
      }
    }
  }

  @Override
  public ContributorDao contributorDao() {
    if (contributorDao != null) {
      return contributorDao;
    } else {
      synchronized(this) {
        if(contributorDao == null) {
          contributorDao = new ContributorDaoImpl(this);
        }
        return contributorDao;
      }
    }
  }

  @Override
  public PublicationCollectionDao publicationCollectionDao() {
    if (publicationCollectionDao != null) {
      return publicationCollectionDao;
    } else {
      synchronized(this) {
        if(publicationCollectionDao == null) {
          publicationCollectionDao = new PublicationCollectionDaoImpl(this);
        }
        return publicationCollectionDao;
      }
    }
  }

  @Override
  public PublicationContributorDao publicationContributorDao() {
    if (publicationContributorDao != null) {
      return publicationContributorDao;
    } else {
      synchronized(this) {
        if(publicationContributorDao == null) {
          publicationContributorDao = new PublicationContributorDaoImpl(this);
        }
        return publicationContributorDao;
      }
    }
  }

  @Override
  public PublicationDao publicationDao() {
    if (publicationDao != null) {
      return publicationDao;
    } else {
      synchronized(this) {
        if(publicationDao == null) {
          // The only accessor that builds a RoomPublicationDao; it is constructed with this
          // database like the others.
          publicationDao = new RoomPublicationDao(this);
        }
        return publicationDao;
      }
    }
  }

  @Override
  public PublicationSubjectDao publicationSubjectDao() {
    if (publicationSubjectDao != null) {
      return publicationSubjectDao;
    } else {
      synchronized(this) {
        if(publicationSubjectDao == null) {
          publicationSubjectDao = new PublicationSubjectDaoImpl(this);
        }
        return publicationSubjectDao;
      }
    }
  }

  @Override
  public SubjectDao subjectDao() {
    if (subjectDao != null) {
      return subjectDao;
    } else {
      synchronized(this) {
        if(subjectDao == null) {
          // All accessors lock the same monitor, this database, so first calls to different DAOs
          // on separate threads wait on one another briefly; after that, the unlocked fast path
          // applies.
          subjectDao = new SubjectDaoImpl(this);
        }
        return subjectDao;
      }
    }
  }
}

/*
 * Implements AppDatabase for Room. createOpenHelper supplies a delegate that Room's open helper
 * calls to create, drop and check the five tables and to record the identity hash.
 * createInvalidationTracker names the same five tables for change tracking. clearAllTables empties
 * them in one transaction. Each DAO getter builds its DAO on first use and returns that same
 * object afterwards. The table names, column definitions and hash strings in the CREATE
 * statements, the validation maps and the RoomOpenHelper arguments all describe one schema, so a
 * change to any of them has to be made in all of them.
 */
package com.example.project2.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.example.project2.room.dao.FavoritePictureDao;
import com.example.project2.room.dao.FavoritePictureDao_Impl;
import com.example.project2.room.dao.JokeDao;
import com.example.project2.room.dao.JokeDao_Impl;
import com.example.project2.room.dao.MyBusinessCardDao;
import com.example.project2.room.dao.MyBusinessCardDao_Impl;
import com.example.project2.room.dao.QrCodeSayDao;
import com.example.project2.room.dao.QrCodeSayDao_Impl;
import com.example.project2.room.dao.ScanDao;
import com.example.project2.room.dao.ScanDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each DAO field is written once under the instance lock and read without it in its getter.
  // volatile makes the published DAO visible to other threads.
  private volatile FavoritePictureDao _favoritePictureDao;

  private volatile JokeDao _jokeDao;

  private volatile MyBusinessCardDao _myBusinessCardDao;

  private volatile QrCodeSayDao _qrCodeSayDao;

  private volatile ScanDao _scanDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries schema version 1, matching the @Database version. On first creation
    // RoomOpenHelper runs createAllTables and then onCreate. On open it compares the hash stored
    // in room_master_table with the identity hash and the legacy hash passed after this delegate.
    // When that table is missing, it checks the schema with onValidateSchema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // All columns here besides mId are nullable, so the validation below marks them notNull
        // false. mId is the AUTOINCREMENT key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FavoritePictureEntity` (`mId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER, `img_url` TEXT, `cloudId` INTEGER, `view_numbs` INTEGER, `tap_liked_numbs` INTEGER, `img_type` INTEGER, `isFavorite` INTEGER)");
        // id is the primary key without AUTOINCREMENT, so inserts supply it. visit_number and
        // love_number are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `JokeEntity` (`id` INTEGER NOT NULL, `title` TEXT, `detail` TEXT, `visit_number` INTEGER NOT NULL, `love_number` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MyBusinessCardEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `imgPath` TEXT, `content` TEXT, `time` TEXT)");
        // Same column names as FavoritePictureEntity, but here every column is NOT NULL and id is
        // a plain primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QrCodeSayEntity` (`id` INTEGER NOT NULL, `img_url` TEXT, `cloudId` INTEGER NOT NULL, `view_numbs` INTEGER NOT NULL, `tap_liked_numbs` INTEGER NOT NULL, `img_type` INTEGER NOT NULL, `isFavorite` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScanEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `content` TEXT, `time` TEXT, `scanTimeStamp` TEXT)");
        // room_master_table holds the identity hash that RoomOpenHelper reads back on each open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here has to be the same string as the identity hash argument to
        // RoomOpenHelper below. If the two differ, Room refuses to open the database.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '29721350bbca435cb42decd02ad83e53')");
      }

      // Room calls this when it rebuilds the schema destructively. Only the five entity tables are
      // dropped. The builder's callbacks are then told through onDestructiveMigration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `FavoritePictureEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `JokeEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `MyBusinessCardEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `QrCodeSayEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `ScanEntity`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new database and passes the event to any callbacks
      // registered on the builder.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // mDatabase is set before the invalidation tracker is initialised, because the tracker is
      // set up on this open database. Callbacks run last.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Before a migration, this drops Room's FTS content-sync triggers.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table, an expected TableInfo is built (column name, type, notNull, primary key
      // position with 1 for the key and 0 otherwise, no default). It is compared with the table
      // read from the file. The first mismatch returns false with Expected and Found text.
      // Example: a ScanEntity without scanTimeStamp reads as three columns, equality fails, and
      // the message names ScanEntity.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map's capacity equals the column count of the table, 8 here.
        final HashMap<String, TableInfo.Column> _columnsFavoritePictureEntity = new HashMap<String, TableInfo.Column>(8);
        _columnsFavoritePictureEntity.put("mId", new TableInfo.Column("mId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("id", new TableInfo.Column("id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("cloudId", new TableInfo.Column("cloudId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("view_numbs", new TableInfo.Column("view_numbs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("tap_liked_numbs", new TableInfo.Column("tap_liked_numbs", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("img_type", new TableInfo.Column("img_type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFavoritePictureEntity.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoritePictureEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoritePictureEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoritePictureEntity = new TableInfo("FavoritePictureEntity", _columnsFavoritePictureEntity, _foreignKeysFavoritePictureEntity, _indicesFavoritePictureEntity);
        // TableInfo.read describes the table as it exists in the file. equals compares that
        // description with the expected one built above.
        final TableInfo _existingFavoritePictureEntity = TableInfo.read(_db, "FavoritePictureEntity");
        if (! _infoFavoritePictureEntity.equals(_existingFavoritePictureEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "FavoritePictureEntity(com.example.project2.room.entity.FavoritePictureEntity).\n"
                  + " Expected:\n" + _infoFavoritePictureEntity + "\n"
                  + " Found:\n" + _existingFavoritePictureEntity);
        }

        final HashMap<String, TableInfo.Column> _columnsJokeEntity = new HashMap<String, TableInfo.Column>(5);
        _columnsJokeEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJokeEntity.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJokeEntity.put("detail", new TableInfo.Column("detail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJokeEntity.put("visit_number", new TableInfo.Column("visit_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsJokeEntity.put("love_number", new TableInfo.Column("love_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysJokeEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesJokeEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoJokeEntity = new TableInfo("JokeEntity", _columnsJokeEntity, _foreignKeysJokeEntity, _indicesJokeEntity);
        final TableInfo _existingJokeEntity = TableInfo.read(_db, "JokeEntity");
        if (! _infoJokeEntity.equals(_existingJokeEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "JokeEntity(com.example.project2.room.entity.JokeEntity).\n"
                  + " Expected:\n" + _infoJokeEntity + "\n"
                  + " Found:\n" + _existingJokeEntity);
        }

        final HashMap<String, TableInfo.Column> _columnsMyBusinessCardEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsMyBusinessCardEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyBusinessCardEntity.put("imgPath", new TableInfo.Column("imgPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyBusinessCardEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMyBusinessCardEntity.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMyBusinessCardEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMyBusinessCardEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMyBusinessCardEntity = new TableInfo("MyBusinessCardEntity", _columnsMyBusinessCardEntity, _foreignKeysMyBusinessCardEntity, _indicesMyBusinessCardEntity);
        final TableInfo _existingMyBusinessCardEntity = TableInfo.read(_db, "MyBusinessCardEntity");
        if (! _infoMyBusinessCardEntity.equals(_existingMyBusinessCardEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "MyBusinessCardEntity(com.example.project2.room.entity.MyBusinessCardEntity).\n"
                  + " Expected:\n" + _infoMyBusinessCardEntity + "\n"
                  + " Found:\n" + _existingMyBusinessCardEntity);
        }

        final HashMap<String, TableInfo.Column> _columnsQrCodeSayEntity = new HashMap<String, TableInfo.Column>(7);
        _columnsQrCodeSayEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrCodeSayEntity.put("img_url", new TableInfo.Column("img_url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // notNull is true for these columns, matching the NOT NULL in the CREATE statement.
        // FavoritePictureEntity's copies are false.
        _columnsQrCodeSayEntity.put("cloudId", new TableInfo.Column("cloudId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrCodeSayEntity.put("view_numbs", new TableInfo.Column("view_numbs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrCodeSayEntity.put("tap_liked_numbs", new TableInfo.Column("tap_liked_numbs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrCodeSayEntity.put("img_type", new TableInfo.Column("img_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQrCodeSayEntity.put("isFavorite", new TableInfo.Column("isFavorite", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQrCodeSayEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQrCodeSayEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQrCodeSayEntity = new TableInfo("QrCodeSayEntity", _columnsQrCodeSayEntity, _foreignKeysQrCodeSayEntity, _indicesQrCodeSayEntity);
        final TableInfo _existingQrCodeSayEntity = TableInfo.read(_db, "QrCodeSayEntity");
        if (! _infoQrCodeSayEntity.equals(_existingQrCodeSayEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "QrCodeSayEntity(com.example.project2.room.entity.QrCodeSayEntity).\n"
                  + " Expected:\n" + _infoQrCodeSayEntity + "\n"
                  + " Found:\n" + _existingQrCodeSayEntity);
        }

        final HashMap<String, TableInfo.Column> _columnsScanEntity = new HashMap<String, TableInfo.Column>(4);
        _columnsScanEntity.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanEntity.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanEntity.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScanEntity.put("scanTimeStamp", new TableInfo.Column("scanTimeStamp", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScanEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScanEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScanEntity = new TableInfo("ScanEntity", _columnsScanEntity, _foreignKeysScanEntity, _indicesScanEntity);
        final TableInfo _existingScanEntity = TableInfo.read(_db, "ScanEntity");
        if (! _infoScanEntity.equals(_existingScanEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "ScanEntity(com.example.project2.room.entity.ScanEntity).\n"
                  + " Expected:\n" + _infoScanEntity + "\n"
                  + " Found:\n" + _existingScanEntity);
        }
        // Reached only when all five tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "29721350bbca435cb42decd02ad83e53", "a990f66b693771a15025d6fabfca7a07");
    // The helper configuration uses the database name and the callback built above. The factory
    // taken from Room's configuration then creates the actual open helper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables and no views, so only the five listed tables are tracked for changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FavoritePictureEntity","JokeEntity","MyBusinessCardEntity","QrCodeSayEntity","ScanEntity");
  }

  @Override
  public void clearAllTables() {
    // Deleting all rows is a write, so the check against the main thread comes before the database
    // is opened.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FavoritePictureEntity`");
      _db.execSQL("DELETE FROM `JokeEntity`");
      _db.execSQL("DELETE FROM `MyBusinessCardEntity`");
      _db.execSQL("DELETE FROM `QrCodeSayEntity`");
      _db.execSQL("DELETE FROM `ScanEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a FULL WAL checkpoint writes the deletions back into the main
      // database file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot run VACUUM inside a transaction, so it is skipped while an outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No DAO here uses a type converter.
    return new HashMap<Class<?>, List<Class<?>>>();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Empty set: no AutoMigrationSpec is needed, because there are no automatic migrations.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // No automatic migrations at schema version 1.
    return Arrays.asList();
  }

  // Double-checked lazy creation. The volatile read skips the lock once the DAO exists. The second
  // null check inside the lock makes racing first callers share one instance.
  @Override
  public FavoritePictureDao favoritePictureDao() {
    if (_favoritePictureDao != null) {
      return _favoritePictureDao;
    } else {
      synchronized(this) {
        if(_favoritePictureDao == null) {
          _favoritePictureDao = new FavoritePictureDao_Impl(this);
        }
        return _favoritePictureDao;
      }
    }
  }

  @Override
  public JokeDao jokeDao() {
    // Same lazy single-instance pattern as favoritePictureDao, for JokeDao_Impl.
    if (_jokeDao != null) {
      return _jokeDao;
    } else {
      synchronized(this) {
        if(_jokeDao == null) {
          _jokeDao = new JokeDao_Impl(this);
        }
        return _jokeDao;
      }
    }
  }

  @Override
  public MyBusinessCardDao myBusinessCardDao() {
    // Same lazy single-instance pattern, for MyBusinessCardDao_Impl.
    if (_myBusinessCardDao != null) {
      return _myBusinessCardDao;
    } else {
      synchronized(this) {
        if(_myBusinessCardDao == null) {
          _myBusinessCardDao = new MyBusinessCardDao_Impl(this);
        }
        return _myBusinessCardDao;
      }
    }
  }

  @Override
  public QrCodeSayDao qrCodeSayDao() {
    // Same lazy single-instance pattern, for QrCodeSayDao_Impl.
    if (_qrCodeSayDao != null) {
      return _qrCodeSayDao;
    } else {
      synchronized(this) {
        if(_qrCodeSayDao == null) {
          _qrCodeSayDao = new QrCodeSayDao_Impl(this);
        }
        return _qrCodeSayDao;
      }
    }
  }

  @Override
  public ScanDao scanDao() {
    // Same lazy single-instance pattern, for ScanDao_Impl. CaptureActivity reaches the scan table
    // through this getter.
    if (_scanDao != null) {
      return _scanDao;
    } else {
      synchronized(this) {
        if(_scanDao == null) {
          _scanDao = new ScanDao_Impl(this);
        }
        return _scanDao;
      }
    }
  }
}

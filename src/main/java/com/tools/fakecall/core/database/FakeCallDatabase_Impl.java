/*
 * Gives Room a concrete database of two tables, FakeCall and DeviceTheme, and hands out one shared
 * instance of each DAO. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory. The delegate creates tables on first open, checks the on-disk schema
 * against the expected column lists, and on open stores the database handle and starts the
 * invalidation tracker before calling user callbacks. The two DAO accessors build their
 * implementation lazily with double-checked locking on this object. clearAllTables must run off
 * the main thread; it empties both tables and then compacts the file.
 */
package com.tools.fakecall.core.database;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import dao.DeviceThemeDao;
import dao.FakeCallDao;

public final class FakeCallDatabase_Impl extends FakeCallDatabase {
    /**
     * Stays null until deviceThemeDao() first runs; volatile so a thread reading it outside the
     * lock sees a fully built instance.
     */
    public volatile DeviceThemeDao _deviceThemeDao;

    /**
     * Lazily set by fakeCallDao() under the same locking scheme as _deviceThemeDao.
     */
    public volatile FakeCallDao _fakeCallDao;

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // Both maps are empty because neither table has shadow tables and no views are declared,
        // so change tracking covers just the two named tables.
        final HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        // Observers registered with this tracker can only watch FakeCall and DeviceTheme; a new
        // table must be added to this list or its changes go unnoticed.
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "FakeCall","DeviceTheme");
    }

    @Override
    public void clearAllTables() {
        // Deleting every row can block, so a call from the main thread is rejected before any work
        // starts.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so if the second fails the first is rolled back
            // and neither table is half-emptied.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `FakeCall`");
            _db.execSQL("DELETE FROM `DeviceTheme`");
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction opened above is always closed
            // before the cleanup steps.
            super.endTransaction();
            // A full checkpoint moves write-ahead-log pages into the main file so the VACUUM below
            // can shrink it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction; if the caller was already inside an
            // outer transaction, endTransaction did not finish it and compaction is skipped.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration database) {
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(database, new RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // FakeCall rows get their id from AUTOINCREMENT; every other column is NOT NULL
                // with no default, so inserts must supply all fourteen remaining values.
                db.execSQL("CREATE TABLE IF NOT EXISTS `FakeCall` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `photoUri` TEXT NOT NULL, `audioUri` TEXT NOT NULL, `contactName` TEXT NOT NULL, `contactNumber` TEXT NOT NULL, `contactType` TEXT NOT NULL, `contactLabel` TEXT NOT NULL, `useProximitySensor` INTEGER NOT NULL, `goHomeAfterEndedCall` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, `timeScheduleInMilis` INTEGER NOT NULL, `jobScheduleId` INTEGER NOT NULL, `deviceThemeId` TEXT NOT NULL, `finishedAt` INTEGER NOT NULL, `errorReported` INTEGER NOT NULL)");
                // DeviceTheme is keyed by a TEXT id, so callers choose the key rather than SQLite
                // assigning one.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceTheme` (`id` TEXT NOT NULL, `screenShotRes` INTEGER NOT NULL, `title` TEXT NOT NULL, `manufacturer` TEXT NOT NULL, `styleId` TEXT NOT NULL, `startColor` INTEGER NOT NULL, `endColor` INTEGER NOT NULL, `backgroundPhotoUri` TEXT NOT NULL, `backgroundOverlayColor` INTEGER NOT NULL, `twoSIMsMode` INTEGER NOT NULL, `nightMode` INTEGER NOT NULL, `isCreatedByUser` INTEGER NOT NULL, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Room keeps a single bookkeeping row (id 42) in this table holding the schema
                // identity it checks on later opens.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '49689e76aa02d56856d7c90367295c80')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `FakeCall`");
                db.execSQL("DROP TABLE IF EXISTS `DeviceTheme`");
                // Runs after both drops, so callbacks are visited only once the tables are already
                // gone.
                if (FakeCallDatabase_Impl.this.mCallbacks != null) {
                    // Registered callbacks are only checked for null here
                    for (int i = 0, size = FakeCallDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        Objects.requireNonNull(FakeCallDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (FakeCallDatabase_Impl.this.mCallbacks != null) {
                    // Registered callbacks are only checked for null here
                    for (int i = 0, size = FakeCallDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        Objects.requireNonNull(FakeCallDatabase_Impl.this.mCallbacks.get(i));
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The handle is stored before the tracker is initialized, and both happen before
                // user callbacks, so a callback's onOpen sees a ready tracker.
                FakeCallDatabase_Impl.this.mDatabase = db;
                FakeCallDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (FakeCallDatabase_Impl.this.mCallbacks != null) {
                    for (int i = 0, size = FakeCallDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
                        FakeCallDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Runs before any migration so triggers tied to the old schema cannot fire during
                // it.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Capacity 15 matches the fifteen columns put below; each entry reads as name, SQL
                // type, not-null flag, primary-key position (1 only for id), no default.
                final HashMap<String, TableInfo.Column> _columnsFakeCall = new HashMap<String, TableInfo.Column>(15);
                _columnsFakeCall.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("photoUri", new TableInfo.Column("photoUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("audioUri", new TableInfo.Column("audioUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("contactName", new TableInfo.Column("contactName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("contactNumber", new TableInfo.Column("contactNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("contactType", new TableInfo.Column("contactType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("contactLabel", new TableInfo.Column("contactLabel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("useProximitySensor", new TableInfo.Column("useProximitySensor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("goHomeAfterEndedCall", new TableInfo.Column("goHomeAfterEndedCall", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("timeScheduleInMilis", new TableInfo.Column("timeScheduleInMilis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("jobScheduleId", new TableInfo.Column("jobScheduleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("deviceThemeId", new TableInfo.Column("deviceThemeId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("finishedAt", new TableInfo.Column("finishedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsFakeCall.put("errorReported", new TableInfo.Column("errorReported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFakeCall = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFakeCall = new HashSet<TableInfo.Index>(0);
                // The expected description has no foreign keys or indices, so adding either to
                // createAllTables also needs a matching change here.
                final TableInfo _infoFakeCall = new TableInfo("FakeCall", _columnsFakeCall, _foreignKeysFakeCall, _indicesFakeCall);
                // Reads the actual layout from the open database; any difference in column name,
                // type, nullability or key position makes the comparison fail.
                final TableInfo _existingFakeCall = TableInfo.read(db, "FakeCall");
                // FakeCall is checked first and returns on mismatch, so a broken DeviceTheme table
                // is only reported after FakeCall matches.
                if (!_infoFakeCall.equals(_existingFakeCall)) {
                    return new RoomOpenHelper.ValidationResult(false, "FakeCall(com.tools.fakecall.core.database.FakeCall).\n"
                            + " Expected:\n" + _infoFakeCall + "\n"
                            + " Found:\n" + _existingFakeCall);
                }
                // Capacity 13 matches the thirteen DeviceTheme columns; here the TEXT id holds
                // primary-key position 1.
                final HashMap<String, TableInfo.Column> _columnsDeviceTheme = new HashMap<String, TableInfo.Column>(13);
                _columnsDeviceTheme.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("screenShotRes", new TableInfo.Column("screenShotRes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("manufacturer", new TableInfo.Column("manufacturer", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("styleId", new TableInfo.Column("styleId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("startColor", new TableInfo.Column("startColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("endColor", new TableInfo.Column("endColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("backgroundPhotoUri", new TableInfo.Column("backgroundPhotoUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("backgroundOverlayColor", new TableInfo.Column("backgroundOverlayColor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("twoSIMsMode", new TableInfo.Column("twoSIMsMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("nightMode", new TableInfo.Column("nightMode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("isCreatedByUser", new TableInfo.Column("isCreatedByUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsDeviceTheme.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceTheme = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesDeviceTheme = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoDeviceTheme = new TableInfo("DeviceTheme", _columnsDeviceTheme, _foreignKeysDeviceTheme, _indicesDeviceTheme);
                final TableInfo _existingDeviceTheme = TableInfo.read(db, "DeviceTheme");
                // On mismatch the message carries both the expected and the found layout, which
                // RoomOpenHelper uses to report the failed open.
                if (!_infoDeviceTheme.equals(_existingDeviceTheme)) {
                    return new RoomOpenHelper.ValidationResult(false, "DeviceTheme(com.tools.fakecall.core.database.DeviceTheme).\n"
                            + " Expected:\n" + _infoDeviceTheme + "\n"
                            + " Found:\n" + _existingDeviceTheme);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            // Left empty; nothing has to be rebuilt after migrations.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }
        }, "49689e76aa02d56856d7c90367295c80", "11b02ea2caa0f0709903ee15ba7264df");
        final Context context = database.context;
        final String name = database.name;
        // The context is checked before the helper is built, so a bad configuration fails here
        // with a clear message rather than inside the factory.
        if (context == null) {
            throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
        }
        // The callback built above is the only place the table and validation logic enters the
        // SQLite helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = new SupportSQLiteOpenHelper.Configuration(context, name, _openCallback, false, false);
        // The factory from the configuration decides the concrete helper, so this class never
        // depends on one SQLite implementation.
        final SupportSQLiteOpenHelper _helper = database.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No automatic migrations exist, so version changes depend on migrations supplied in the
        // configuration.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // Empty because getAutoMigrations needs no specs.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Each DAO maps to an empty list, meaning neither needs a type converter to be supplied.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(DeviceThemeDao.class, Collections.emptyList());
        _typeConvertersMap.put(FakeCallDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public FakeCallDao fakeCallDao() {
        // The fast path skips locking once the DAO exists; the volatile read makes this check
        // sound.
        if (_fakeCallDao != null) {
            return _fakeCallDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so two threads racing past the first check create
                // only one FakeCallDao_Impl.
                if(_fakeCallDao == null) {
                    _fakeCallDao = new FakeCallDao_Impl(this);
                }
                return _fakeCallDao;
            }
        }
    }

    @Override
    public DeviceThemeDao deviceThemeDao() {
        // Same double-checked pattern as fakeCallDao(); both lock on this object, so creating one
        // DAO briefly blocks creation of the other.
        if (_deviceThemeDao != null) {
            return _deviceThemeDao;
        } else {
            synchronized(this) {
                if(_deviceThemeDao == null) {
                    _deviceThemeDao = new DeviceThemeDao_Impl(this);
                }
                return _deviceThemeDao;
            }
        }
    }
}

/*
 * Room data access for saved call screen themes: it stores, updates, deletes and reads DeviceTheme
 * rows. Three prepared adapters, built once in the constructor, own the insert, delete and update
 * SQL. The insert and update adapters share bindDeviceTheme, so both fill the thirteen columns the
 * same way. Each write runs in its own transaction. Reads build themes through a static row
 * converter, which also rebuilds each theme from its built-in base and is shared with the call
 * DAO.
 */
package com.tools.fakecall.core.database;

import android.app.Activity;
import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import common.DeviceThemes;
import dao.DeviceThemeDao;
import model.DeviceTheme;

public final class DeviceThemeDao_Impl implements DeviceThemeDao {
    /**
     * Passed to each adapter too, so all statements run on the same database.
     */
    private final RoomDatabase __db;

    /**
     * Insert SQL; an existing row with the same id is replaced rather than kept.
     */
    private final EntityInsertionAdapter<DeviceTheme> __insertionAdapterOfDeviceTheme;

    private final EntityDeletionOrUpdateAdapter<DeviceTheme> __deletionAdapterOfDeviceTheme;

    /**
     * Update SQL that finds the row by id; with no such row, nothing changes.
     */
    private final EntityDeletionOrUpdateAdapter<DeviceTheme> __updateAdapterOfDeviceTheme;

    public DeviceThemeDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeviceTheme = new EntityInsertionAdapter<DeviceTheme>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `DeviceTheme` (`id`,`screenShotRes`,`title`,`manufacturer`,`styleId`,`startColor`,`endColor`,`backgroundPhotoUri`,`backgroundOverlayColor`,`twoSIMsMode`,`nightMode`,`isCreatedByUser`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceTheme entity) {
                bindDeviceTheme(statement, entity);
            }
        };
        this.__deletionAdapterOfDeviceTheme = new EntityDeletionOrUpdateAdapter<DeviceTheme>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `DeviceTheme` WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceTheme entity) {
                statement.bindString(1, entity.getId());
            }
        };
        this.__updateAdapterOfDeviceTheme = new EntityDeletionOrUpdateAdapter<DeviceTheme>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // The fourteenth placeholder is the WHERE id, and OR ABORT undoes this statement
                // if it breaks a constraint.
                return "UPDATE OR ABORT `DeviceTheme` SET `id` = ?,`screenShotRes` = ?,`title` = ?,`manufacturer` = ?,`styleId` = ?,`startColor` = ?,`endColor` = ?,`backgroundPhotoUri` = ?,`backgroundOverlayColor` = ?,`twoSIMsMode` = ?,`nightMode` = ?,`isCreatedByUser` = ?,`createdAt` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceTheme entity) {
                bindDeviceTheme(statement, entity);
                // Binds the same id again for WHERE, after the thirteen SET values.
                statement.bindString(14, entity.getId());
            }
        };
    }

    /**
     * Positions follow the column order of the INSERT and the first thirteen of the UPDATE. name
     * fills title, category fills manufacturer and isCustom fills isCreatedByUser. Each boolean is
     * stored as 1 or 0, so nightMode true becomes 1.
     */
    private static void bindDeviceTheme(@NonNull final SupportSQLiteStatement statement, @NonNull final DeviceTheme entity) {
        statement.bindString(1, entity.getId());
        statement.bindLong(2, entity.getScreenShotRes());
        statement.bindString(3, entity.getName());
        statement.bindString(4, entity.getCategory());
        statement.bindString(5, entity.getStyleId());
        statement.bindLong(6, entity.getStartColor());
        statement.bindLong(7, entity.getEndColor());
        statement.bindString(8, entity.getBackgroundPhotoUri());
        statement.bindLong(9, entity.getBackgroundOverlayColor());
        statement.bindLong(10, entity.getTwoSIMsMode() ? 1 : 0);
        statement.bindLong(11, entity.getNightMode() ? 1 : 0);
        statement.bindLong(12, entity.isCustom() ? 1 : 0);
        statement.bindLong(13, entity.getCreatedAt());
    }

    @Override
    public void insert(final DeviceTheme theme) {
        // Room's check that this blocking call is not made from inside a coroutine transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceTheme.insert(theme);
            // The insert commits only if this line is reached; an exception skips it and
            // endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final DeviceTheme theme) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the UPDATE for this theme's id; zero matching rows is not an error.
            __updateAdapterOfDeviceTheme.handle(theme);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final DeviceTheme theme) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes by id alone; the other fields of the passed theme are ignored.
            __deletionAdapterOfDeviceTheme.handle(theme);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<DeviceTheme> getAll() {
        // Newest first by createdAt; an empty table gives an empty list.
        final String _sql = "SELECT * FROM DeviceTheme ORDER BY createdAt DESC";
        // A pooled query with no arguments; the release in finally hands it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // No cursor copy and no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Sized to the row count, so the list does not grow while filling.
            final List<DeviceTheme> _result = new ArrayList<DeviceTheme>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(__entityCursorConverter_DeviceTheme(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    @Nullable
    public DeviceTheme findById(final String id) {
        final String _sql = "SELECT * FROM DeviceTheme WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // No matching row gives null; otherwise only the first row is read.
            return _cursor.moveToFirst() ? __entityCursorConverter_DeviceTheme(_cursor) : null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /** A row's theme opens the call screen of the built-in theme named by its styleId. */
    @NonNull
    static DeviceTheme __entityCursorConverter_DeviceTheme(@NonNull final Cursor cursor) {
        // styleId picks the built-in theme. An unmatched key falls back to DeviceThemes' default,
        // so the row still gets that default's screen to open.
        final String _styleId = cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "styleId"));
        DeviceTheme _base = DeviceThemes.INSTANCE.findByKey(_styleId);
        if (_base == null) {
            _base = DeviceThemes.INSTANCE.getDefault();
        }
        final Class<? extends Activity> _activityClass = _base.getActivityClass();
        // Columns are looked up by name, so a missing one throws. Integers stored as 1 or 0 come
        // back as booleans through != 0, and the fourth argument is always false.
        return new DeviceTheme(
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "id")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "title")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "manufacturer")),
                false,
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isCreatedByUser")) != 0,
                _activityClass,
                _styleId,
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "screenShotRes")),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "startColor")),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "endColor")),
                cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "backgroundPhotoUri")),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "backgroundOverlayColor")),
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "twoSIMsMode")) != 0,
                cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "nightMode")) != 0,
                cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt")));
    }
}

/*
 * Room data access for scheduled calls: it writes CallInfo rows into the FakeCall table, deletes
 * one or all, looks one up together with its theme, and pages through them for a list. The
 * insertion adapter turns a call's scheduled time and delay into the two stored timestamps, and
 * the row converter turns them back. findById reads the call and then its theme inside one
 * transaction. It takes the theme from the DeviceTheme table first and from the built-in themes
 * otherwise. The paging source invalidates itself when the FakeCall table changes.
 */
package com.tools.fakecall.core.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import common.DeviceThemes;
import dao.FakeCallDao;
import dao.FakeCallWithTheme;
import model.CallInfo;
import model.DeviceTheme;

/**
 * CallInfo onto the FakeCall table: audioUri = voiceUri, contactName = name, contactNumber = number,
 * contactType and contactLabel = numberPrefix, deviceThemeId = themeKey, createdAt = scheduledAt,
 * timeScheduleInMilis = scheduledAt + delayMillis, jobScheduleId = jobScheduleId. The columns CallInfo has no field for are 0.
 */
public final class FakeCallDao_Impl implements FakeCallDao {
    /**
     * Shared by every adapter and statement below for connections and transactions.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<CallInfo> __insertionAdapterOfCallInfo;

    private final EntityDeletionOrUpdateAdapter<CallInfo> __deletionAdapterOfCallInfo;

    /**
     * Prepared once and reused by each deleteAll call.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public FakeCallDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCallInfo = new EntityInsertionAdapter<CallInfo>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                // nullif binds an id of 0 as NULL, so a new call takes its id from the table. OR
                // REPLACE makes a nonzero id overwrite that row.
                return "INSERT OR REPLACE INTO `FakeCall` (`id`,`photoUri`,`audioUri`,`contactName`,`contactNumber`,`contactType`,`contactLabel`,`useProximitySensor`,`goHomeAfterEndedCall`,`createdAt`,`timeScheduleInMilis`,`jobScheduleId`,`deviceThemeId`,`finishedAt`,`errorReported`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CallInfo entity) {
                statement.bindLong(1, entity.getId());
                statement.bindString(2, entity.getPhotoUri());
                statement.bindString(3, entity.getVoiceUri());
                statement.bindString(4, entity.getName());
                statement.bindString(5, entity.getNumber());
                statement.bindString(6, entity.getNumberPrefix());
                statement.bindString(7, entity.getNumberPrefix());
                // useProximitySensor and goHomeAfterEndedCall are always stored as 0.
                statement.bindLong(8, 0);
                statement.bindLong(9, 0);
                statement.bindLong(10, entity.getScheduledAt());
                // The absolute time the call is due; for example, scheduledAt 1000 and delayMillis
                // 5000 store 6000.
                statement.bindLong(11, entity.getScheduledAt() + entity.getDelayMillis());
                statement.bindLong(12, entity.getJobScheduleId());
                statement.bindString(13, entity.getThemeKey());
                // finishedAt and errorReported always start at 0.
                statement.bindLong(14, 0);
                statement.bindLong(15, 0);
            }
        };
        this.__deletionAdapterOfCallInfo = new EntityDeletionOrUpdateAdapter<CallInfo>(__db) {
            @Override
            @NonNull
            protected String createQuery() {
                return "DELETE FROM `FakeCall` WHERE `id` = ?";
            }

            @Override
            protected void bind(@NonNull final SupportSQLiteStatement statement, @NonNull final CallInfo entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            @NonNull
            public String createQuery() {
                return "DELETE FROM FakeCall";
            }
        };
    }

    @Override
    public long insert(final CallInfo call) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id of the written row, which scheduleCallTask stores back as the
            // call's id.
            final long _result = __insertionAdapterOfCallInfo.insertAndReturnId(call);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final CallInfo call) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Deletes by id only; no matching row leaves the table as it was.
            __deletionAdapterOfCallInfo.handle(call);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Acquired before the transaction and released in the outer finally, so the shared
        // statement goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        try {
            __db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                __db.setTransactionSuccessful();
            } finally {
                __db.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    @Nullable
    public FakeCallWithTheme findById(final long id) {
        final String _sql = "SELECT * FROM FakeCall WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindLong(1, id);
        __db.assertNotSuspendingTransaction();
        // One transaction covers both the call query and the theme query below, so they read the
        // same state.
        __db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
            try {
                final FakeCallWithTheme _result;
                if (_cursor.moveToFirst()) {
                    final CallInfo _callInfo = __entityCursorConverter_CallInfo(_cursor);
                    // The theme lookup uses the stored themeKey. The theme can be null when
                    // neither the DeviceTheme table nor the built-ins know the key.
                    _result = new FakeCallWithTheme(_callInfo, __fetchDeviceTheme(_callInfo.getThemeKey()));
                } else {
                    // No row with this id gives null, and the read-only transaction is still
                    // committed.
                    _result = null;
                }
                __db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    @NonNull
    public PagingSource<Integer, CallInfo> pagingSource() {
        // Highest id first; the LIMIT/OFFSET wrapper pages in this order.
        final String _sql = "SELECT * FROM FakeCall ORDER BY id DESC";
        // The table name makes any FakeCall change invalidate the source.
        return new LimitOffsetPagingSource<CallInfo>(__db, _sql, "FakeCall") {
            @Override
            @NonNull
            protected List<CallInfo> convertRows(@NonNull final Cursor cursor) {
                final List<CallInfo> _res = new ArrayList<CallInfo>(cursor.getCount());
                while (cursor.moveToNext()) {
                    _res.add(__entityCursorConverter_CallInfo(cursor));
                }
                return _res;
            }
        };
    }

    /** A user theme from the DeviceTheme table, else the built-in theme with that key. */
    @Nullable
    private DeviceTheme __fetchDeviceTheme(@NonNull final String themeKey) {
        final String _sql = "SELECT * FROM DeviceTheme WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, themeKey);
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                // Reuses the theme converter, so a user theme also gets the activity of its
                // built-in base.
                return DeviceThemeDao_Impl.__entityCursorConverter_DeviceTheme(_cursor);
            }
            // findByKey can return null, as the null check in DeviceThemeDao_Impl shows, and that
            // null is passed on.
            return DeviceThemes.INSTANCE.findByKey(themeKey);
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @NonNull
    private static CallInfo __entityCursorConverter_CallInfo(@NonNull final Cursor cursor) {
        // Only the columns CallInfo has fields for are read; the others are skipped.
        final long _createdAt = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "createdAt"));
        final long _timeSchedule = cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "timeScheduleInMilis"));
        final CallInfo _item = new CallInfo();
        _item.setId(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
        _item.setName(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contactName")));
        _item.setNumber(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contactNumber")));
        // numberPrefix comes back from contactType; insert writes the same value to contactLabel
        // too.
        _item.setNumberPrefix(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "contactType")));
        _item.setPhotoUri(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "photoUri")));
        _item.setVoiceUri(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "audioUri")));
        _item.setThemeKey(cursor.getString(CursorUtil.getColumnIndexOrThrow(cursor, "deviceThemeId")));
        _item.setJobScheduleId(cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "jobScheduleId")));
        _item.setScheduledAt(_createdAt);
        // Rebuilds the delay as the difference, so stored values of 6000 and 1000 give back 5000.
        _item.setDelayMillis(_timeSchedule - _createdAt);
        return _item;
    }
}

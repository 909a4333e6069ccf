/*
 * Room database that exposes the call and device-theme DAOs through one process-wide instance.
 * getDatabase builds it lazily from the application context. Because of
 * fallbackToDestructiveMigration, a schema version change with no migration drops and recreates
 * the tables, and stored data is lost.
 */
package com.tools.fakecall.core.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import dao.DeviceThemeDao
import dao.FakeCallDao

abstract class FakeCallDatabase : RoomDatabase() {

    abstract fun fakeCallDao(): FakeCallDao

    abstract fun deviceThemeDao(): DeviceThemeDao

    companion object {

        @Volatile
        private var INSTANCE: FakeCallDatabase? = null

        fun getDatabase(context: Context): FakeCallDatabase {
            return INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so two threads that both missed the fast path
                // don't build two databases.
                INSTANCE?.let { return it }
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    FakeCallDatabase::class.java,
                    "fake-call.db"
                )
                    .addCallback(RoomCallback())
                    .fallbackToDestructiveMigration()
                    .build()
                INSTANCE = instance
                instance
            }
        }

        private class RoomCallback : RoomDatabase.Callback()
    }
}

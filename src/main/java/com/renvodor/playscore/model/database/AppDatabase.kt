/*
 * Room database definition that exposes one DAO and registers a converter so Date fields are
 * stored as epoch milliseconds.
 */
package com.renvodor.playscore.model.database

import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import app.database.migration.DocumentRepository
import java.util.Date

@TypeConverters(AppDatabase.DateConverter::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun dao(): DocumentRepository

    companion object {
        /**
         * Starts null, so callers must assign it before reading it.
         */
        var instance: AppDatabase? = null

        init {
            AppDatabase::class.simpleName
        }
    }

    /**
     * Converts between [Date] and its epoch milliseconds for storage.
     */
    class DateConverter {
        @TypeConverter
        fun toDate(dateLong: Long?): Date? {
            // Null passes through in both directions, so an empty Date column stays null rather
            // than becoming the epoch start.
            return if (dateLong == null) null else Date(dateLong)
        }

        @TypeConverter
        fun fromDate(date: Date?): Long? {
            return date?.time
        }
    }
}

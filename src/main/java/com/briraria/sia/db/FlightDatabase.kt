/*
 * Room database with Flight and ScriptModel tables, whose custom field types go through Convertor,
 * and one DAO per table.
 */
package com.briraria.sia.db

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.briraria.sia.model.Flight
import com.briraria.sia.model.ScriptModel

@Database(
        entities = [Flight::class, ScriptModel::class],
        version = 1,
        exportSchema = false)
@TypeConverters(Convertor::class)
abstract class FlightDatabase : RoomDatabase() {
    abstract fun flightDao(): FlightDao
    abstract fun scriptDao(): NotiScriptDao
}

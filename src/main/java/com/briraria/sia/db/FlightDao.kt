package com.briraria.sia.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.briraria.sia.model.Flight
import io.reactivex.Flowable
import io.reactivex.Single

@Dao
interface FlightDao{
    /**
     * The Flowable emits the whole list again every time the Flight table changes.
     */
    @Query("select * from Flight")
    fun getAllFlight(): Flowable<MutableList<Flight>>

    /**
     * Room makes this Single fail with EmptyResultSetException when no row has this id.
     */
    @Query("select * from Flight where id = :id ")
    fun getFlightById(id: String): Single<Flight>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(flight: Flight)

    @Update
    fun update(flight: Flight)

    /**
     * Same write as update: stores a socket update of a pinned flight.
     */
    @Update
    fun updateFlight(flight: Flight)

    @Delete
    fun deleteFlight(flight: Flight)
}

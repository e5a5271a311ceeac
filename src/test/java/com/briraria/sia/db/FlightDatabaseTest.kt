/*
 * Round-trips rows through the Room DAOs that SharjahApp's database exposes: a pinned flight
 * through insert, read, update and delete, and two script lines with and without an embedded
 * flight. Every write goes through io, which runs it on the io scheduler and blocks until it ends,
 * and single-row reads are subscribed on the same scheduler before blockingGet.
 */
package com.briraria.sia.db

import androidx.room.EmptyResultSetException
import com.briraria.sia.SharjahApp
import com.briraria.sia.flight
import com.briraria.sia.model.ScriptModel
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Room layer as SharjahApp builds it: queries run off the main thread, as the app runs them. */
@RunWith(RobolectricTestRunner::class)
class FlightDatabaseTest {
    /**
     * The getter asks SharjahApp on each access, so every use sees the database the app currently
     * holds; !! throws if there is none.
     */
    private val db get() = SharjahApp.getDatabase()!!

    /**
     * blockingAwait waits for the write and rethrows any error it raised, so a failing insert
     * fails the test at this call.
     */
    private fun io(block: () -> Unit) = Completable.fromAction(block).subscribeOn(Schedulers.io()).blockingAwait()

    @Test
    fun pinnedFlightIsReadListedUpdatedAndDeleted() {
        val dao = db.flightDao()
        val pinned = flight("F100")
        io { dao.insert(pinned) }
        // "12" is the gates value that flight("F100") carries.
        assertEquals("12", dao.getFlightById("F100")!!.subscribeOn(Schedulers.io()).blockingGet().gates)
        assertEquals(listOf("F100"), dao.getAllFlight().blockingFirst().map { it.id })

        io { dao.updateFlight(pinned.copy(status = "Delayed", changeStatus = "calendar")) }
        val updated = dao.getFlightById("F100")!!.subscribeOn(Schedulers.io()).blockingGet()
        assertEquals("Delayed", updated.status)
        assertEquals("calendar", updated.changeStatus)

        io { dao.deleteFlight(pinned) }
        assertTrue(dao.getAllFlight().blockingFirst().isEmpty())
        val missing = dao.getFlightById("F100")!!.subscribeOn(Schedulers.io())
        // Room's single-row query reports a missing row with EmptyResultSetException, which
        // blockingGet throws and runCatching captures so its class can be compared.
        assertEquals(EmptyResultSetException::class.java, runCatching { missing.blockingGet() }.exceptionOrNull()?.javaClass)
    }

    @Test
    fun scriptLinesAreStoredWithAndWithoutAFlight() {
        val dao = db.scriptDao()
        io {
            dao.insert(ScriptModel(text = "Hello", scripttext = arrayListOf("Hi there"), command = "0",
                    type = "nlp", providesresult = false, time = 1L))
            dao.insert(ScriptModel(text = "G9 F7", scripttext = arrayListOf(""), command = "001",
                    type = "flight", providesresult = false, time = 2L, searchedFlight = flight("F7")))
        }
        val lines = dao.getAllScript().blockingFirst()
        // Lines come back in the order they were inserted, which here also matches their time
        // values 1 and 2.
        assertEquals(listOf("Hello", "G9 F7"), lines.map { it.text })
        assertEquals(arrayListOf("Hi there"), lines[0].scripttext)
        // A line stored without a flight reads back with a null searchedFlight.
        assertNull(lines[0].searchedFlight)
        // The embedded flight is stored with its line and found again through the line's text.
        assertEquals("F7", dao.getScriptByText("G9 F7")!!.subscribeOn(Schedulers.io()).blockingGet().searchedFlight!!.id)
    }
}

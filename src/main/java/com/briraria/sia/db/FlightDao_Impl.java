/*
 * Stores Flight objects in a SQLite table named Flight through Room and reads them back, either as
 * a list that refreshes itself or as one row looked up by id. The constructor builds three
 * statement adapters over the shared RoomDatabase: insert-or-replace, delete by id and full-row
 * update by id. Each write method runs one adapter call inside its own transaction. The two reads
 * bind their arguments into a pooled RoomSQLiteQuery, map cursor rows to Flight inside a Callable,
 * and hand that Callable to RxRoom, which decides when it runs. The 39 columns must keep one order
 * across the SQL strings, the bind indexes and the Flight constructor arguments.
 */
package com.briraria.sia.db;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.briraria.sia.model.Flight;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements FlightDao by turning each call into SQL on the one RoomDatabase passed to the
 * constructor. Its only state is that database and three adapters, all final and set once in the
 * constructor.
 */
@SuppressWarnings("unchecked")
public final class FlightDao_Impl implements FlightDao {
  /**
   * The database every method goes through: writes use its transaction calls, reads query it, and
   * getAllFlight also registers with it to learn when the Flight table changes.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Flight with INSERT OR REPLACE. When the new row collides with an existing one
   * on a unique or primary key constraint, SQLite deletes the old row and stores the new one
   * instead of failing, so insert() also serves as an overwrite.
   */
  private final EntityInsertionAdapter<Flight> __insertionAdapterOfFlight;

  /**
   * Deletes by the id column alone. Every other field of the Flight passed in is ignored, so a
   * Flight that carries only the right id is enough to remove the row.
   */
  private final EntityDeletionOrUpdateAdapter<Flight> __deletionAdapterOfFlight;

  /**
   * Rewrites every column of the row whose id equals the Flight's id. With UPDATE OR ABORT, a
   * constraint violation undoes this statement and surfaces as an exception instead of replacing
   * or skipping rows.
   */
  private final EntityDeletionOrUpdateAdapter<Flight> __updateAdapterOfFlight;

  /**
   * Only wires the adapters to the database. No SQL runs here; the queries stay text until a write
   * method hands an object to an adapter.
   */
  public FlightDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insertion adapter fills its statement from a Flight through bind() below, one
    // placeholder per column.
    this.__insertionAdapterOfFlight = new EntityInsertionAdapter<Flight>(__db) {
      @Override
      public String createQuery() {
        // Column N in this list is placeholder N, and bind() must fill that same index from the
        // matching getter, so 39 columns need exactly 39 question marks. Adding a field to Flight
        // means changing this list, its placeholders, both bind() methods, the UPDATE text and
        // both read mappings together.
        return "INSERT OR REPLACE INTO `Flight` (`id`,`flightName`,`airlineCode`,`scheduleDate`,`prefixIATA`,`status`,`estimatedDate`,`via1`,`via2`,`origin`,`destination`,`originmap`,`destinationmap`,`scheduleTime`,`estimatedTime`,`airlineName`,`icaoCode`,`airLineImage`,`gates`,`terminal`,`duration`,`nature`,`qualifier`,`scheduledArrivalDate`,`estimatedArrivalDate`,`scheduledArrivalTime`,`estimatedArrivalTime`,`flight_number_master`,`airline_code_master`,`airline_name_master`,`airline_code_icao_master`,`originMapMultilingual`,`destMapMultilingual`,`airlineNameMasterMultilingual`,`statusMultilingual`,`carousel`,`body`,`title`,`changeStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Flight value) {
        // Every value is a nullable String, and Android's statement binding rejects a null passed
        // to bindString. Each getter is therefore checked first, and a null becomes SQL NULL. For
        // example, a Flight with no id stores NULL in column 1 instead of throwing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFlightName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlightName());
        }
        if (value.getAirlineCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAirlineCode());
        }
        if (value.getScheduleDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScheduleDate());
        }
        if (value.getPrefixIATA() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrefixIATA());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        if (value.getEstimatedDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEstimatedDate());
        }
        // via1 and via2 go to slots 8 and 9, straight after estimatedDate, matching their
        // positions in the column list above.
        if (value.getVia1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVia1());
        }
        if (value.getVia2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVia2());
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrigin());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDestination());
        }
        if (value.getOriginmap() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOriginmap());
        }
        if (value.getDestinationmap() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDestinationmap());
        }
        if (value.getScheduleTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getScheduleTime());
        }
        if (value.getEstimatedTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEstimatedTime());
        }
        if (value.getAirlineName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAirlineName());
        }
        if (value.getIcaoCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIcaoCode());
        }
        if (value.getAirLineImage() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAirLineImage());
        }
        if (value.getGates() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGates());
        }
        if (value.getTerminal() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTerminal());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDuration());
        }
        if (value.getNature() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getNature());
        }
        if (value.getQualifier() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getQualifier());
        }
        if (value.getScheduledArrivalDate() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getScheduledArrivalDate());
        }
        if (value.getEstimatedArrivalDate() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEstimatedArrivalDate());
        }
        if (value.getScheduledArrivalTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getScheduledArrivalTime());
        }
        if (value.getEstimatedArrivalTime() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEstimatedArrivalTime());
        }
        // Slots 28 to 31 hold the four underscored master columns, in the same order as in the
        // column list. The getter names keep the underscores, so the spelling here must follow the
        // SQL text.
        if (value.getFlight_number_master() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFlight_number_master());
        }
        if (value.getAirline_code_master() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getAirline_code_master());
        }
        if (value.getAirline_name_master() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAirline_name_master());
        }
        if (value.getAirline_code_icao_master() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAirline_code_icao_master());
        }
        // Slots 32 to 35 hold the four multilingual columns, bound as strings like every other
        // column.
        if (value.getOriginMapMultilingual() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getOriginMapMultilingual());
        }
        if (value.getDestMapMultilingual() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getDestMapMultilingual());
        }
        if (value.getAirlineNameMasterMultilingual() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getAirlineNameMasterMultilingual());
        }
        if (value.getStatusMultilingual() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getStatusMultilingual());
        }
        if (value.getCarousel() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getCarousel());
        }
        if (value.getBody() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getBody());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getTitle());
        }
        // changeStatus is the last column, so its index 39 equals the placeholder count. A bind
        // index above 39 would fail at run time because no such parameter exists.
        if (value.getChangeStatus() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getChangeStatus());
        }
      }
    };
    // Builds the delete adapter; its bind() fills the single placeholder from the id.
    this.__deletionAdapterOfFlight = new EntityDeletionOrUpdateAdapter<Flight>(__db) {
      @Override
      public String createQuery() {
        // Only the id placeholder exists here, so this statement never looks at the other 38
        // columns.
        return "DELETE FROM `Flight` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Flight value) {
        // A null id binds NULL, and in SQL `id = NULL` is never true. Deleting a Flight without an
        // id therefore removes no rows and raises no error.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    // Builds the update adapter, whose statement has 40 placeholders: 39 for SET and one for
    // WHERE.
    this.__updateAdapterOfFlight = new EntityDeletionOrUpdateAdapter<Flight>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 39 take the new column values in the same order as the INSERT list,
        // and placeholder 40 selects the row. A Flight whose id matches no row changes nothing and
        // does not insert one.
        return "UPDATE OR ABORT `Flight` SET `id` = ?,`flightName` = ?,`airlineCode` = ?,`scheduleDate` = ?,`prefixIATA` = ?,`status` = ?,`estimatedDate` = ?,`via1` = ?,`via2` = ?,`origin` = ?,`destination` = ?,`originmap` = ?,`destinationmap` = ?,`scheduleTime` = ?,`estimatedTime` = ?,`airlineName` = ?,`icaoCode` = ?,`airLineImage` = ?,`gates` = ?,`terminal` = ?,`duration` = ?,`nature` = ?,`qualifier` = ?,`scheduledArrivalDate` = ?,`estimatedArrivalDate` = ?,`scheduledArrivalTime` = ?,`estimatedArrivalTime` = ?,`flight_number_master` = ?,`airline_code_master` = ?,`airline_name_master` = ?,`airline_code_icao_master` = ?,`originMapMultilingual` = ?,`destMapMultilingual` = ?,`airlineNameMasterMultilingual` = ?,`statusMultilingual` = ?,`carousel` = ?,`body` = ?,`title` = ?,`changeStatus` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Flight value) {
        // Slot 1 writes the id column itself, with the same value that slot 40 uses to find the
        // row. An update therefore never moves a row to a different id.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getFlightName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFlightName());
        }
        if (value.getAirlineCode() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAirlineCode());
        }
        if (value.getScheduleDate() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getScheduleDate());
        }
        if (value.getPrefixIATA() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getPrefixIATA());
        }
        if (value.getStatus() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getStatus());
        }
        if (value.getEstimatedDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEstimatedDate());
        }
        if (value.getVia1() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getVia1());
        }
        if (value.getVia2() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getVia2());
        }
        if (value.getOrigin() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOrigin());
        }
        if (value.getDestination() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getDestination());
        }
        if (value.getOriginmap() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOriginmap());
        }
        if (value.getDestinationmap() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getDestinationmap());
        }
        if (value.getScheduleTime() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getScheduleTime());
        }
        if (value.getEstimatedTime() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getEstimatedTime());
        }
        if (value.getAirlineName() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getAirlineName());
        }
        if (value.getIcaoCode() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIcaoCode());
        }
        if (value.getAirLineImage() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getAirLineImage());
        }
        if (value.getGates() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getGates());
        }
        if (value.getTerminal() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getTerminal());
        }
        if (value.getDuration() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getDuration());
        }
        if (value.getNature() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getNature());
        }
        if (value.getQualifier() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getQualifier());
        }
        if (value.getScheduledArrivalDate() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getScheduledArrivalDate());
        }
        if (value.getEstimatedArrivalDate() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getEstimatedArrivalDate());
        }
        if (value.getScheduledArrivalTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getScheduledArrivalTime());
        }
        if (value.getEstimatedArrivalTime() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getEstimatedArrivalTime());
        }
        if (value.getFlight_number_master() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getFlight_number_master());
        }
        if (value.getAirline_code_master() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getAirline_code_master());
        }
        if (value.getAirline_name_master() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getAirline_name_master());
        }
        if (value.getAirline_code_icao_master() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getAirline_code_icao_master());
        }
        if (value.getOriginMapMultilingual() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getOriginMapMultilingual());
        }
        if (value.getDestMapMultilingual() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getDestMapMultilingual());
        }
        if (value.getAirlineNameMasterMultilingual() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getAirlineNameMasterMultilingual());
        }
        if (value.getStatusMultilingual() == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindString(35, value.getStatusMultilingual());
        }
        if (value.getCarousel() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getCarousel());
        }
        if (value.getBody() == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindString(37, value.getBody());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindString(38, value.getTitle());
        }
        if (value.getChangeStatus() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getChangeStatus());
        }
        // The id is bound a second time for placeholder 40, the WHERE clause. With a null id this
        // binds NULL there, which matches no row, so the update quietly affects nothing.
        if (value.getId() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getId());
        }
      }
    };
  }

  /**
   * Inserts or overwrites one Flight in its own transaction.
   */
  @Override
  public void insert(Flight flight) {
    // Room's check that this blocking call is not being made from within a suspending transaction.
    // It runs before beginTransaction, so a rejected call opens nothing.
    __db.assertNotSuspendingTransaction();
    // The success mark is set only after the adapter returns. If insert throws, the finally block
    // ends the transaction without the mark and SQLite rolls the change back. If the caller
    // already has a transaction open, this one nests inside it, and the outer transaction decides
    // the final commit.
    __db.beginTransaction();
    try {
      __insertionAdapterOfFlight.insert(flight);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so it runs on both the success and the exception path, and
      // the connection is never left with this transaction open.
      __db.endTransaction();
    }
  }

  /**
   * Removes the row whose id equals flight.getId(). handle() returns the number of rows deleted,
   * but this method drops that count, so a caller cannot tell whether a row existed.
   */
  @Override
  public void deleteFlight(Flight flight) {
    __db.assertNotSuspendingTransaction();
    // Same begin, mark, end order as insert(): if the delete throws, nothing is committed.
    __db.beginTransaction();
    try {
      __deletionAdapterOfFlight.handle(flight);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Rewrites the stored row with every field of flight, keyed by its id, using the same
   * transaction pattern as insert().
   */
  @Override
  public void update(Flight flight) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR ABORT, a constraint failure throws out of handle(). That skips
      // setTransactionSuccessful, so the finally block rolls back.
      __updateAdapterOfFlight.handle(flight);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateFlight(Flight flight) {
    // The same statement as update(): the row with this id takes every column of the object.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFlight.handle(flight);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Emits the whole table as a list, then emits again after each write to the Flight table, until
   * the subscriber disposes.
   */
  @Override
  public Flowable<List<Flight>> getAllFlight() {
    // There is no WHERE or ORDER BY, so every row is returned in whatever order SQLite produces,
    // and callers must sort if order matters.
    final String _sql = "SELECT * FROM Flight";
    // Takes a query object with zero bind arguments from Room's shared pool. It is held for the
    // life of the Flowable and returned in finalize() below, not after each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The false flag runs the query outside a transaction. The table name array tells Room which
    // changes should re-trigger call(): any write to Flight made through this RoomDatabase,
    // including the methods above, marks the table changed and produces a fresh list.
    return RxRoom.createFlowable(__db, false, new String[]{"Flight"}, new Callable<List<Flight>>() {
      @Override
      public List<Flight> call() throws Exception {
        // Runs the prepared query without copying the cursor and with no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before the loop, and
          // getColumnIndexOrThrow throws if a name is missing. Renaming a column without updating
          // these strings fails the whole emission instead of silently reading null.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFlightName = CursorUtil.getColumnIndexOrThrow(_cursor, "flightName");
          final int _cursorIndexOfAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineCode");
          final int _cursorIndexOfScheduleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDate");
          final int _cursorIndexOfPrefixIATA = CursorUtil.getColumnIndexOrThrow(_cursor, "prefixIATA");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfEstimatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedDate");
          final int _cursorIndexOfVia1 = CursorUtil.getColumnIndexOrThrow(_cursor, "via1");
          final int _cursorIndexOfVia2 = CursorUtil.getColumnIndexOrThrow(_cursor, "via2");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
          final int _cursorIndexOfOriginmap = CursorUtil.getColumnIndexOrThrow(_cursor, "originmap");
          final int _cursorIndexOfDestinationmap = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationmap");
          final int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleTime");
          final int _cursorIndexOfEstimatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedTime");
          final int _cursorIndexOfAirlineName = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineName");
          final int _cursorIndexOfIcaoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "icaoCode");
          final int _cursorIndexOfAirLineImage = CursorUtil.getColumnIndexOrThrow(_cursor, "airLineImage");
          final int _cursorIndexOfGates = CursorUtil.getColumnIndexOrThrow(_cursor, "gates");
          final int _cursorIndexOfTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfNature = CursorUtil.getColumnIndexOrThrow(_cursor, "nature");
          final int _cursorIndexOfQualifier = CursorUtil.getColumnIndexOrThrow(_cursor, "qualifier");
          final int _cursorIndexOfScheduledArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledArrivalDate");
          final int _cursorIndexOfEstimatedArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedArrivalDate");
          final int _cursorIndexOfScheduledArrivalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledArrivalTime");
          final int _cursorIndexOfEstimatedArrivalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedArrivalTime");
          final int _cursorIndexOfFlightNumberMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_number_master");
          final int _cursorIndexOfAirlineCodeMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_code_master");
          final int _cursorIndexOfAirlineNameMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_name_master");
          final int _cursorIndexOfAirlineCodeIcaoMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_code_icao_master");
          final int _cursorIndexOfOriginMapMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "originMapMultilingual");
          final int _cursorIndexOfDestMapMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "destMapMultilingual");
          final int _cursorIndexOfAirlineNameMasterMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineNameMasterMultilingual");
          final int _cursorIndexOfStatusMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "statusMultilingual");
          final int _cursorIndexOfCarousel = CursorUtil.getColumnIndexOrThrow(_cursor, "carousel");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfChangeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "changeStatus");
          // The list is sized from the row count so it need not grow. An empty table yields an
          // empty list, not an error, unlike getFlightById.
          final List<Flight> _result = new ArrayList<Flight>(_cursor.getCount());
          // The cursor starts before the first row, so moveToNext visits each row once and returns
          // false after the last one.
          while (_cursor.moveToNext()) {
            final Flight _item;
            final String _tmpId;
            // getString yields null for a NULL column, so a field stored as NULL by the bind()
            // checks comes back as null. A round trip keeps the difference between null and an
            // empty string.
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpFlightName;
            _tmpFlightName = _cursor.getString(_cursorIndexOfFlightName);
            final String _tmpAirlineCode;
            _tmpAirlineCode = _cursor.getString(_cursorIndexOfAirlineCode);
            final String _tmpScheduleDate;
            _tmpScheduleDate = _cursor.getString(_cursorIndexOfScheduleDate);
            final String _tmpPrefixIATA;
            _tmpPrefixIATA = _cursor.getString(_cursorIndexOfPrefixIATA);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpEstimatedDate;
            _tmpEstimatedDate = _cursor.getString(_cursorIndexOfEstimatedDate);
            final String _tmpVia1;
            _tmpVia1 = _cursor.getString(_cursorIndexOfVia1);
            final String _tmpVia2;
            _tmpVia2 = _cursor.getString(_cursorIndexOfVia2);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpDestination;
            _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
            final String _tmpOriginmap;
            _tmpOriginmap = _cursor.getString(_cursorIndexOfOriginmap);
            final String _tmpDestinationmap;
            _tmpDestinationmap = _cursor.getString(_cursorIndexOfDestinationmap);
            final String _tmpScheduleTime;
            _tmpScheduleTime = _cursor.getString(_cursorIndexOfScheduleTime);
            final String _tmpEstimatedTime;
            _tmpEstimatedTime = _cursor.getString(_cursorIndexOfEstimatedTime);
            final String _tmpAirlineName;
            _tmpAirlineName = _cursor.getString(_cursorIndexOfAirlineName);
            final String _tmpIcaoCode;
            _tmpIcaoCode = _cursor.getString(_cursorIndexOfIcaoCode);
            final String _tmpAirLineImage;
            _tmpAirLineImage = _cursor.getString(_cursorIndexOfAirLineImage);
            final String _tmpGates;
            _tmpGates = _cursor.getString(_cursorIndexOfGates);
            final String _tmpTerminal;
            _tmpTerminal = _cursor.getString(_cursorIndexOfTerminal);
            final String _tmpDuration;
            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            final String _tmpNature;
            _tmpNature = _cursor.getString(_cursorIndexOfNature);
            final String _tmpQualifier;
            _tmpQualifier = _cursor.getString(_cursorIndexOfQualifier);
            final String _tmpScheduledArrivalDate;
            _tmpScheduledArrivalDate = _cursor.getString(_cursorIndexOfScheduledArrivalDate);
            final String _tmpEstimatedArrivalDate;
            _tmpEstimatedArrivalDate = _cursor.getString(_cursorIndexOfEstimatedArrivalDate);
            final String _tmpScheduledArrivalTime;
            _tmpScheduledArrivalTime = _cursor.getString(_cursorIndexOfScheduledArrivalTime);
            final String _tmpEstimatedArrivalTime;
            _tmpEstimatedArrivalTime = _cursor.getString(_cursorIndexOfEstimatedArrivalTime);
            final String _tmpFlight_number_master;
            _tmpFlight_number_master = _cursor.getString(_cursorIndexOfFlightNumberMaster);
            final String _tmpAirline_code_master;
            _tmpAirline_code_master = _cursor.getString(_cursorIndexOfAirlineCodeMaster);
            final String _tmpAirline_name_master;
            _tmpAirline_name_master = _cursor.getString(_cursorIndexOfAirlineNameMaster);
            final String _tmpAirline_code_icao_master;
            _tmpAirline_code_icao_master = _cursor.getString(_cursorIndexOfAirlineCodeIcaoMaster);
            final String _tmpOriginMapMultilingual;
            _tmpOriginMapMultilingual = _cursor.getString(_cursorIndexOfOriginMapMultilingual);
            final String _tmpDestMapMultilingual;
            _tmpDestMapMultilingual = _cursor.getString(_cursorIndexOfDestMapMultilingual);
            final String _tmpAirlineNameMasterMultilingual;
            _tmpAirlineNameMasterMultilingual = _cursor.getString(_cursorIndexOfAirlineNameMasterMultilingual);
            final String _tmpStatusMultilingual;
            _tmpStatusMultilingual = _cursor.getString(_cursorIndexOfStatusMultilingual);
            final String _tmpCarousel;
            _tmpCarousel = _cursor.getString(_cursorIndexOfCarousel);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpChangeStatus;
            _tmpChangeStatus = _cursor.getString(_cursorIndexOfChangeStatus);
            // This is a positional constructor call, so the 39 arguments must stay in the Flight
            // constructor's parameter order. Two swapped String arguments would still compile but
            // would put values in the wrong fields.
            _item = new Flight(_tmpId,_tmpFlightName,_tmpAirlineCode,_tmpScheduleDate,_tmpPrefixIATA,_tmpStatus,_tmpEstimatedDate,_tmpVia1,_tmpVia2,_tmpOrigin,_tmpDestination,_tmpOriginmap,_tmpDestinationmap,_tmpScheduleTime,_tmpEstimatedTime,_tmpAirlineName,_tmpIcaoCode,_tmpAirLineImage,_tmpGates,_tmpTerminal,_tmpDuration,_tmpNature,_tmpQualifier,_tmpScheduledArrivalDate,_tmpEstimatedArrivalDate,_tmpScheduledArrivalTime,_tmpEstimatedArrivalTime,_tmpFlight_number_master,_tmpAirline_code_master,_tmpAirline_name_master,_tmpAirline_code_icao_master,_tmpOriginMapMultilingual,_tmpDestMapMultilingual,_tmpAirlineNameMasterMultilingual,_tmpStatusMultilingual,_tmpCarousel,_tmpBody,_tmpTitle,_tmpChangeStatus);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed in finally, so an exception while mapping, such as a missing
          // column, still frees it.
          _cursor.close();
        }
      }

      // The query object goes back to Room's pool only when this Callable is garbage-collected.
      // The Flowable may run call() again after every table change and needs the same statement
      // each time.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one Flight by id and emits it once. When no row matches, the Single fails instead of
   * emitting anything.
   */
  @Override
  public Single<Flight> getFlightById(String id) {
    // Only the id is filtered. If several rows shared an id, the cursor would hold them all, but
    // only the first is read below.
    final String _sql = "select * from Flight where id = ?";
    // The id is bound when getFlightById is called, not when the Single is subscribed, so the
    // value is captured at call time.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, which `id = ?` never matches, so getFlightById(null) ends in
    // EmptyResultSetException rather than failing here.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // createSingle runs call() per subscription and delivers either its return value or its
    // exception. Unlike getAllFlight, it does not watch the table, so later changes are not
    // emitted.
    return RxRoom.createSingle(new Callable<Flight>() {
      @Override
      public Flight call() throws Exception {
        // Same cursor query as in getAllFlight, but run against the statement that carries the
        // bound id.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The same by-name column lookup as in getAllFlight, done before checking for a row, so
          // a missing column throws even when no flight matches.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFlightName = CursorUtil.getColumnIndexOrThrow(_cursor, "flightName");
          final int _cursorIndexOfAirlineCode = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineCode");
          final int _cursorIndexOfScheduleDate = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleDate");
          final int _cursorIndexOfPrefixIATA = CursorUtil.getColumnIndexOrThrow(_cursor, "prefixIATA");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfEstimatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedDate");
          final int _cursorIndexOfVia1 = CursorUtil.getColumnIndexOrThrow(_cursor, "via1");
          final int _cursorIndexOfVia2 = CursorUtil.getColumnIndexOrThrow(_cursor, "via2");
          final int _cursorIndexOfOrigin = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
          final int _cursorIndexOfDestination = CursorUtil.getColumnIndexOrThrow(_cursor, "destination");
          final int _cursorIndexOfOriginmap = CursorUtil.getColumnIndexOrThrow(_cursor, "originmap");
          final int _cursorIndexOfDestinationmap = CursorUtil.getColumnIndexOrThrow(_cursor, "destinationmap");
          final int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduleTime");
          final int _cursorIndexOfEstimatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedTime");
          final int _cursorIndexOfAirlineName = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineName");
          final int _cursorIndexOfIcaoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "icaoCode");
          final int _cursorIndexOfAirLineImage = CursorUtil.getColumnIndexOrThrow(_cursor, "airLineImage");
          final int _cursorIndexOfGates = CursorUtil.getColumnIndexOrThrow(_cursor, "gates");
          final int _cursorIndexOfTerminal = CursorUtil.getColumnIndexOrThrow(_cursor, "terminal");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfNature = CursorUtil.getColumnIndexOrThrow(_cursor, "nature");
          final int _cursorIndexOfQualifier = CursorUtil.getColumnIndexOrThrow(_cursor, "qualifier");
          final int _cursorIndexOfScheduledArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledArrivalDate");
          final int _cursorIndexOfEstimatedArrivalDate = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedArrivalDate");
          final int _cursorIndexOfScheduledArrivalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledArrivalTime");
          final int _cursorIndexOfEstimatedArrivalTime = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedArrivalTime");
          final int _cursorIndexOfFlightNumberMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "flight_number_master");
          final int _cursorIndexOfAirlineCodeMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_code_master");
          final int _cursorIndexOfAirlineNameMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_name_master");
          final int _cursorIndexOfAirlineCodeIcaoMaster = CursorUtil.getColumnIndexOrThrow(_cursor, "airline_code_icao_master");
          final int _cursorIndexOfOriginMapMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "originMapMultilingual");
          final int _cursorIndexOfDestMapMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "destMapMultilingual");
          final int _cursorIndexOfAirlineNameMasterMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "airlineNameMasterMultilingual");
          final int _cursorIndexOfStatusMultilingual = CursorUtil.getColumnIndexOrThrow(_cursor, "statusMultilingual");
          final int _cursorIndexOfCarousel = CursorUtil.getColumnIndexOrThrow(_cursor, "carousel");
          final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfChangeStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "changeStatus");
          final Flight _result;
          // moveToFirst reads at most one row. It returns false when the query matched nothing,
          // which leaves _result null.
          if(_cursor.moveToFirst()) {
            final String _tmpId;
            _tmpId = _cursor.getString(_cursorIndexOfId);
            final String _tmpFlightName;
            _tmpFlightName = _cursor.getString(_cursorIndexOfFlightName);
            final String _tmpAirlineCode;
            _tmpAirlineCode = _cursor.getString(_cursorIndexOfAirlineCode);
            final String _tmpScheduleDate;
            _tmpScheduleDate = _cursor.getString(_cursorIndexOfScheduleDate);
            final String _tmpPrefixIATA;
            _tmpPrefixIATA = _cursor.getString(_cursorIndexOfPrefixIATA);
            final String _tmpStatus;
            _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
            final String _tmpEstimatedDate;
            _tmpEstimatedDate = _cursor.getString(_cursorIndexOfEstimatedDate);
            final String _tmpVia1;
            _tmpVia1 = _cursor.getString(_cursorIndexOfVia1);
            final String _tmpVia2;
            _tmpVia2 = _cursor.getString(_cursorIndexOfVia2);
            final String _tmpOrigin;
            _tmpOrigin = _cursor.getString(_cursorIndexOfOrigin);
            final String _tmpDestination;
            _tmpDestination = _cursor.getString(_cursorIndexOfDestination);
            final String _tmpOriginmap;
            _tmpOriginmap = _cursor.getString(_cursorIndexOfOriginmap);
            final String _tmpDestinationmap;
            _tmpDestinationmap = _cursor.getString(_cursorIndexOfDestinationmap);
            final String _tmpScheduleTime;
            _tmpScheduleTime = _cursor.getString(_cursorIndexOfScheduleTime);
            final String _tmpEstimatedTime;
            _tmpEstimatedTime = _cursor.getString(_cursorIndexOfEstimatedTime);
            final String _tmpAirlineName;
            _tmpAirlineName = _cursor.getString(_cursorIndexOfAirlineName);
            final String _tmpIcaoCode;
            _tmpIcaoCode = _cursor.getString(_cursorIndexOfIcaoCode);
            final String _tmpAirLineImage;
            _tmpAirLineImage = _cursor.getString(_cursorIndexOfAirLineImage);
            final String _tmpGates;
            _tmpGates = _cursor.getString(_cursorIndexOfGates);
            final String _tmpTerminal;
            _tmpTerminal = _cursor.getString(_cursorIndexOfTerminal);
            final String _tmpDuration;
            _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
            final String _tmpNature;
            _tmpNature = _cursor.getString(_cursorIndexOfNature);
            final String _tmpQualifier;
            _tmpQualifier = _cursor.getString(_cursorIndexOfQualifier);
            final String _tmpScheduledArrivalDate;
            _tmpScheduledArrivalDate = _cursor.getString(_cursorIndexOfScheduledArrivalDate);
            final String _tmpEstimatedArrivalDate;
            _tmpEstimatedArrivalDate = _cursor.getString(_cursorIndexOfEstimatedArrivalDate);
            final String _tmpScheduledArrivalTime;
            _tmpScheduledArrivalTime = _cursor.getString(_cursorIndexOfScheduledArrivalTime);
            final String _tmpEstimatedArrivalTime;
            _tmpEstimatedArrivalTime = _cursor.getString(_cursorIndexOfEstimatedArrivalTime);
            final String _tmpFlight_number_master;
            _tmpFlight_number_master = _cursor.getString(_cursorIndexOfFlightNumberMaster);
            final String _tmpAirline_code_master;
            _tmpAirline_code_master = _cursor.getString(_cursorIndexOfAirlineCodeMaster);
            final String _tmpAirline_name_master;
            _tmpAirline_name_master = _cursor.getString(_cursorIndexOfAirlineNameMaster);
            final String _tmpAirline_code_icao_master;
            _tmpAirline_code_icao_master = _cursor.getString(_cursorIndexOfAirlineCodeIcaoMaster);
            final String _tmpOriginMapMultilingual;
            _tmpOriginMapMultilingual = _cursor.getString(_cursorIndexOfOriginMapMultilingual);
            final String _tmpDestMapMultilingual;
            _tmpDestMapMultilingual = _cursor.getString(_cursorIndexOfDestMapMultilingual);
            final String _tmpAirlineNameMasterMultilingual;
            _tmpAirlineNameMasterMultilingual = _cursor.getString(_cursorIndexOfAirlineNameMasterMultilingual);
            final String _tmpStatusMultilingual;
            _tmpStatusMultilingual = _cursor.getString(_cursorIndexOfStatusMultilingual);
            final String _tmpCarousel;
            _tmpCarousel = _cursor.getString(_cursorIndexOfCarousel);
            final String _tmpBody;
            _tmpBody = _cursor.getString(_cursorIndexOfBody);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final String _tmpChangeStatus;
            _tmpChangeStatus = _cursor.getString(_cursorIndexOfChangeStatus);
            // Built exactly like each list item in getAllFlight, with the same positional argument
            // order.
            _result = new Flight(_tmpId,_tmpFlightName,_tmpAirlineCode,_tmpScheduleDate,_tmpPrefixIATA,_tmpStatus,_tmpEstimatedDate,_tmpVia1,_tmpVia2,_tmpOrigin,_tmpDestination,_tmpOriginmap,_tmpDestinationmap,_tmpScheduleTime,_tmpEstimatedTime,_tmpAirlineName,_tmpIcaoCode,_tmpAirLineImage,_tmpGates,_tmpTerminal,_tmpDuration,_tmpNature,_tmpQualifier,_tmpScheduledArrivalDate,_tmpEstimatedArrivalDate,_tmpScheduledArrivalTime,_tmpEstimatedArrivalTime,_tmpFlight_number_master,_tmpAirline_code_master,_tmpAirline_name_master,_tmpAirline_code_icao_master,_tmpOriginMapMultilingual,_tmpDestMapMultilingual,_tmpAirlineNameMasterMultilingual,_tmpStatusMultilingual,_tmpCarousel,_tmpBody,_tmpTitle,_tmpChangeStatus);
          } else {
            _result = null;
          }
          // An RxJava Single cannot emit null, so a missing row is turned into an error that
          // subscribers receive through onError.
          if(_result == null) {
            // The message carries the SQL text with its placeholder, not the bound id value, so
            // logs show the query but not which id was missing.
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          // The cursor is closed in finally, which also covers the path that throws
          // EmptyResultSetException.
          _cursor.close();
        }
      }

      // As in getAllFlight, the query object returns to the pool only at garbage collection, so
      // the same Single can be subscribed repeatedly with the same bound id.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}

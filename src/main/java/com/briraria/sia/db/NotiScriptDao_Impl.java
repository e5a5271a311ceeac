/*
 * Maps each ScriptModel entry to and from one SQLite row of 48 columns. The constructor builds
 * three statement adapters; the insert and update adapters share bindScriptModel, so both fill
 * positions 1 to 48 identically. The two queries share columnIndices and readScriptModel, so reads
 * unpack the same layout. Writes run in their own transaction on the calling thread. getAllScript
 * returns a Flowable that re-queries on table changes, and getScriptByText returns a Single that
 * fails when no row matches. FLIGHT_COLUMNS, flightValues, the SQL column lists and the Flight
 * constructor call must all keep one order, since positions are derived from it.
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
import com.briraria.sia.model.ScriptModel;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the ScriptModel table, written the way Room 2.3 generates it. The nine script
 * columns come first, then the 39 columns of the embedded searchedFlight, which are all NULL when
 * an entry carries no flight. scripttext is stored as JSON through Convertor.
 */
@SuppressWarnings("unchecked")
public final class NotiScriptDao_Impl implements NotiScriptDao {
  /**
   * The embedded flight's columns in the order of Flight's constructor.
   */
  private static final String[] FLIGHT_COLUMNS = {"id", "flightName", "airlineCode", "scheduleDate", "prefixIATA", "status", "estimatedDate", "via1", "via2", "origin", "destination", "originmap", "destinationmap", "scheduleTime", "estimatedTime", "airlineName", "icaoCode", "airLineImage", "gates", "terminal", "duration", "nature", "qualifier", "scheduledArrivalDate", "estimatedArrivalDate", "scheduledArrivalTime", "estimatedArrivalTime", "flight_number_master", "airline_code_master", "airline_name_master", "airline_code_icao_master", "originMapMultilingual", "destMapMultilingual", "airlineNameMasterMultilingual", "statusMultilingual", "carousel", "body", "title", "changeStatus"};

  /**
   * Shared by the adapters and both queries; every statement and transaction goes through it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScriptModel> __insertionAdapterOfScriptModel;

  private final EntityDeletionOrUpdateAdapter<ScriptModel> __deletionAdapterOfScriptModel;

  private final EntityDeletionOrUpdateAdapter<ScriptModel> __updateAdapterOfScriptModel;

  public NotiScriptDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each insert call binds the entry through bindScriptModel; with OR REPLACE, a row with the
    // same script_id is overwritten rather than rejected.
    this.__insertionAdapterOfScriptModel = new EntityInsertionAdapter<ScriptModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) lets SQLite assign script_id when the entry still has the default 0; an
        // entry read back keeps its id, so storing it again replaces that row.
        return "INSERT OR REPLACE INTO `ScriptModel` (`script_id`,`text`,`scripttext`,`command`,`type`,`providesresult`,`time`,`searchedPoi`,`result`,`id`,`flightName`,`airlineCode`,`scheduleDate`,`prefixIATA`,`status`,`estimatedDate`,`via1`,`via2`,`origin`,`destination`,`originmap`,`destinationmap`,`scheduleTime`,`estimatedTime`,`airlineName`,`icaoCode`,`airLineImage`,`gates`,`terminal`,`duration`,`nature`,`qualifier`,`scheduledArrivalDate`,`estimatedArrivalDate`,`scheduledArrivalTime`,`estimatedArrivalTime`,`flight_number_master`,`airline_code_master`,`airline_name_master`,`airline_code_icao_master`,`originMapMultilingual`,`destMapMultilingual`,`airlineNameMasterMultilingual`,`statusMultilingual`,`carousel`,`body`,`title`,`changeStatus`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptModel value) {
        bindScriptModel(stmt, value);
      }
    };
    // Only the key is bound, so deleting an entry whose script_id has no row changes nothing and
    // raises no error.
    this.__deletionAdapterOfScriptModel = new EntityDeletionOrUpdateAdapter<ScriptModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ScriptModel` WHERE `script_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptModel value) {
        stmt.bindLong(1, value.getScript_id());
      }
    };
    // An entry with no matching script_id updates no row; a constraint conflict aborts the
    // statement and the exception reaches update().
    this.__updateAdapterOfScriptModel = new EntityDeletionOrUpdateAdapter<ScriptModel>(__db) {
      @Override
      public String createQuery() {
        // Positions 1 to 48 follow the SET list; 49 is the key.
        return "UPDATE OR ABORT `ScriptModel` SET `script_id` = ?,`text` = ?,`scripttext` = ?,`command` = ?,`type` = ?,`providesresult` = ?,`time` = ?,`searchedPoi` = ?,`result` = ?,`id` = ?,`flightName` = ?,`airlineCode` = ?,`scheduleDate` = ?,`prefixIATA` = ?,`status` = ?,`estimatedDate` = ?,`via1` = ?,`via2` = ?,`origin` = ?,`destination` = ?,`originmap` = ?,`destinationmap` = ?,`scheduleTime` = ?,`estimatedTime` = ?,`airlineName` = ?,`icaoCode` = ?,`airLineImage` = ?,`gates` = ?,`terminal` = ?,`duration` = ?,`nature` = ?,`qualifier` = ?,`scheduledArrivalDate` = ?,`estimatedArrivalDate` = ?,`scheduledArrivalTime` = ?,`estimatedArrivalTime` = ?,`flight_number_master` = ?,`airline_code_master` = ?,`airline_name_master` = ?,`airline_code_icao_master` = ?,`originMapMultilingual` = ?,`destMapMultilingual` = ?,`airlineNameMasterMultilingual` = ?,`statusMultilingual` = ?,`carousel` = ?,`body` = ?,`title` = ?,`changeStatus` = ? WHERE `script_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ScriptModel value) {
        bindScriptModel(stmt, value);
        // The key goes after the 48 SET positions (9 script columns plus 39 flight columns), so
        // the WHERE clause matches the entry's current id.
        stmt.bindLong(49, value.getScript_id());
      }
    };
  }

  /**
   * Binds positions 1 to 48: the script columns, then the flight columns (NULL without a flight).
   */
  private static void bindScriptModel(SupportSQLiteStatement stmt, ScriptModel value) {
    stmt.bindLong(1, value.getScript_id());
    bindString(stmt, 2, value.getText());
    // scripttext is a list, stored as one string column through Convertor; readScriptModel
    // reverses it with Convertor.fromScript.
    bindString(stmt, 3, Convertor.arrayListToString(value.getScripttext()));
    bindString(stmt, 4, value.getCommand());
    bindString(stmt, 5, value.getType());
    // SQLite has no boolean type, so providesresult is stored as 1 or 0.
    stmt.bindLong(6, value.getProvidesresult() ? 1 : 0);
    stmt.bindLong(7, value.getTime());
    bindString(stmt, 8, value.getSearchedPoi());
    stmt.bindLong(9, value.getResult());
    final Flight _tmpSearchedFlight = value.getSearchedFlight();
    final String[] _flightValues = _tmpSearchedFlight == null ? null : flightValues(_tmpSearchedFlight);
    for (int _i = 0; _i < FLIGHT_COLUMNS.length; _i++) {
      // Position is 10 + _i: _i = 0 binds the flight's id at 10, and _i = 38, the last of 39,
      // binds changeStatus at 48. Without a flight, all 39 positions get NULL.
      bindString(stmt, 10 + _i, _flightValues == null ? null : _flightValues[_i]);
    }
  }

  private static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      // Null goes through bindNull, so every optional column stores SQL NULL rather than a string.
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * The flight's values in FLIGHT_COLUMNS order.
   */
  private static String[] flightValues(Flight flight) {
    // Reordering this array or FLIGHT_COLUMNS alone would store each value under the wrong column,
    // since binding relies on the shared index.
    return new String[]{
        flight.getId(),
        flight.getFlightName(),
        flight.getAirlineCode(),
        flight.getScheduleDate(),
        flight.getPrefixIATA(),
        flight.getStatus(),
        flight.getEstimatedDate(),
        flight.getVia1(),
        flight.getVia2(),
        flight.getOrigin(),
        flight.getDestination(),
        flight.getOriginmap(),
        flight.getDestinationmap(),
        flight.getScheduleTime(),
        flight.getEstimatedTime(),
        flight.getAirlineName(),
        flight.getIcaoCode(),
        flight.getAirLineImage(),
        flight.getGates(),
        flight.getTerminal(),
        flight.getDuration(),
        flight.getNature(),
        flight.getQualifier(),
        flight.getScheduledArrivalDate(),
        flight.getEstimatedArrivalDate(),
        flight.getScheduledArrivalTime(),
        flight.getEstimatedArrivalTime(),
        flight.getFlight_number_master(),
        flight.getAirline_code_master(),
        flight.getAirline_name_master(),
        flight.getAirline_code_icao_master(),
        flight.getOriginMapMultilingual(),
        flight.getDestMapMultilingual(),
        flight.getAirlineNameMasterMultilingual(),
        flight.getStatusMultilingual(),
        flight.getCarousel(),
        flight.getBody(),
        flight.getTitle(),
        flight.getChangeStatus()
    };
  }

  @Override
  public void insert(ScriptModel scriptModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfScriptModel.insert(scriptModel);
      // Reached only if the insert did not throw; endTransaction in finally then commits, and
      // otherwise rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteScriptModel(ScriptModel scriptModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfScriptModel.handle(scriptModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(ScriptModel scriptModel) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same transaction pattern as insert: a failed update is rolled back by endTransaction, and
      // the exception propagates.
      __updateAdapterOfScriptModel.handle(scriptModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<ScriptModel>> getAllScript() {
    final String _sql = "select * from ScriptModel";
    // No arguments, so the pooled statement has zero bind slots; it goes back to the pool when the
    // callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Re-runs on every change to the ScriptModel table and emits the whole list again.
    return RxRoom.createFlowable(__db, false, new String[]{"ScriptModel"}, new Callable<List<ScriptModel>>() {
      @Override
      public List<ScriptModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved once per run, not per row; getColumnIndexOrThrow throws if a
          // script or flight column is absent from the result.
          final int[] _indices = columnIndices(_cursor);
          // Sized from the row count; an empty table emits an empty list rather than nothing.
          final List<ScriptModel> _result = new ArrayList<ScriptModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readScriptModel(_cursor, _indices));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<ScriptModel> getScriptByText(String text) {
    final String _sql = "select * from ScriptModel where text = ?";
    // One bind slot for the text argument, bound now at call time rather than at subscription.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With text == null the statement binds NULL, and since `text = NULL` is never true in SQL,
    // the Single then always fails with EmptyResultSetException.
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    return RxRoom.createSingle(new Callable<ScriptModel>() {
      @Override
      public ScriptModel call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final ScriptModel _result;
          // Only the first row is read; when several entries share the same text, which one comes
          // back depends on SQLite's row order.
          if(_cursor.moveToFirst()) {
            _result = readScriptModel(_cursor, columnIndices(_cursor));
          } else {
            _result = null;
          }
          // A Single cannot emit null, so no match is reported as an error.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Indices 0 to 8 are the script columns, 9 onwards the flight columns in FLIGHT_COLUMNS order.
   */
  private static int[] columnIndices(Cursor _cursor) {
    // 9 script slots plus 39 flight slots gives 48 entries, one per column that readScriptModel
    // reads.
    final int[] _indices = new int[9 + FLIGHT_COLUMNS.length];
    _indices[0] = CursorUtil.getColumnIndexOrThrow(_cursor, "script_id");
    _indices[1] = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
    _indices[2] = CursorUtil.getColumnIndexOrThrow(_cursor, "scripttext");
    _indices[3] = CursorUtil.getColumnIndexOrThrow(_cursor, "command");
    _indices[4] = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    _indices[5] = CursorUtil.getColumnIndexOrThrow(_cursor, "providesresult");
    _indices[6] = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
    _indices[7] = CursorUtil.getColumnIndexOrThrow(_cursor, "searchedPoi");
    _indices[8] = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
    for (int _i = 0; _i < FLIGHT_COLUMNS.length; _i++) {
      _indices[9 + _i] = CursorUtil.getColumnIndexOrThrow(_cursor, FLIGHT_COLUMNS[_i]);
    }
    return _indices;
  }

  /**
   * Reads the current row. searchedFlight stays null when every flight column is NULL, as Room
   * does for a nullable embedded object.
   */
  private static ScriptModel readScriptModel(Cursor _cursor, int[] _indices) {
    final int _tmpScript_id = _cursor.getInt(_indices[0]);
    final String _tmpText = _cursor.getString(_indices[1]);
    // The string in the scripttext column is turned back into the list by Convertor.
    final ArrayList<String> _tmpScripttext = Convertor.fromScript(_cursor.getString(_indices[2]));
    final String _tmpCommand = _cursor.getString(_indices[3]);
    final String _tmpType = _cursor.getString(_indices[4]);
    // Any non-zero stored value counts as true, matching the 1 or 0 that bindScriptModel writes.
    final boolean _tmpProvidesresult = _cursor.getInt(_indices[5]) != 0;
    final long _tmpTime = _cursor.getLong(_indices[6]);
    final String _tmpSearchedPoi = _cursor.isNull(_indices[7]) ? null : _cursor.getString(_indices[7]);
    final int _tmpResult = _cursor.getInt(_indices[8]);
    final String[] _values = new String[FLIGHT_COLUMNS.length];
    boolean _hasFlight = false;
    // One non-NULL column is enough to build a flight, and the others stay null in _values.
    // Conversely, a flight stored with every field null reads back as no flight at all.
    for (int _i = 0; _i < FLIGHT_COLUMNS.length; _i++) {
      if (!_cursor.isNull(_indices[9 + _i])) {
        _values[_i] = _cursor.getString(_indices[9 + _i]);
        _hasFlight = true;
      }
    }
    final Flight _tmpSearchedFlight;
    if (_hasFlight) {
      // _values is in FLIGHT_COLUMNS order, which is also the constructor's parameter order, so
      // index 0 is id and index 38 is changeStatus.
      _tmpSearchedFlight = new Flight(_values[0],_values[1],_values[2],_values[3],_values[4],_values[5],_values[6],_values[7],_values[8],_values[9],_values[10],_values[11],_values[12],_values[13],_values[14],_values[15],_values[16],_values[17],_values[18],_values[19],_values[20],_values[21],_values[22],_values[23],_values[24],_values[25],_values[26],_values[27],_values[28],_values[29],_values[30],_values[31],_values[32],_values[33],_values[34],_values[35],_values[36],_values[37],_values[38]);
    } else {
      _tmpSearchedFlight = null;
    }
    // The constructor takes searchedFlight before searchedPoi, the reverse of their column order,
    // so the argument order here differs from the index order above.
    return new ScriptModel(_tmpScript_id,_tmpText,_tmpScripttext,_tmpCommand,_tmpType,_tmpProvidesresult,_tmpTime,_tmpSearchedFlight,_tmpSearchedPoi,_tmpResult);
  }
}

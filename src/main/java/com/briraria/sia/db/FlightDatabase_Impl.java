/*
 * Implements FlightDatabase over two tables, Flight and ScriptModel. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, drops and validates both tables for schema version 1, and
 * it writes an identity hash that Room checks on every open. createInvalidationTracker registers
 * the same two tables so observers of either table are notified of changes. clearAllTables empties
 * both tables in one transaction, then checkpoints and vacuums the file. flightDao and scriptDao
 * each build their DAO once on first use and share that instance, guarded by one lock on the
 * database object.
 */
package com.briraria.sia.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Concrete database class; the methods below supply the open helper, the invalidation tracker and
 * the DAO instances that the base class and callers use.
 */
@SuppressWarnings("unchecked")
public final class FlightDatabase_Impl extends FlightDatabase {
  /**
   * Cached DAO instance, null until flightDao is first called; volatile so a fully built instance
   * set under the lock is visible to threads that read it without the lock.
   */
  private volatile FlightDao _flightDao;

  /**
   * Cached instance for scriptDao, with the same lazy, volatile publication rule as _flightDao.
   */
  private volatile NotiScriptDao _notiScriptDao;

  /**
   * Builds the SQLite open helper from Room's configuration: the RoomOpenHelper callback decides
   * whether to create, migrate or validate, and the configured factory produces the actual helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The first string after the delegate must equal the
    // hash inserted into room_master_table below, or RoomOpenHelper treats the stored schema as
    // not matching; the second string is the legacy hash it also accepts.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Flight uses the TEXT id as its primary key, so a second row with the same id violates
        // the key. Columns marked NOT NULL here must also be notNull=true in onValidateSchema, or
        // validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Flight` (`id` TEXT NOT NULL, `flightName` TEXT NOT NULL, `airlineCode` TEXT NOT NULL, `scheduleDate` TEXT NOT NULL, `prefixIATA` TEXT NOT NULL, `status` TEXT, `estimatedDate` TEXT NOT NULL, `via1` TEXT NOT NULL, `via2` TEXT NOT NULL, `origin` TEXT NOT NULL, `destination` TEXT NOT NULL, `originmap` TEXT NOT NULL, `destinationmap` TEXT NOT NULL, `scheduleTime` TEXT NOT NULL, `estimatedTime` TEXT NOT NULL, `airlineName` TEXT NOT NULL, `icaoCode` TEXT, `airLineImage` TEXT, `gates` TEXT, `terminal` TEXT NOT NULL, `duration` TEXT, `nature` TEXT NOT NULL, `qualifier` TEXT NOT NULL, `scheduledArrivalDate` TEXT NOT NULL, `estimatedArrivalDate` TEXT NOT NULL, `scheduledArrivalTime` TEXT NOT NULL, `estimatedArrivalTime` TEXT NOT NULL, `flight_number_master` TEXT NOT NULL, `airline_code_master` TEXT NOT NULL, `airline_name_master` TEXT NOT NULL, `airline_code_icao_master` TEXT NOT NULL, `originMapMultilingual` TEXT, `destMapMultilingual` TEXT, `airlineNameMasterMultilingual` TEXT, `statusMultilingual` TEXT, `carousel` TEXT NOT NULL, `body` TEXT, `title` TEXT, `changeStatus` TEXT, PRIMARY KEY(`id`))");
        // ScriptModel gets an auto-incremented integer key, script_id. Apart from text,
        // scripttext, command, type, providesresult, time and result, every column is nullable, so
        // a row can omit all of the flight columns.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScriptModel` (`script_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `text` TEXT NOT NULL, `scripttext` TEXT NOT NULL, `command` TEXT NOT NULL, `type` TEXT NOT NULL, `providesresult` INTEGER NOT NULL, `time` INTEGER NOT NULL, `searchedPoi` TEXT, `result` INTEGER NOT NULL, `id` TEXT, `flightName` TEXT, `airlineCode` TEXT, `scheduleDate` TEXT, `prefixIATA` TEXT, `status` TEXT, `estimatedDate` TEXT, `via1` TEXT, `via2` TEXT, `origin` TEXT, `destination` TEXT, `originmap` TEXT, `destinationmap` TEXT, `scheduleTime` TEXT, `estimatedTime` TEXT, `airlineName` TEXT, `icaoCode` TEXT, `airLineImage` TEXT, `gates` TEXT, `terminal` TEXT, `duration` TEXT, `nature` TEXT, `qualifier` TEXT, `scheduledArrivalDate` TEXT, `estimatedArrivalDate` TEXT, `scheduledArrivalTime` TEXT, `estimatedArrivalTime` TEXT, `flight_number_master` TEXT, `airline_code_master` TEXT, `airline_name_master` TEXT, `airline_code_icao_master` TEXT, `originMapMultilingual` TEXT, `destMapMultilingual` TEXT, `airlineNameMasterMultilingual` TEXT, `statusMultilingual` TEXT, `carousel` TEXT, `body` TEXT, `title` TEXT, `changeStatus` TEXT)");
        // Room keeps its schema hash in this single-row table; row id 42 is the fixed key
        // RoomOpenHelper reads back on later opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites any earlier hash row, so creating the tables again leaves
        // one row whose hash matches the one passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '259832740084a58aa6dde13ce9a1a2fa')");
      }

      // Runs when a destructive migration discards the old schema; both tables are dropped, then
      // each registered callback gets onDestructiveMigration with the same database.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Flight`");
        _db.execSQL("DROP TABLE IF EXISTS `ScriptModel`");
        // mCallbacks can be null when no callbacks were registered, so each loop below is guarded.
        // Every loop reads the size once and walks by index.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Called after createAllTables on a fresh database; it only forwards onCreate to each
      // registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on each open. mDatabase must be set before the invalidation tracker is initialised,
      // because the tracker works on that database. Callbacks are notified last, so they see a
      // ready tracker.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration steps, removes the triggers that keep FTS tables in sync, so a
      // migration is not disturbed by them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing needs to run after migrations for this schema.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares the schema Room expects with what is actually in the file, table by table. It
      // stops at the first mismatch and returns false with a message that prints both shapes. For
      // example, if the file's status column in Flight were NOT NULL, the expected column
      // (notNull=false) would differ and the Flight message would be returned.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Initial capacity 39 equals the number of Flight columns put below. Each Column holds
        // name, SQL type, notNull, position in the primary key (0 means not part of it), default
        // value and origin.
        final HashMap<String, TableInfo.Column> _columnsFlight = new HashMap<String, TableInfo.Column>(39);
        // Primary key position 1 marks id as the only key column, matching PRIMARY KEY(`id`) in
        // createAllTables.
        _columnsFlight.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("flightName", new TableInfo.Column("flightName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airlineCode", new TableInfo.Column("airlineCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("scheduleDate", new TableInfo.Column("scheduleDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("prefixIATA", new TableInfo.Column("prefixIATA", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // status is the first nullable Flight column; notNull=false matches its missing NOT NULL
        // in the CREATE statement.
        _columnsFlight.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("estimatedDate", new TableInfo.Column("estimatedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("via1", new TableInfo.Column("via1", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("via2", new TableInfo.Column("via2", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("origin", new TableInfo.Column("origin", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("destination", new TableInfo.Column("destination", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("originmap", new TableInfo.Column("originmap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("destinationmap", new TableInfo.Column("destinationmap", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("scheduleTime", new TableInfo.Column("scheduleTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("estimatedTime", new TableInfo.Column("estimatedTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airlineName", new TableInfo.Column("airlineName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("icaoCode", new TableInfo.Column("icaoCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airLineImage", new TableInfo.Column("airLineImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("gates", new TableInfo.Column("gates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("terminal", new TableInfo.Column("terminal", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("nature", new TableInfo.Column("nature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("qualifier", new TableInfo.Column("qualifier", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("scheduledArrivalDate", new TableInfo.Column("scheduledArrivalDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("estimatedArrivalDate", new TableInfo.Column("estimatedArrivalDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("scheduledArrivalTime", new TableInfo.Column("scheduledArrivalTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("estimatedArrivalTime", new TableInfo.Column("estimatedArrivalTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("flight_number_master", new TableInfo.Column("flight_number_master", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airline_code_master", new TableInfo.Column("airline_code_master", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airline_name_master", new TableInfo.Column("airline_name_master", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airline_code_icao_master", new TableInfo.Column("airline_code_icao_master", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("originMapMultilingual", new TableInfo.Column("originMapMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("destMapMultilingual", new TableInfo.Column("destMapMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("airlineNameMasterMultilingual", new TableInfo.Column("airlineNameMasterMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("statusMultilingual", new TableInfo.Column("statusMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("carousel", new TableInfo.Column("carousel", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFlight.put("changeStatus", new TableInfo.Column("changeStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Flight declares no foreign keys and no indices. The sets are still compared, so an index
        // added to the file by other code would make validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysFlight = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFlight = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFlight = new TableInfo("Flight", _columnsFlight, _foreignKeysFlight, _indicesFlight);
        // Reads the columns, foreign keys and indices that really exist in the open database.
        final TableInfo _existingFlight = TableInfo.read(_db, "Flight");
        // TableInfo equality covers columns, foreign keys and indices together, so any one
        // difference fails the check.
        if (! _infoFlight.equals(_existingFlight)) {
          return new RoomOpenHelper.ValidationResult(false, "Flight(com.briraria.sia.model.Flight).\n"
                  + " Expected:\n" + _infoFlight + "\n"
                  + " Found:\n" + _existingFlight);
        }
        // Capacity 48 equals the number of ScriptModel columns put below.
        final HashMap<String, TableInfo.Column> _columnsScriptModel = new HashMap<String, TableInfo.Column>(48);
        // script_id is INTEGER, notNull and key position 1, matching the INTEGER PRIMARY KEY
        // AUTOINCREMENT NOT NULL declaration.
        _columnsScriptModel.put("script_id", new TableInfo.Column("script_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("scripttext", new TableInfo.Column("scripttext", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("command", new TableInfo.Column("command", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // providesresult and time are INTEGER NOT NULL in the table, so both are declared INTEGER
        // with notNull=true here.
        _columnsScriptModel.put("providesresult", new TableInfo.Column("providesresult", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("searchedPoi", new TableInfo.Column("searchedPoi", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("result", new TableInfo.Column("result", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // From id onward, every ScriptModel column is notNull=false, unlike the same names in
        // Flight, because the CREATE statement gives them no NOT NULL.
        _columnsScriptModel.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("flightName", new TableInfo.Column("flightName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airlineCode", new TableInfo.Column("airlineCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("scheduleDate", new TableInfo.Column("scheduleDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("prefixIATA", new TableInfo.Column("prefixIATA", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("estimatedDate", new TableInfo.Column("estimatedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("via1", new TableInfo.Column("via1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("via2", new TableInfo.Column("via2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("origin", new TableInfo.Column("origin", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("destination", new TableInfo.Column("destination", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("originmap", new TableInfo.Column("originmap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("destinationmap", new TableInfo.Column("destinationmap", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("scheduleTime", new TableInfo.Column("scheduleTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("estimatedTime", new TableInfo.Column("estimatedTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airlineName", new TableInfo.Column("airlineName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("icaoCode", new TableInfo.Column("icaoCode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airLineImage", new TableInfo.Column("airLineImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("gates", new TableInfo.Column("gates", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("terminal", new TableInfo.Column("terminal", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("duration", new TableInfo.Column("duration", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("nature", new TableInfo.Column("nature", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("qualifier", new TableInfo.Column("qualifier", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("scheduledArrivalDate", new TableInfo.Column("scheduledArrivalDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("estimatedArrivalDate", new TableInfo.Column("estimatedArrivalDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("scheduledArrivalTime", new TableInfo.Column("scheduledArrivalTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("estimatedArrivalTime", new TableInfo.Column("estimatedArrivalTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("flight_number_master", new TableInfo.Column("flight_number_master", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airline_code_master", new TableInfo.Column("airline_code_master", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airline_name_master", new TableInfo.Column("airline_name_master", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airline_code_icao_master", new TableInfo.Column("airline_code_icao_master", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("originMapMultilingual", new TableInfo.Column("originMapMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("destMapMultilingual", new TableInfo.Column("destMapMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("airlineNameMasterMultilingual", new TableInfo.Column("airlineNameMasterMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("statusMultilingual", new TableInfo.Column("statusMultilingual", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("carousel", new TableInfo.Column("carousel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScriptModel.put("changeStatus", new TableInfo.Column("changeStatus", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysScriptModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScriptModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScriptModel = new TableInfo("ScriptModel", _columnsScriptModel, _foreignKeysScriptModel, _indicesScriptModel);
        // Reads the live ScriptModel definition for the second comparison; it is reached only when
        // Flight already matched.
        final TableInfo _existingScriptModel = TableInfo.read(_db, "ScriptModel");
        if (! _infoScriptModel.equals(_existingScriptModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ScriptModel(com.briraria.sia.model.ScriptModel).\n"
                  + " Expected:\n" + _infoScriptModel + "\n"
                  + " Found:\n" + _existingScriptModel);
        }
        // Both tables matched, so no message is needed.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "259832740084a58aa6dde13ce9a1a2fa", "5120379ea083ec950e1c10f6e1c92137");
    // Helper configuration takes the context and database name from Room's configuration and wires
    // in the RoomOpenHelper callback defined above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which SQLite implementation backs the
    // helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Tracks writes to Flight and ScriptModel so that queries observing them can be re-run. Both
   * maps are empty because there are no FTS shadow tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Flight","ScriptModel");
  }

  /**
   * Deletes every row from both tables. It must not run on the main thread; assertNotMainThread
   * enforces that before any database work.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETE statements share one transaction, so either both tables are emptied or, on
      // failure, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Flight`");
      _db.execSQL("DELETE FROM `ScriptModel`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally, so the transaction is closed even if a DELETE throws;
      // without setTransactionSuccessful it rolls back.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file, so the VACUUM that follows
      // can shrink a file that has been written through and is up to date.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it runs only when the caller did not wrap
      // this call in an outer transaction that is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Double-checked lazy creation. The unlocked read serves the common case. The second null check
   * inside the lock stops two threads that both saw null from each creating a FlightDao_Impl.
   */
  @Override
  public FlightDao flightDao() {
    if (_flightDao != null) {
      return _flightDao;
    } else {
      // Locks on the database object itself, the same monitor scriptDao uses, so creating one DAO
      // can briefly wait for the other.
      synchronized(this) {
        if(_flightDao == null) {
          _flightDao = new FlightDao_Impl(this);
        }
        return _flightDao;
      }
    }
  }

  /**
   * Same lazy, double-checked pattern as flightDao; every call after the first returns the one
   * shared NotiScriptDao_Impl.
   */
  @Override
  public NotiScriptDao scriptDao() {
    if (_notiScriptDao != null) {
      return _notiScriptDao;
    } else {
      synchronized(this) {
        if(_notiScriptDao == null) {
          _notiScriptDao = new NotiScriptDao_Impl(this);
        }
        return _notiScriptDao;
      }
    }
  }
}

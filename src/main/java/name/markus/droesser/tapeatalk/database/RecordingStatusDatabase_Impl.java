/*
 * Room storage for one RecordingStatus table, keyed by a recording's local name and holding two
 * timestamps. The open helper built in createOpenHelper creates the table on a new file and checks
 * the on-disk schema against the expected columns. On open, it wires the database into the
 * invalidation tracker and then forwards lifecycle events to any registered callbacks. The DAO is
 * created lazily, once per database instance, and is passed this object, so it works through the
 * same helper and tracker.
 */
package name.markus.droesser.tapeatalk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.recording.RecordingStatusDao;
import app.recording.RoomRecordingStatusDao;

public final class RecordingStatusDatabase_Impl extends RecordingStatusDatabase {

    /**
     * Cached DAO; volatile so a thread reading it outside the lock sees a fully constructed
     * instance published by another thread.
     */
    private volatile RecordingStatusDao dao;

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second null check
     * inside the lock stops two threads that both saw null from building two DAOs.
     */
    @Override
    public RecordingStatusDao getRecordingStatusDao() {
        if (dao != null) {
            return dao;
        }

        synchronized (this) {
            if (dao == null) {
                dao = new RoomRecordingStatusDao(this);
            }
            return dao;
        }
    }

    /**
     * Deletes every row of the only table; the schema and room_master_table stay in place.
     */
    @Override
    public void clearAllTables() {
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `RecordingStatus`");
    }

    /**
     * Only RecordingStatus is tracked, with no shadow tables or views, so observers are told of
     * changes to that one table.
     */
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> shadowTablesMap = new HashMap<>(0);
        HashMap<String, Set<String>> viewTables = new HashMap<>(0);
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "RecordingStatus");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 delegate. RoomOpenHelper calls these hooks as the file is created, opened or
        // migrated, and compares the hash stored in room_master_table with the first hash passed
        // at the end of this call.
        RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // recLocalName is both the primary key and NOT NULL; both timestamps are INTEGER
                // columns that must always be set.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordingStatus` (`recLocalName` TEXT NOT NULL, `modified_at` INTEGER NOT NULL, `content_modified_at` INTEGER NOT NULL, PRIMARY KEY(`recLocalName`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash; it is the same string handed to
                // RoomOpenHelper below, so a freshly created file passes the identity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9cbd58f77d89d23157ae781a0d29cfa4')");
            }

            // Used for destructive migration: the table is dropped and each registered callback is
            // told before the tables are recreated.
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `RecordingStatus`");
                if (RecordingStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = RecordingStatusDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        RecordingStatusDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }

            }

            // Runs after createAllTables on a new file and only forwards the event to callbacks.
            public void onCreate(SupportSQLiteDatabase _db) {
                if (RecordingStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = RecordingStatusDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        RecordingStatusDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }

            }

            // mDatabase must be set before the tracker is initialised, and callbacks run last so
            // they see a usable database with change tracking in place.
            public void onOpen(SupportSQLiteDatabase _db) {
                RecordingStatusDatabase_Impl.this.mDatabase = _db;
                RecordingStatusDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (RecordingStatusDatabase_Impl.this.mCallbacks != null) {
                    int _size = RecordingStatusDatabase_Impl.this.mCallbacks.size();

                    for (int _i = 0; _i < _size; ++_i) {
                        RecordingStatusDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }

            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Removes full-text-search sync triggers before any migration.
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            // Any difference between the expected table and what TableInfo.read finds fails
            // validation: columns, types, nullability, key position, foreign keys or indices. The
            // message carries both descriptions.
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsRecordingStatus = new HashMap<>(3);
                // Arguments are name, type, not-null, primary-key position (1 for the key, 0 for
                // the others), no default value and origin code 1.
                _columnsRecordingStatus.put("recLocalName", new TableInfo.Column("recLocalName", "TEXT", true, 1, null, 1));
                _columnsRecordingStatus.put("modified_at", new TableInfo.Column("modified_at", "INTEGER", true, 0, null, 1));
                _columnsRecordingStatus.put("content_modified_at", new TableInfo.Column("content_modified_at", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysRecordingStatus = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesRecordingStatus = new HashSet<>(0);
                TableInfo _infoRecordingStatus = new TableInfo("RecordingStatus", _columnsRecordingStatus, _foreignKeysRecordingStatus, _indicesRecordingStatus);
                TableInfo _existingRecordingStatus = TableInfo.read(_db, "RecordingStatus");
                if (!_infoRecordingStatus.equals(_existingRecordingStatus)) {
                    return new RoomOpenHelper.ValidationResult(false, "RecordingStatus(name.markus.droesser.tapeatalk.database.RecordingStatus).\n Expected:\n" + _infoRecordingStatus + "\n Found:\n" + _existingRecordingStatus);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }
        }, "9cbd58f77d89d23157ae781a0d29cfa4", "2cfd06c5e909d5b8a37306c8542c46a0");
        // The file name and SQLite factory both come from the DatabaseConfiguration; the Room
        // helper is plugged in as the SQLite callback.
        SupportSQLiteOpenHelper.Configuration config = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(config);
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<>();
    }

    /**
     * Maps each DAO class to the type converters it needs, so Room can check them against the
     * converters supplied when the database is built.
     */
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        _typeConvertersMap.put(RecordingStatusDao.class, RoomRecordingStatusDao.getRequiredConverters());
        return _typeConvertersMap;
    }
}

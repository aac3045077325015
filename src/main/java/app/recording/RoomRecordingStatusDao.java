/*
 * Implements RecordingStatusDao against the RecordingStatus table, whose recLocalName, modified_at
 * and content_modified_at columns mirror the three fields of RecordingStatus. The constructor
 * builds the insertion and deletion adapters and the two shared statements once, and the write
 * methods reuse them through acquire and release. Reads acquire a RoomSQLiteQuery and run it with
 * DBUtil.query. They map each row by column name into a new RecordingStatus, then close the cursor
 * and release the query in finally, even when mapping throws.
 */
package app.recording;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Each write runs inside a transaction opened with beginTransaction, marked with
 * setTransactionSuccessful on success and ended with endTransaction in finally, so a failed
 * write is not committed.
 */
public final class RoomRecordingStatusDao implements RecordingStatusDao {
    /**
     * Every adapter, statement, query and transaction in this class runs against this one
     * database.
     */
    private final RoomDatabase __database;
    /**
     * Uses INSERT OR REPLACE, so a row that conflicts with a unique key replaces the existing row
     * instead of failing.
     */
    private final EntityInsertionAdapter<RecordingStatus> __insertionAdapterOfRecordingStatus;

    /**
     * Matches rows by the entity's local name, binding NULL when that name is null.
     */
    private final EntityDeletionOrUpdateAdapter<RecordingStatus> __deletionAdapterOfRecordingStatus;

    /**
     * A shared statement is compiled once and handed out by acquire, and it must be handed back
     * with release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByName;

    private final SharedSQLiteStatement __preparedStmtOfClear;

    public RoomRecordingStatusDao(RoomDatabase __db) {
        this.__database = __db;
        this.__insertionAdapterOfRecordingStatus = new EntityInsertionAdapter<RecordingStatus>(__db) {
            @Override
            public String createQuery() {
                // The column order fixes the bind indexes: 1 is the local name, 2 is modified_at
                // and 3 is content_modified_at.
                return "INSERT OR REPLACE INTO `RecordingStatus` (`recLocalName`,`modified_at`,`content_modified_at`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordingStatus value) {
                // A null local name is bound as SQL NULL instead of being passed to bindString.
                if (value.getLocalName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLocalName());
                }
                stmt.bindLong(2, value.getModifiedAt());
                stmt.bindLong(3, value.getContentModifiedAt());
            }
        };
        this.__deletionAdapterOfRecordingStatus = new EntityDeletionOrUpdateAdapter<RecordingStatus>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `RecordingStatus` WHERE `recLocalName` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordingStatus value) {
                if (value.getLocalName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getLocalName());
                }
            }
        };
        this.__preparedStmtOfDeleteByName = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM RecordingStatus WHERE recLocalName=?";
            }
        };
        this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The condition 1==1 is true for every row, so the whole table is emptied.
                return "DELETE FROM RecordingStatus WHERE 1==1";
            }
        };
    }

    @Override
    public void insertAll(final RecordingStatus... recordingStatuses) {
        __database.assertNotSuspendingTransaction();
        __database.beginTransaction();
        try {
            __insertionAdapterOfRecordingStatus.insert(recordingStatuses);
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
        }
    }

    @Override
    public void deleteByName(final String recName) {
        __database.assertNotSuspendingTransaction();
        // The argument is bound on the acquired statement before the transaction opens, and
        // release in finally returns the statement for reuse even if execute throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByName.acquire();
        if (recName == null) {
            // With a NULL argument, recLocalName=? is never true in SQL, so no row is deleted.
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, recName);
        }
        __database.beginTransaction();
        try {
            _stmt.execute();
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
            __preparedStmtOfDeleteByName.release(_stmt);
        }
    }

    @Override
    public void clear() {
        __database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
        __database.beginTransaction();
        try {
            _stmt.execute();
            __database.setTransactionSuccessful();
        } finally {
            __database.endTransaction();
            __preparedStmtOfClear.release(_stmt);
        }
    }

    @Override
    public List<RecordingStatus> getAll() {
        final String _sql = "SELECT * FROM RecordingStatus";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
            // Columns are looked up by name and a missing one throws, so a renamed column fails
            // here instead of reading the wrong data.
            final int _cursorIndexOfLocalName = CursorUtil.getColumnIndexOrThrow(_cursor, "recLocalName");
            final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
            final int _cursorIndexOfContentModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "content_modified_at");
            // Presized to the row count; an empty table yields an empty list, never null.
            final List<RecordingStatus> _result = new ArrayList<RecordingStatus>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final RecordingStatus _item;
                _item = new RecordingStatus();
                final String _tmpLocalName;
                // Only the text column is null-checked; the two timestamps are read with getLong
                // directly.
                if (_cursor.isNull(_cursorIndexOfLocalName)) {
                    _tmpLocalName = null;
                } else {
                    _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                }
                _item.setLocalName(_tmpLocalName);
                _item.setModifiedAt(_cursor.getLong(_cursorIndexOfModifiedAt));
                _item.setContentModifiedAt(_cursor.getLong(_cursorIndexOfContentModifiedAt));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public RecordingStatus findByName(final String recName) {
        // LIMIT 1 returns at most one row, even if several rows share the name.
        final String _sql = "SELECT * FROM RecordingStatus WHERE recLocalName=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (recName == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, recName);
        }
        __database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
            final int _cursorIndexOfLocalName = CursorUtil.getColumnIndexOrThrow(_cursor, "recLocalName");
            final int _cursorIndexOfModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_at");
            final int _cursorIndexOfContentModifiedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "content_modified_at");
            final RecordingStatus _result;
            if (_cursor.moveToFirst()) {
                _result = new RecordingStatus();
                final String _tmpLocalName;
                if (_cursor.isNull(_cursorIndexOfLocalName)) {
                    _tmpLocalName = null;
                } else {
                    _tmpLocalName = _cursor.getString(_cursorIndexOfLocalName);
                }
                _result.setLocalName(_tmpLocalName);
                _result.setModifiedAt(_cursor.getLong(_cursorIndexOfModifiedAt));
                _result.setContentModifiedAt(_cursor.getLong(_cursorIndexOfContentModifiedAt));
            } else {
                // A missing row gives null, so callers must check the result.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every column maps to a String or a long, so no type converter is needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

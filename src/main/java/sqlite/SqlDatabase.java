/*
 * Abstracts an SQLite database, covering transactions, raw and parameterized queries that return
 * Cursors, compiled statements and attached databases. queryWith and queryWithSignal take a
 * BindableQuery such as SqlQuery, whose bindTo supplies the arguments. compileStatement returns a
 * CompiledStatement that is itself an ArgBinder, so the same binding code fills it before
 * executeInsert or executeUpdateDelete.
 */
package sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqlDatabase extends Closeable {

    void beginTransaction();

    void execSQL(String sql, Object[] bindArgs);

    void endTransaction();

    Cursor query(final String query);

    Cursor queryWith(BindableQuery query);

    void setTransactionSuccessful();

    void beginTransactionNonExclusive();

    boolean isOpen();

    List<Pair<String, String>> getAttachedDbs();

    void attachDatabase(String vaultPath);

    CompiledStatement compileStatement(String query);

    String getPath();

    boolean isReadOnly();

    Cursor queryWithSignal(BindableQuery sqlQuery, CancellationSignal cancellationSignal);

    boolean inTransaction();
}

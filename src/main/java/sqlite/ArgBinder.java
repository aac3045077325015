/*
 * Receives typed values for the 1-based parameter slots of an SQL statement. SqlQuery.bindAll is
 * what calls these methods.
 */
package sqlite;

import java.io.Closeable;

public interface ArgBinder extends Closeable {

    void bindBlob(int index, byte[] value);

    void bindString(int index, String value);

    void bindNull(int index);

    void bindDouble(int index, double value);

    void bindLong(int index, long value);

}

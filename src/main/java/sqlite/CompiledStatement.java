/*
 * A compiled statement that takes bound arguments and then runs an insert, update or delete.
 */
package sqlite;

public interface CompiledStatement extends ArgBinder {

    long executeInsert();

    int executeUpdateDelete();

}

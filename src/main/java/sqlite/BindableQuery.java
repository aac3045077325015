/*
 * Pairs SQL text with a way to bind its parameters onto an ArgBinder.
 */
package sqlite;

public interface BindableQuery {
    String getSql();

    void bindTo(ArgBinder binder);
}

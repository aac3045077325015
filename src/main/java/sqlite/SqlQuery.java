/*
 * Holds SQL text with an optional argument array and binds each argument through the ArgBinder
 * call that fits its runtime type. bindTo delegates to the static bindAll, which other code can
 * also call with any binder and array.
 */
package sqlite;

public final class SqlQuery implements BindableQuery {

    private final String sql;

    private final Object[] bindArgs;

    /**
     * With no argument array, bindAll returns at once and binds nothing.
     */
    public SqlQuery(String sql) {
        this(sql, null);
    }

    public SqlQuery(String sql, Object[] bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs;
    }

    /**
     * Float and Double go to bindDouble. Long, Integer, Short and Byte are widened to bindLong.
     * Boolean binds 1 or 0, so true becomes 1. Any other type, such as a Character, throws
     * IllegalArgumentException naming the value and index.
     */
    private static void bindArgument(ArgBinder binder, int index, Object binding) {
        if (binding == null) {
            binder.bindNull(index);
        } else if (binding instanceof byte[]) {
            binder.bindBlob(index, (byte[]) binding);
        } else if (binding instanceof Float) {
            Float value = (Float) binding;
            binder.bindDouble(index, value);
        } else if (binding instanceof Double) {
            Double value = (Double) binding;
            binder.bindDouble(index, value);
        } else if (binding instanceof Long) {
            Long value = (Long) binding;
            binder.bindLong(index, value);
        } else if (binding instanceof Integer) {
            Integer value = (Integer) binding;
            binder.bindLong(index, value);
        } else if (binding instanceof Short) {
            Short value = (Short) binding;
            binder.bindLong(index, value);
        } else if (binding instanceof Byte) {
            Byte value = (Byte) binding;
            binder.bindLong(index, value);
        } else if (binding instanceof String) {
            String value = (String) binding;
            binder.bindString(index, value);
        } else if (binding instanceof Boolean) {
            Boolean value = (Boolean) binding;
            binder.bindLong(index, value ? 1 : 0);
        } else {
            throw new IllegalArgumentException("Cannot bind " + binding + " at index " + index + " Supported types: null, byte[], float, double, long, int, short, byte, string");
        }
    }

    public static void bindAll(ArgBinder binder, Object[] bindArgs) {
        if (bindArgs == null) return;
        int count = bindArgs.length;
        // Example: {"a", 5} binds "a" at index 1 with bindString and 5 at index 2 with bindLong.
        // If a later argument throws, the earlier ones are already bound.
        for (int i = 0; i < count; i++) {
            Object arg = bindArgs[i];
            bindArgument(binder, i + 1, arg); // Index starts at 1
        }
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bindTo(ArgBinder binder) {
        bindAll(binder, bindArgs);
    }

}

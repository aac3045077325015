package property;

/**
 * Property whose value type is Integer.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class IntegerProperty<T> extends Property<T, Integer> {
	public IntegerProperty(String name) {
		// Integer.class fixes the value type reported for every integer property.
		super(Integer.class, name);
	}

	/**
	 * Re-boxes the value and calls this same method again.
	 */
	@Override
	public final void set(T object, Integer value) {
		set(object, Integer.valueOf(value.intValue()));
	}
}

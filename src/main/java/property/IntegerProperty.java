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
	 * Sets the property on the given object to a primitive int value.
	 */
	public abstract void setIntValue(T object, int value);

	/**
	 * Unboxes the value and passes it to {@link #setIntValue(Object, int)}.
	 */
	@Override
	public final void set(T object, Integer value) {
		setIntValue(object, value.intValue());
	}
}

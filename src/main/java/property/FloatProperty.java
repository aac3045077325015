package property;

/**
 * Property whose value type is Float; setting is delegated to a primitive float setter.
 *
 * @param <T> The class on which the Property is declared.
 */
public abstract class FloatProperty<T> extends Property<T, Float> {
	public FloatProperty(String name) {
		// Float.class fixes the value type reported for every float property.
		super(Float.class, name);
	}

	/**
	 * Sets the property on the given object to a primitive float value.
	 */
	public abstract void setFloatValue(T object, float value);

	/**
	 * Unboxes the value and passes it to {@link #setFloatValue(Object, float)}.
	 */
	@Override
	public final void set(T object, Float value) {
		// Auto-unboxing means a null value throws NullPointerException before the setter is
		// reached.
		setFloatValue(object, value);
	}
}

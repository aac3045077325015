package property;

/**
 * A named value that belongs to a class.
 *
 * @param <T> The class on which the Property is declared.
 * @param <V> The type of the property
 */
public abstract class Property<T, V> {
	/**
	 * A descriptive name for the Property.
	 */
	private final String name;

	/**
	 * The runtime class of V, which the erased type parameter cannot supply.
	 */
	private final Class<V> valueType;

	/**
	 * @param name A descriptive name for the Property.
	 */
	public Property(Class<V> valueType, String name) {
		this.name = name;
		this.valueType = valueType;
	}

	/**
	 * @param object The object whose property is read.
	 * @return The current value of the property.
	 */
	public abstract V get(T object);

	/**
	 * Sets the value of the property on the given object. By default the property is read-only.
	 */
	public void set(T object, V value) {
		// Subclasses that override set become writable; the others stay read-only and throw here.
		throw new UnsupportedOperationException("Property " + getName() + " is read-only");
	}

	/**
	 * Returns the name of this Property.
	 */
	public String getName() {
		return name;
	}
}

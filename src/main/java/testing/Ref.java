package testing;

/**
 * A holder of one value, for code that must set a value seen by code outside it.
 *
 * @param <T> the type of the value
 */
public class Ref<T> {

	/** The held value; null until set. */
	public T value;
}

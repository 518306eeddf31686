package testing;

/**
 * A holder of a value of type T. TestCase.run makes one; nothing sets or reads a value yet, so it
 * has no members.
 *
 * @param <T> the type of the value
 */
public class Ref<T> {
}

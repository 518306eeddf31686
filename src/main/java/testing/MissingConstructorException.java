package testing;

/**
 * Thrown when a class has no public constructor taking the asked parameter types.
 */
public class MissingConstructorException extends Exception {
}

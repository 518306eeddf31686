package testing;

/**
 * Thrown when a class is not found on the classpath.
 */
public class MissingClassException extends Exception {
}

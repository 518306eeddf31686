package testing;

/**
 * Thrown when a reflective call threw. The cause is what it threw: an InvocationTargetException
 * when the program code itself threw, anything else when the call could not be made.
 */
public class ExceptionException extends Exception {

	/**
	 * @param cause what the reflective call threw
	 */
	ExceptionException(Throwable cause) {
		super(cause);
	}
}

package testing;

import java.io.ByteArrayOutputStream;

/**
 * Thrown when a reflective call ended with neither a result nor an exception to report, such as
 * when the static initialiser of the called class failed. Holds what the call printed.
 */
public class OutputException extends Exception {

	/** What the call printed on System.out. */
	public final ByteArrayOutputStream stdout;

	/** What the call printed on System.err. */
	public final ByteArrayOutputStream stderr;

	/**
	 * @param stdout See {@link #stdout}.
	 * @param stderr See {@link #stderr}.
	 * @param cause the Error that ended the call
	 */
	OutputException(ByteArrayOutputStream stdout, ByteArrayOutputStream stderr, Throwable cause) {
		super(cause);
		this.stdout = stdout;
		this.stderr = stderr;
	}
}

package testing;

import java.io.ByteArrayOutputStream;

/**
 * The outcome of one reflective call to program code: what it returned, and what it printed
 * meanwhile on System.out and System.err.
 */
public class CallResult {

	/** What the call returned; for a constructor, the new object. */
	public final Object result;

	/** What the call printed on System.out. */
	public final ByteArrayOutputStream stdout;

	/** What the call printed on System.err. */
	public final ByteArrayOutputStream stderr;

	/**
	 * @param result See {@link #result}.
	 * @param stdout See {@link #stdout}.
	 * @param stderr See {@link #stderr}.
	 */
	CallResult(Object result, ByteArrayOutputStream stdout, ByteArrayOutputStream stderr) {
		this.result = result;
		this.stdout = stdout;
		this.stderr = stderr;
	}
}

package testing;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;

/**
 * Reaches program code by reflection: loads classes, finds constructors and calls them while
 * capturing what they print. Calls made through here count their exceptions as program code
 * failures in a {@link TestCase}.
 */
public class Reflect {

	/** System.out and System.err as they were before the running captures; restored after them. */
	private static PrintStream original_out, original_err;

	/** Number of captures running, on all threads. */
	private static int captures = 0;

	/** The stdout and stderr capture of the calling thread; unset when it captures nothing. */
	private static final ThreadLocal<ByteArrayOutputStream[]> capture = new ThreadLocal<ByteArrayOutputStream[]>();

	/**
	 * Loads a class by name without initialising it, so that its static initialiser runs within
	 * the first captured call.
	 *
	 * @param name the binary name of the class
	 */
	public static Class loadClassFromClasspath(String name) throws MissingClassException {
		try {
			return Class.forName(name, false, Reflect.class.getClassLoader());
		} catch(ClassNotFoundException e) {
			throw new MissingClassException();
		}
	}

	/**
	 * Finds the public constructor of a class taking the given parameter types.
	 */
	public static Constructor getConstructor(Class c, Class... parameter_types) throws MissingConstructorException {
		try {
			return c.getConstructor(parameter_types);
		} catch(NoSuchMethodException e) {
			throw new MissingConstructorException();
		}
	}

	/**
	 * Calls a constructor, capturing what the calling thread prints meanwhile.
	 *
	 * @param con the constructor
	 * @param args its arguments
	 * @return the new object, with what the call printed
	 * @throws ExceptionException when the call threw; an InvocationTargetException as cause means the
	 * constructor itself threw
	 * @throws OutputException when the call ended by an Error, such as a failing static initialiser
	 */
	public static CallResult instantiate(Constructor con, Object[] args) throws ExceptionException, OutputException {
		ByteArrayOutputStream stdout = new ByteArrayOutputStream();
		ByteArrayOutputStream stderr = new ByteArrayOutputStream();
		startCapture(stdout, stderr);
		try {
			return new CallResult(con.newInstance(args), stdout, stderr);
		} catch(Exception e) {
			throw new ExceptionException(e);
		} catch(Error e) {
			throw new OutputException(stdout, stderr, e);
		} finally {
			endCapture();
		}
	}

	/**
	 * Routes what the calling thread prints into the given streams. The first running capture puts
	 * routing streams in place of System.out and System.err.
	 */
	private static synchronized void startCapture(ByteArrayOutputStream stdout, ByteArrayOutputStream stderr) {
		if(captures++ == 0) {
			original_out = System.out;
			original_err = System.err;
			System.setOut(new PrintStream(new Router(original_out, 0), true));
			System.setErr(new PrintStream(new Router(original_err, 1), true));
		}
		capture.set(new ByteArrayOutputStream[] {stdout, stderr});
	}

	/**
	 * Ends the calling thread's capture. The last running capture restores System.out and System.err.
	 */
	private static synchronized void endCapture() {
		capture.remove();
		if(--captures == 0) {
			System.setOut(original_out);
			System.setErr(original_err);
		}
	}

	/**
	 * Writes to the calling thread's capture, or to the stream it stands in for when that thread
	 * captures nothing.
	 */
	private static class Router extends OutputStream {

		/** The stream this stands in for. */
		private final PrintStream original;

		/** 0 for the stdout capture, 1 for the stderr capture. */
		private final int index;

		Router(PrintStream original, int index) {
			this.original = original;
			this.index = index;
		}

		/** The stream that the calling thread's output goes to. */
		private OutputStream target() {
			ByteArrayOutputStream[] c = capture.get();
			return c == null ? original : c[index];
		}

		@Override
		public void write(int b) throws IOException {
			target().write(b);
		}

		/** Hands a whole write on at once, so that other threads' output cannot split it. */
		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			target().write(b, off, len);
		}
	}
}

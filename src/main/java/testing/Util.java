package testing;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Small helpers for the reports.
 */
public class Util {

	/**
	 * Gives the stack trace of a throwable as text, as printStackTrace writes it.
	 *
	 * @param t the throwable
	 * @return the stack trace, causes included
	 */
	public static String createTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}

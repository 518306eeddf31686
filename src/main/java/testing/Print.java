package testing;

import java.util.Map;

/**
 * Collects error and log text and prints test-case reports, the final summary and the periodic
 * statistics. Public entry points are synchronized so output from concurrent test threads does not
 * interleave.
 */
public class Print {

	/** Will be printed if output-delay is not -1. Saves the time (in ms) at
	 * which was last printed, so it will know when to print the next time.
	 * The time is just set to the current when this constructor is called. */
	private long last_time_printed;
	
	/**
	 * Storage of the error messages that occurred during testing. 
	 * Initialized in constructor.
	 * <br><br>
	 * todo should maybe be saved in a text file in case program crashes
	 * 
	 * @see #addError
	 */
	@SuppressWarnings("StringBufferField")
	private StringBuilder errors = new StringBuilder();

	/**
	 * Storage of printout messages.
	 * <br><br>
	 * todo should maybe be saved in a text file in case program crashes
	 *
	 * @see #log
	 */
	@SuppressWarnings("StringBufferField")
	private StringBuilder messages = new StringBuilder();

	/** Reference to the testing-state. Used for outro and for
	 * displaying common change-data.
	 */
	private final TestingState ts;

	/**
	 * Should only be called from in this class, or from in {@link testing.TestingState}.
	 *
	 * @param ts See {@link #ts}.
	 */
	protected Print(TestingState ts) {
		// Starting the clock here makes the first periodic statistics wait one full output delay.
		updatePeriodicTime();
		this.ts = ts;
	}

	/**
	 * When storing up errors, they are all stored together. They can
	 * be printed by using {@link #outro}.
	 * 
	 * @param s Error description of the error. No line-break-stuff has to be
	 * done. It will appear on it's own line.
	 */
	protected synchronized void addError(String s){
		// The trailing newline keeps each error on its own line in the outro.
		errors.append(s);
		errors.append("\n");
	}

	/**
	 * Outputs the given message to {@link #messages}.
	 *
	 * @param s the string to store in to {@link #messages}
	 */
	protected synchronized void log(String s){
		messages.append(s);
	}

	/**
	 * Outputs the {@link #messages}.
	 */
	private synchronized void printMessages(){
		System.out.println(messages);
		messages.setLength(0); //Clear the message-storage.
	}

	/**
	 * Prints an intro before user-oriented testing.
	 */
	protected synchronized void intro() {
		System.out.println("Press any key to stop testing..\n");
		// The intro counts as printing, so the periodic statistics are pushed back again.
		updatePeriodicTime();
	}

	/**
	 * Specifies that testing is done, and prints
	 * some information about testing.
	 */
	protected synchronized void outro() {
		if(ts.getTermination() == Termination.Done){
			System.out.println("<terminated since done with testing>");
		} else if(ts.getTermination() == Termination.User) {
			System.out.println("<terminated by user>");

			// On user termination the error block is shown only if errors exist. On error
			// termination it is shown even when empty. Clearing keeps a second outro from
			// repeating the errors.
			if(errors.length() != 0){
				System.out.println("Error messages:");
				System.out.println(errors);
				errors.setLength(0);
			}
		} else if(ts.getTermination() == Termination.Error) {
			System.out.println("<terminated because of errors>");
			System.out.println("Error messages:");
			System.out.println(errors);
			errors.setLength(0);
		} else if(ts.getTermination() == Termination.Failure) {
			System.out.println("<terminated because of test case failure>");
		} else {
			System.out.println("<terminated by unknown reason>");
		}
		// Successes are derived. For example, 10 done with 3 failures prints "successes: 7".
		System.out.println("tests: "+ts.getTestsDone()+"/"+ts.getTestAmount()+
				", successes: "+(ts.getTestsDone()-ts.getTestFailures())+
				", failures: "+ts.getTestFailures());
	}

	/**
	 * Prints some information to user before running.
	 * Information according to {@link #testCaseDescAfter(TestCase, int, int, int, int)}.
	 * Prints the input-description to user.
	 */
	synchronized void testCaseBefore(TestCase tc) throws TestCaseNotRunException {
		// Used only at verbosity 5, before the case runs. This is why testCaseDescAfter skips the
		// header and output description at verbosity 5.
		System.out.println(getTestCaseHeader(tc.getNumber()));
		System.out.println("Input description:");
		System.out.println(tc.getInputDescription() + "\n");	
		System.out.println("Expected program output:");
		System.out.println(tc.getOutputDescription() + "\n");
	}

	/**
	 * Print information according to given verbosity-levels, blocking.
	 *
	 * @param tc The test case just finished.
	 */
	synchronized void testCaseAfter(TestCase tc) throws TestCaseNotRunException {
		// Each tuple gives the verbosity at which each part appears. Successes show nothing at the
		// default verbosity 0 and everything at 4. Failures show everything at 0 and only the
		// header at -3. Errors show all parts at every allowed verbosity.
		if (tc.getResult().equals(TestCase.Result.Success)) {
			testCaseDescAfter(tc, 1,2,3,4);
		}else if (tc.getResult().equals(TestCase.Result.Failure)) {
			testCaseDescAfter(tc, -3,-2,-1,0);
		} else if (tc.getResult().equals(TestCase.Result.Error)) {
			testCaseDescAfter(tc, -4,-4,-4,-4);
		}
	}

	/**
	 *
	 * @param number Number of the test case finished
	 */
	private static String getTestCaseHeader(long number) {
		StringBuffer b = new StringBuffer();
		b.append("--- test case ");
		b.append(number+" ");
		// Pads the header to 80 characters. For number 7 the prefix "--- test case 7 " is 16
		// characters, so 64 dashes follow.
		while(b.length() < 80)
			b.append('-');

		return b.toString();
	}

	/**
	 * Print information according to given verbosity-levels, blocking.
	 *
	 * Prints test-case information depending on the verbosity of said
	 * prints. Each part is printed if the verbosity is greater/equal its level.
	 * The failure-explanation is only printed if the test case did not succeed.
	 *
	 * @param aLevel for "--- test case xx ---", program input description
	 * @param bLevel for failure-explanation
	 * @param cLevel for program output-description
	 * @param dLevel for program output including return-values, stdout and stderr
	 */
	private void testCaseDescAfter(TestCase tc, int aLevel, int bLevel, int cLevel, int dLevel) throws TestCaseNotRunException {
		// aLevel must be the lowest because the final block uses it alone to decide whether
		// anything was printed. A higher aLevel could print parts without resetting the periodic
		// clock.
		if (aLevel > bLevel || aLevel > cLevel || aLevel > dLevel) {
			throw new IllegalArgumentException("a must be smallest");
		}
		if (ts.verbosity >= aLevel) {
			// Test case number, and input description
			if(ts.verbosity!=5) {
				System.out.println(getTestCaseHeader(tc.getNumber()));
				System.out.println("Input description:");
				System.out.println(tc.getInputDescription() + "\n");
			}
		}

		// Failure explanation
		if (ts.verbosity >= bLevel) {
			if (!tc.getResult().equals(TestCase.Result.Success)) { // if fail, then fail explanation
				System.out.println("Explanation of failure:");
				System.out.println(tc.getExplanation() + "\n");
			}
		}

		// Expected program output-description
		if (ts.verbosity >= cLevel) {
			if(ts.verbosity!=5) {
				System.out.println("Expected program output:");
				System.out.println(tc.getOutputDescription() + "\n");
			}
		}
		
		// Program "output"
		// Whatever the program produced
		if (ts.verbosity >= dLevel) {
			clientOutput(tc);	
			System.out.println("");
		}
		
		// Something was printed, so postpone the periodic statistics
		if (ts.verbosity >= aLevel) {
			updatePeriodicTime();
			System.out.println("");
		}
	}

	/**
	 * Tries to get the output from the test case, and print it.
	 */
	private static void clientOutput(TestCase tc) throws TestCaseNotRunException {
		System.out.println("Output from calls to program code:");

		StringBuilder output = new StringBuilder();
		Map<String, CallResult> map = tc.getOutput();
		if (map != null) {
			// The map is a HashMap, so calls are listed in no particular order.
			for (String name : map.keySet()) {
				CallResult res = map.get(name);
				if (res == null)
					continue;
				if (res.result != null) {
					output.append(name + " (return value):");
					String str = res.result.toString();
					// Multi-line values start on a fresh line after the label, and single-line values
					// stay on the label line.
					if (str.indexOf('\n') != -1) {
						output.append("\n");
					}
					output.append(str);
					output.append("\n");
				}
				// The stdout of "main" is shown even when empty. For other calls it is shown only
				// when something was written.
				if (res.stdout != null && (res.stdout.size() != 0 || name.equals("main"))) {
					output.append(name + " (stdout):");
					String str = res.stdout.toString();
					if (str.indexOf('\n') != -1) {
						output.append("\n");
					}
					output.append(str);
					output.append("\n");
				}
				if (res.stderr != null && (res.stderr.size() != 0 || name.equals("main"))) {
					output.append(name + " (stderr):");
					String str = res.stderr.toString();
					if (str.indexOf('\n') != -1) {
						output.append("\n");
					}
					output.append(str);
					output.append("\n");
				}

				//todo missing creation of line-breaks on longer output between return and stdout, stdout and stderr.

			}
		}
		if (output.length() == 0) {
			// An empty report still prints blank lines, so the block layout stays the same.
			System.out.println("\n");
		} else {
			System.out.println(output);
		}
	}

	/**
	 * Sets the time of the last printing to now.
	 */
	private void updatePeriodicTime() {
		last_time_printed = System.currentTimeMillis();
	}

	/**
	 * Prints info such as tests done so far etc..
	 * This only prints if {@link TestingState#output_delay} isn't -1.
	 *
	 * @param testsDone
	 * @param failures
	 */
	synchronized void periodic(long testsDone,long failures) {
		// -1 disables the statistics entirely.
		if (ts.output_delay == -1) {
			return;
		}
		long now = System.currentTimeMillis();
		// Prints only when strictly more than output_delay ms have passed. There is no timer: with
		// a 3000 ms delay and a last print at t=10000, a call at 13000 prints nothing, and the
		// next call after 13000 prints.
		if (last_time_printed+ts.output_delay < now) { // then print
			last_time_printed = now;
			System.out.println(testsDone +"/"+ts.getTestAmount()+" tests done so far. " +
					"successes: "+(testsDone-failures) +
					", failures: "+failures +
					".");
		}
	}
}

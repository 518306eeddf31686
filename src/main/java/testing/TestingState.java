package testing;

/**
 * What testing is set to do and how far it has come: the options, the generator, the figures and
 * why testing ended. Safe to use from several threads.
 */
public class TestingState {

	/** Whether testing goes on after a test case that did not succeed (-c). */
	private final boolean continue_mode;

	/** Interval of the periodic statistics in ms, or -1 for none (-d). */
	final long output_delay;

	/** Most test cases to hand out (-m). */
	private final long max_test_cases;

	/** Number of threads that run test cases (-t). */
	final int thread_count;

	/** How much of each test case is reported (-v). */
	final int verbosity;

	/** Where the test cases come from. */
	private final TestCaseGenerator tcg;

	/** Prints the reports of this testing. */
	final Print print = new Print(this);

	/** Test cases handed out, done, and done without success. */
	private long handed_out = 0, tests_done = 0, test_failures = 0;

	/** Why testing ended; null while it goes on. */
	private Termination termination = null;

	/**
	 * Takes the options of Testing.main. The generator has skipped skip_count test cases itself.
	 */
	TestingState(boolean continue_mode, long output_delay, long max_test_cases, long skip_count, int thread_count, int verbosity, TestCaseGenerator tcg) {
		this.continue_mode = continue_mode;
		this.output_delay = output_delay;
		this.max_test_cases = max_test_cases;
		this.thread_count = thread_count;
		this.verbosity = verbosity;
		this.tcg = tcg;
	}

	/**
	 * Hands out the next test case.
	 *
	 * @return the test case, or null once the -m amount has been handed out, the generator is dry
	 * or testing is to stop
	 */
	synchronized TestCase makeTestCase() {
		if(termination != null || handed_out >= max_test_cases) {
			return null;
		}
		TestCase tc = tcg.next();
		if(tc != null) {
			handed_out++;
		}
		return tc;
	}

	/**
	 * Counts a test case that has been run. One that did not succeed is a failure, and stops
	 * testing with {@link Termination#Failure} unless -c is given.
	 */
	synchronized void addToResults(TestCase tc) throws TestCaseNotRunException {
		boolean failed = tc.getResult() != TestCase.Result.Success;
		tests_done++;
		if(failed) {
			test_failures++;
			if(!continue_mode && (termination == null || termination == Termination.Done)) {
				termination = Termination.Failure;
			}
		}
		print.periodic(tests_done, test_failures);
	}

	/**
	 * Whether to go on with the next test case: false once a termination is set.
	 */
	synchronized boolean shouldContinue() {
		return termination == null;
	}

	/**
	 * Keeps an error message for the outro, and stops testing because of errors unless the user
	 * stopped it.
	 */
	synchronized void addError(String s) {
		print.addError(s);
		if(termination != Termination.User) {
			termination = Termination.Error;
		}
	}

	/**
	 * Sets {@link Termination#User}, unless testing has ended already.
	 */
	synchronized void setUserTermination() {
		if(termination == null) {
			termination = Termination.User;
		}
	}

	/**
	 * Sets {@link Termination#Done}, unless testing has ended for another reason.
	 */
	synchronized void setDoneTermination() {
		if(termination == null) {
			termination = Termination.Done;
		}
	}

	/** Why testing ended; null while it goes on. */
	synchronized Termination getTermination() {
		return termination;
	}

	/** The number of test cases run so far. */
	synchronized long getTestsDone() {
		return tests_done;
	}

	/** The number of test cases so far that did not succeed. */
	synchronized long getTestFailures() {
		return test_failures;
	}

	/** The most test cases to run (-m). */
	long getTestAmount() {
		return max_test_cases;
	}
}

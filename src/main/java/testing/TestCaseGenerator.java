package testing;

/**
 * Makes the numbered test cases that Testing runs. A generator is built through its public
 * constructor taking String[], which gets the generator arguments of the command line.
 */
public abstract class TestCaseGenerator {

	/** Number of the next test case. Counts from 0, skipped test cases included. */
	private long next_number = 0;

	/**
	 * Makes the test case with the given number.
	 *
	 * @param number the number to give the test case
	 * @return the test case, or null when there are no more
	 */
	protected abstract TestCase generate(long number);

	/**
	 * Whether the test cases may run at the same time on several threads (-t).
	 * False unless overridden.
	 */
	public boolean concurrencySupported() {
		return false;
	}

	/**
	 * Makes the next test case.
	 *
	 * @return the test case, or null when there are no more
	 */
	TestCase next() {
		TestCase tc = generate(next_number);
		if(tc != null) {
			next_number++;
		}
		return tc;
	}

	/**
	 * Makes and drops the given amount of test cases, so that the numbers of later test cases go
	 * on from there.
	 */
	public void skip(long amount) {
		for(long i=0; i<amount && next()!=null; i++) {
			// The test case is dropped.
		}
	}
}

package testing;

/**
 * Generates and runs test cases one at a time on the calling thread until the generator runs dry
 * or the state says to stop.
 */
public class SingleThreadedTesting implements Runnable {

	private final TestingState ts;

	public SingleThreadedTesting(TestingState ts) {
		this.ts = ts;
	}

	/** Runs testing until finished */
	@Override
	public void run() {

		try {

			while(true) {
				// generate a test case
				TestCase tc = ts.makeTestCase();
				if(tc==null) {
					// generator is done with test cases
					return;
				}
				// Shows the description before running, so a slow or hanging case is already
				// identified on screen.
				if(ts.verbosity==5) {
					ts.print.testCaseBefore(tc);
				}
				// run test case
				tc.run();
	
				ts.addToResults(tc);
	
				ts.print.testCaseAfter(tc);
	
				if(!ts.shouldContinue()) {
					return;
				}
			}

		} catch(InterruptedException e) {
			ts.addError("Testing was interrupted.");
			return;
		} catch(TestCaseNotRunException e) {
			ts.addError("Trying to get result of a test case which has not been run.");
			return;
		} finally {
			// We should always be done here, so just ensure this is set:
			ts.setDoneTermination();
		}
	}
	
}

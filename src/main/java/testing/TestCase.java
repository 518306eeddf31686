package testing;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * A numbered test whose result stays null until run finishes. Until then the result, output and
 * explanation getters throw.
 */
public abstract class TestCase implements Comparable<TestCase> {

	public enum Result {
		Success,
		Failure,
		Error
	};

	private long number;

	/**
	 * Gets initialized to null.
	 * Set once the test case has been run.
	 */
	private Result result = null;

	protected final StringBuilder expl = new StringBuilder();
	protected final Map<String,CallResult> outputs = new HashMap<String,CallResult>();

	/**
	 * Milliseconds that run waits for runTest, in each of three rounds, before it interrupts it.
	 * A subclass sets it above 0 to limit a test case that may hang; 0 runs it with no limit.
	 */
	protected int timeout = 0;

	/* The actual implementation of the testcase (isn't aware of the number)
	 * returns true if the test shows correct behaviour
	 * @exception Exception any exception (especially ExceptionException)
	 */
	protected abstract boolean runTest() throws Exception;

	/**
	 * Creates a test case with the given number.
	 */
	protected TestCase(long number) {
		this.number = number;
	}

	public void run() throws InterruptedException {
		// A timeout of 0 or less runs the test directly on the calling thread, with no time limit.
		if(timeout<=0) {
			runAndRecord();
			return;
		}
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				runAndRecord();
			}
		});
		// A daemon thread cannot keep the JVM alive if the test case never ends.
		t.setDaemon(true);
		t.start();
		// Attempt to interrupt the test case and get it to die.
		// This will work when it is inside a call to java's threading library.
		for(int i=0; i<3; i++) {
			if(!t.isAlive()) {
				break;
			}
			t.join(timeout);
			t.interrupt();
		}
		// A null result means runAndRecord did not finish within the rounds, so the case is recorded
		// as an error.
		if(result == null) {
			expl.append("Test case timed out. Unable to interrupt.");
			result = Result.Error;
		}
	}

	private void runAndRecord() {
		try {
			// Only Exception is caught here. Other throwables leave the result null.
			if(runTest()) {
				result=TestCase.Result.Success;
			} else {
				result=TestCase.Result.Failure;
			}
		} catch(ExceptionException ee) {
			Throwable t = ee.getCause();
			// An InvocationTargetException means the invoked program code itself threw, which
			// counts as a test failure. Any other cause means the test case could not invoke the
			// code, which counts as an error.
			if(t instanceof InvocationTargetException) {
				Throwable t2 = t.getCause();
				expl.append("Program code failed with: \""+t2+"\"\n");
				expl.append(Util.createTrace(t2));
				result=TestCase.Result.Failure;
			} else {
				expl.append("Test case code failed to invoke program code. Failed with: \""+t+"\"\n");
				expl.append(Util.createTrace(t));
				result=TestCase.Result.Error;
			}
		} catch(Exception e) {
			expl.append("Test case code failed with: \""+e+"\"\n");
			expl.append(Util.createTrace(e));
			result=TestCase.Result.Error;
		}
	}

	/**
	 * Gets the number of this TestCase.
	 *
	 * @return the number
	 */
	public final long getNumber() {
		return number;
	}

	/**
	 * Compares this test case to the given test case.
	 *
	 * The contract for this method is that it returns some negative integer,
	 * zero, or some positive integer as this object is less than, equal
	 * to, or greater than the specified object.
	 *
	 * @param tc the {@link TestCase} to compare to
	 */
	@Override
	public int compareTo(TestCase tc) {
		long a = getNumber();
		long b = tc.getNumber();
		// Explicit comparisons avoid the overflow and int truncation that subtracting the two
		// longs could cause.
		if (a < b) {
			return -1;
		}
		else if (a == b) {
			return 0;
		}	
		else {	
			return 1;
		}
	}

	/**
	 * Throws an exception if result hasn't been set yet.
	 */
	public final Result getResult() throws TestCaseNotRunException {
		if (result == null) throw new TestCaseNotRunException();
		return result;
	}

	/**
	 * Throws an exception if result hasn't been set yet.
	 */
	public final Map<String,CallResult> getOutput() throws TestCaseNotRunException {
		if (result == null) throw new TestCaseNotRunException();
		return outputs;
	}

	/**
	 * Input description. Intended for use for user information after test.
	 * Not necessarily including all of input-param details.
	 */
	public abstract String getInputDescription();

	/**
	 * How the program should behave. Intended for user information after test.
	 * Not necessarily including all of expected output-details.
	 */
	public abstract String getOutputDescription();

	/**
	 * Throws an exception if result hasn't been set yet.
	 */
	public final String getExplanation() throws TestCaseNotRunException {
		if (result == null) throw new TestCaseNotRunException();
		return expl.toString();
	}
}

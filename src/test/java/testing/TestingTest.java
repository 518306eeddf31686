/*
 * Drives Testing.main end to end as a command-line user would, swapping System.out, System.err and
 * System.in for in-memory streams and then checking the printed text. The nested generators script
 * the test cases: Scripted turns each argument letter into one numbered case whose runTest builds
 * Program reflectively, and its subclasses change concurrency, never run out, or break generator
 * construction in set ways. Each test calls run or runWithInput with flags, a generator class name
 * and its arguments, and asserts on substrings, order or the ending of the combined output.
 */
package testing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Runs Testing.main as a user would, with the small generators below.
 */
public class TestingTest {

	/**
	 * Program code for the test cases: prints its argument on stdout and stderr, and throws when
	 * it starts with "p".
	 */
	public static class Program {
		private final String s;

		public Program(String s) {
			// Both lines are printed inside Reflect.instantiate's capture, so they come out under
			// the "prog (stdout)" and "prog (stderr)" sections that the reports are checked for.
			System.out.println("out "+s);
			System.err.println("err "+s);
			if(s.startsWith("p")) {
				// Thrown inside the reflective call, this reaches the test case wrapped in an
				// ExceptionException, and the p cases expect it to be reported as "Program code
				// failed with" plus its stack trace.
				throw new IllegalStateException("program "+s);
			}
			this.s = s;
		}

		@Override
		public String toString() {
			return "ret "+s;
		}
	}

	/**
	 * One test case a letter of its arguments: s succeeds, f fails, p fails in program code,
	 * e fails in its own code, a cannot invoke the program code, w waits 150 ms and succeeds.
	 */
	public static class Scripted extends TestCaseGenerator {
		private final String[] letters;

		public Scripted(String[] args) {
			letters = args;
		}

		@Override
		public boolean concurrencySupported() {
			return true;
		}

		@Override
		protected TestCase generate(long number) {
			if(number >= letters.length) {
				return null;
			}
			// Each case keeps only its own letter; with arguments "s f p", number 2 gets p.
			final String letter = letters[(int)number];
			return new TestCase(number) {
				@Override
				protected boolean runTest() throws Exception {
					// Marks in the output that case n ran; tests check that it is there and where
					// it falls against the report header.
					System.out.println("running "+getNumber());
					if(letter.equals("e")) {
						// An exception from the test case's own code, not passed through Reflect,
						// is expected to be reported as "Test case code failed with" rather than
						// as a program failure.
						throw new IllegalArgumentException("own code");
					}
					if(letter.equals("w")) {
						Thread.sleep(150);
					}
					// For a, the Integer 1 does not fit the String parameter, so newInstance
					// throws IllegalArgumentException before Program runs, expected as a failure
					// to invoke program code; otherwise s at number 3 passes "s3", giving "out s3"
					// and "ret s3".
					Object arg = letter.equals("a") ? (Object)1 : letter+getNumber();
					outputs.put("prog", Reflect.instantiate(Reflect.getConstructor(Program.class, String.class), new Object[] {arg}));
					// Only f returns false here; p never reaches this line because instantiate
					// throws.
					return !letter.equals("f");
				}

				@Override
				public String getInputDescription() {
					return "input "+letter;
				}

				@Override
				public String getOutputDescription() {
					return "output "+letter;
				}
			};
		}
	}

	/** Like Scripted, without concurrency. */
	public static class Serial extends Scripted {
		public Serial(String[] args) {
			super(args);
		}

		@Override
		public boolean concurrencySupported() {
			return false;
		}
	}

	/** Test cases that never run out. */
	public static class Endless extends Scripted {
		public Endless(String[] args) {
			// Ignores its arguments and scripts a single s, so the null that NoStringArray passes
			// does no harm.
			super(new String[] {"s"});
		}

		@Override
		protected TestCase generate(long number) {
			// Never returns null and numbers every case 0, so only -m, a key, a failure or an
			// error ends testing.
			return super.generate(0);
		}
	}

	/** Has no String[] constructor. */
	public static class NoStringArray extends Endless {
		public NoStringArray(int i) {
			// With only an int constructor, the String[] constructor that generators need is not
			// found.
			super(null);
		}
	}

	/** Prints, then throws in its constructor. */
	public static class Throwing extends Endless {
		public Throwing(String[] args) {
			super(args);
			System.out.println("constructing");
			// The test expects the report to begin with this exception's class and message and to
			// show no "Press any key" prompt.
			throw new IllegalStateException("no generator");
		}
	}

	/** Its static initialiser fails. */
	public static class FailingStatic extends Endless {
		static {
			System.out.println("static output");
			// The always-true if lets the block throw, since Java rejects a static initialiser
			// that cannot complete normally; the test expects the failure report followed by
			// "static output".
			if(true) {
				throw new IllegalStateException("static");
			}
		}

		public FailingStatic(String[] args) {
			super(args);
		}
	}

	/** Prints the arguments it gets. */
	public static class Arguments extends Endless {
		public Arguments(String[] args) {
			super(args);
			// Given "a  b\tc", the test expects "args a|b|c", so generator arguments are split on
			// runs of whitespace.
			System.out.println("args "+String.join("|", args));
		}
	}

	/** Runs Testing.main with the given standard input, and gives what it printed. */
	private static String runWithInput(String input, String... args) throws Exception {
		// The real streams are saved so that finally restores them even when main throws; stdout
		// and stderr share one stream, so their relative order shows in one string.
		PrintStream out = System.out, err = System.err;
		InputStream in = System.in;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(printed, true);
		System.setOut(ps);
		System.setErr(ps);
		// These bytes are the keyboard input that can stop testing; run passes none.
		System.setIn(new ByteArrayInputStream(input.getBytes()));
		try {
			Testing.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(in);
		}
		return printed.toString();
	}

	/** Runs Testing.main with an empty standard input. */
	private static String run(String... args) throws Exception {
		return runWithInput("", args);
	}

	private static final String SCRIPTED = "testing.TestingTest$Scripted";

	@Test
	public void versionHelpAndUnknownOption() throws Exception {
		assertEquals("Testing Version: 1.2.0\n", run("--version"));
		assertTrue(run("--help").contains("Usage:"));
		assertTrue(run("--bogus", SCRIPTED).contains("Unknown flag 'bogus'"));
		assertTrue(run().contains("Parameter 'test-generator' is required"));
	}

	@Test
	public void invalidOptionValuesRunNothing() throws Exception {
		// Each row holds a flag, an invalid value and the expected message; "running" must not
		// appear, so no case may start once an option is invalid.
		String[][] cases = {
			{"-d", "50", "output-delay must be an integer >=100 or -1"},
			{"-m", "-1", "Invalid size specification '-1'"},
			{"-s", "-1", "Invalid size specification '-1'"},
			{"-t", "-2", "threads must be an int >=-1"},
			{"-v", "6", "verbosity must be an int in [-4..5]"},
		};
		for(String[] c : cases) {
			String printed = run(c[0], c[1], SCRIPTED, "s");
			assertTrue(printed.contains(c[2]), printed);
			assertFalse(printed.contains("running"), printed);
		}
	}

	@Test
	public void generatorCreation() throws Exception {
		assertEquals("Could not find class \"testing.Nope\"\n", run("testing.Nope"));
		assertEquals("No constructor taking String[] found in the test generator class \"NoStringArray\".\n",
				run("testing.TestingTest$NoStringArray"));
		String printed = run("testing.TestingTest$Throwing");
		assertTrue(printed.startsWith("Test generator constructor failed with java.lang.IllegalStateException: no generator\n"), printed);
		assertFalse(printed.contains("Press any key"), printed);
		printed = run("testing.TestingTest$FailingStatic");
		assertTrue(printed.startsWith("Failed to instantiate the test generator.\nstatic output\n"), printed);
		// -m 0 builds the generator but hands out no case, so testing ends as done with 0/0.
		printed = run("-m", "0", "testing.TestingTest$Arguments", "a  b\tc");
		assertTrue(printed.startsWith("args a|b|c\n"), printed);
		assertTrue(printed.endsWith("<terminated since done with testing>\ntests: 0/0, successes: 0, failures: 0\n"), printed);
	}

	@Test
	public void reportsFollowVerbosity() throws Exception {
		String printed = run("-c", SCRIPTED, "s f");
		assertFalse(printed.contains("test case 0 "), printed);
		assertTrue(printed.contains("--- test case 1 ---"), printed);
		assertTrue(printed.contains("Input description:\ninput f\n\nExplanation of failure:\n\n\nExpected program output:\noutput f\n"), printed);
		assertTrue(printed.contains("prog (return value):ret f1\nprog (stdout):\nout f1\n\nprog (stderr):\nerr f1\n"), printed);
		// Without -m the limit shown is Long.MAX_VALUE; with -c both cases run, giving 2 done, 1
		// success, 1 failure.
		assertTrue(printed.endsWith("<terminated since done with testing>\ntests: 2/" + Long.MAX_VALUE + ", successes: 1, failures: 1\n"), printed);

		printed = run("-c", "-v", "4", SCRIPTED, "s");
		assertTrue(printed.indexOf("running 0") < printed.indexOf("test case 0"), printed);
		assertTrue(printed.contains("prog (return value):ret s0"), printed);
		printed = run("-c", "-v", "5", SCRIPTED, "s");
		assertTrue(printed.indexOf("Expected program output:") < printed.indexOf("running 0"), printed);

		// At -v -4 the failing f is expected to go unreported while the erring e gets a report; at
		// -v -3 a failure gets its header but no explanation.
		printed = run("-c", "-v", "-4", SCRIPTED, "f e");
		assertFalse(printed.contains("test case 0 "), printed);
		assertTrue(printed.contains("--- test case 1 ---"), printed);
		printed = run("-c", "-v", "-3", SCRIPTED, "f");
		assertTrue(printed.contains("--- test case 0 ---"), printed);
		assertFalse(printed.contains("Explanation of failure"), printed);
	}

	@Test
	public void exceptionsInProgramCodeFailAndInTestCodeErr() throws Exception {
		String printed = run("-c", "-v", "-4", SCRIPTED, "p e a");
		assertFalse(printed.contains("test case 0 "), printed);
		assertTrue(printed.contains("Test case code failed with: \"java.lang.IllegalArgumentException: own code\""), printed);
		assertTrue(printed.contains("Test case code failed to invoke program code. Failed with: \"java.lang.IllegalArgumentException"), printed);
		printed = run("-c", SCRIPTED, "p");
		assertTrue(printed.contains("Program code failed with: \"java.lang.IllegalStateException: program p0\"\n"
				+ "java.lang.IllegalStateException: program p0\n\tat testing.TestingTest$Program.<init>"), printed);
		assertTrue(printed.endsWith("tests: 1/" + Long.MAX_VALUE + ", successes: 0, failures: 1\n"), printed);
	}

	@Test
	public void stopsAtFirstFailureUnlessContinued() throws Exception {
		String printed = run(SCRIPTED, "s f s");
		assertFalse(printed.contains("running 2"), printed);
		assertTrue(printed.endsWith("<terminated because of test case failure>\ntests: 2/" + Long.MAX_VALUE + ", successes: 1, failures: 1\n"), printed);
		printed = run("-c", SCRIPTED, "s f s");
		assertTrue(printed.endsWith("<terminated since done with testing>\ntests: 3/" + Long.MAX_VALUE + ", successes: 2, failures: 1\n"), printed);
	}

	@Test
	public void maxAndSkip() throws Exception {
		// -s 1 drops case 0, the f, and -m 2 hands out cases 1 and 2, so numbering goes on after
		// the skip and case 3 never runs.
		String printed = run("-v", "1", "-s", "1", "-m", "2", SCRIPTED, "f s s s");
		assertFalse(printed.contains("running 0") || printed.contains("running 3"), printed);
		assertTrue(printed.contains("--- test case 1 ---") && printed.contains("--- test case 2 ---"), printed);
		assertTrue(printed.endsWith("tests: 2/2, successes: 2, failures: 0\n"), printed);
	}

	@Test
	public void periodicStatistics() throws Exception {
		// Each w sleeps 150 ms, longer than the 100 ms interval, so a periodic line is expected;
		// -d -1 must print none.
		String printed = run("-d", "100", SCRIPTED, "w w w");
		assertTrue(printed.contains("/" + Long.MAX_VALUE + " tests done so far. successes: "), printed);
		assertFalse(run("-d", "-1", SCRIPTED, "w w w").contains("so far"));
	}

	@Test
	public void threadsRunEachCaseOnceWithItsOwnOutput() throws Exception {
		String[] threads = {"4", "-1"};
		for(String t : threads) {
			// Both 4 and -1 threads are run; the 40 arguments each must run once, and each report
			// may hold only its own out and err lines, showing that concurrent captures stay
			// apart.
			String printed = run("-v", "4", "-t", t, SCRIPTED, "s ".repeat(40));
			assertTrue(printed.endsWith("<terminated since done with testing>\ntests: 40/" + Long.MAX_VALUE + ", successes: 40, failures: 0\n"), printed);
			for(int n=0; n<40; n++) {
				assertTrue(printed.contains("running "+n+"\n"), printed);
				// The dash run followed by a newline keeps "test case 1" from matching "test case
				// 10"; the second find must fail, so each case is reported once.
				Matcher m = Pattern.compile("--- test case "+n+" -+\n").matcher(printed);
				assertTrue(m.find(), printed);
				String report = printed.substring(m.end()).split("--- test case ")[0];
				assertTrue(report.contains("prog (stdout):\nout s"+n+"\n\n"), report);
				assertTrue(report.contains("prog (stderr):\nerr s"+n+"\n\n"), report);
				assertFalse(m.find(), printed);
			}
		}
		// With two threads, cases after the f may or may not start, so only the end reason and a
		// single failure are asserted.
		String printed = run("-t", "2", SCRIPTED, "s s f s s s s s s s");
		assertTrue(printed.contains("<terminated because of test case failure>"), printed);
		assertTrue(printed.contains("failures: 1\n"), printed);
		assertEquals("Test case generator \"testing.TestingTest$Serial\" does not support concurrency.\n",
				run("-t", "2", "testing.TestingTest$Serial", "s"));
	}

	@Test
	public void keyStopsTesting() throws Exception {
		// The "x" line is the key; Endless with -m 1000000 keeps testing going until it is read.
		String printed = runWithInput("x\n", "-t", "2", "-m", "1000000", "testing.TestingTest$Endless");
		assertTrue(printed.contains("<terminated by user>\ntests: "), printed);
	}
}

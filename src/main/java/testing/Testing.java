/*
 * Parses and checks the command line, then builds and runs a test session from it. A generator
 * class named on the command line is loaded from the classpath and built through its String[]
 * constructor, which receives the whitespace-split generator arguments. Its TestingState is shared
 * by the chosen runner and the Print helper it owns. After the requested skip, the runner runs on
 * the calling thread. A daemon thread watching standard input can end testing early, and the outro
 * prints the summary once the runner returns.
 */
package testing;

import com.martiansoftware.jsap.FlaggedOption;
import com.martiansoftware.jsap.JSAP;
import com.martiansoftware.jsap.JSAPException;
import com.martiansoftware.jsap.JSAPResult;
import com.martiansoftware.jsap.Parameter;
import com.martiansoftware.jsap.SimpleJSAP;
import com.martiansoftware.jsap.Switch;
import com.martiansoftware.jsap.UnflaggedOption;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Command line entry point that generates test cases and runs them.
 */
public class Testing {

	/** Version of the entire testing-code. */
	static String version = "1.2.0";

	/**
	 * Parses the command line, creates the test generator and runs the test cases.
	 *
	 * @param args the command line arguments
	 */
	public static void main(String[] args) throws JSAPException {

		// Defaults are a 3000 ms statistics interval, no practical case limit, no skipping, zero
		// threads (single-threaded) and verbosity 0. The generator name is optional to JSAP so
		// that --version works alone.
		SimpleJSAP jsap = new SimpleJSAP(
			"java "+Testing.class.getSimpleName(),
			"Given a test generator (and whatever arguments the generator requires), it will generate test cases and run them.",
			new Parameter[] {
				new Switch("version", JSAP.NO_SHORTFLAG, "version", "Shows version."),
				new Switch("continue", 'c', null, "Does not stop at first test case failure."),
				new FlaggedOption("output-delay", JSAP.LONG_PARSER, "3000", false, 'd', null,
					"When nothing has been printed for a while, some statistics will be printed. "+
					"This sets the interval (in milliseconds) at which to print. "+
					"Must be >=100 or -1. Disabled if -1."),
				new FlaggedOption("max-test-cases", JSAP.LONGSIZE_PARSER, ""+Long.MAX_VALUE, false, 'm', null,
					"Maximum amount of test cases to test. Must be >=0."),
				new FlaggedOption("skip", JSAP.LONGSIZE_PARSER, "0", false, 's', null,
					"Amount of tests cases to skip. Useful if continuing testing at some specific test case. "+
					"Must be >=0."),
				new FlaggedOption("threads", JSAP.INTEGER_PARSER, "0", false, 't', null,
					"Set the number of threads used to run test cases. Enables concurrent testing when not 0. Must be >=-1. "+
					"If >0, then that number of threads is used. If -1, the number of threads is chosen based on the number of available processors."),
				new FlaggedOption("verbosity", JSAP.INTEGER_PARSER, "0", false, 'v', null,
					"Shows more information with higher numbers, and less with lower numbers. Must be within [-4..4]. "+
					"No output for failed test cases if -4. "+
					"Full output for passed test cases if 4."),
				new UnflaggedOption("test-generator", JSAP.STRING_PARSER, false,
					"The class name of the test generator."),
				new UnflaggedOption("args", JSAP.STRING_PARSER, null, false, false,
					"Arguments to the test generator constructor.")
			}
		);

		JSAPResult config = jsap.parse(args);
		// JSAP has already printed help or a parse error, so there is nothing left to run.
		if(jsap.messagePrinted()) {
			return;
		}
		if(config.getBoolean("version")) {
			System.out.println(Testing.class.getSimpleName()+" Version: "+version);
			return;
		}

		boolean continue_mode = config.getBoolean("continue");
		long output_delay = config.getLong("output-delay");
		// For example, 50 is rejected, while -1 is accepted and makes Print.periodic return
		// without printing.
		if(output_delay<100 && output_delay!=-1) {
			System.err.println("output-delay must be an integer >=100 or -1, where -1 means no printing.");
			return;
		}
		long max_test_cases = config.getLong("max-test-cases");
		if(max_test_cases<0) {
			System.err.println("max-test-cases must be a long >=0");
			return;
		}
		long skip_count = config.getLong("skip");
		if(skip_count<0) {
			System.err.println("skip must be a long >=0");
			return;
		}
		int thread_count = config.getInt("threads");
		if(thread_count<-1) {
			System.err.println("threads must be an int >=-1");
			return;
		}
		// -1 becomes the processor count, for example 8 on eight cores, so it always selects the
		// multi-threaded runner below.
		if(thread_count==-1) {
			thread_count = Runtime.getRuntime().availableProcessors();
		}
		int verbosity = config.getInt("verbosity");
		// The check accepts up to 5. At that level SingleThreadedTesting prints each case's
		// descriptions before running it, and Print leaves them out of the after-run report.
		if(verbosity<-4 || verbosity>5) {
			System.err.println("verbosity must be an int in [-4..5]");
			return;
		}

		String test_generator = config.getString("test-generator");
		// Checked here rather than by JSAP, so that --version needs no generator.
		if(test_generator==null) {
			System.err.println("Error: Parameter 'test-generator' is required.");
			return;
		}
		String test_arguments_string = config.getString("args");
		String[] test_arguments;
		if(test_arguments_string==null || test_arguments_string.isBlank()) {
			test_arguments = new String[0];
		} else {
			// All generator arguments arrive as one string and are split on whitespace. An
			// argument cannot contain spaces, and whitespace around them is dropped.
			test_arguments = test_arguments_string.trim().split("\\s+");
		}

		Class c;
		try {
			c = Reflect.loadClassFromClasspath(test_generator);
		} catch(MissingClassException e) {
			System.err.println("Could not find class \""+test_generator+"\"");
			return;
		}
		
		// A null generator means createGenerator has already printed the reason.
		TestCaseGenerator tcg = createGenerator(c, test_arguments);
		if(tcg==null) {
			return;
		}

		TestingState ts = new TestingState(continue_mode, output_delay, max_test_cases, skip_count, thread_count, verbosity, tcg);

		// The generator is asked to skip before any case is made, so the first case produced comes
		// after the skipped ones.
		if(skip_count > 0) {
			tcg.skip(skip_count);
		}

		Runnable r;
		// Zero threads runs every case on this thread. A positive count needs a generator that
		// reports concurrency support, and otherwise nothing is run.
		if(thread_count>0) {
			if(!tcg.concurrencySupported()) {
				System.err.println("Test case generator \""+test_generator+"\" does not support concurrency.");
				return;
			}
			r = new MultiThreadedTesting(ts);
		} else {
			r = new SingleThreadedTesting(ts);
		}

		// intro resets the periodic timer, so the first statistics line comes no sooner than one
		// output-delay after testing starts.
		ts.print.intro();

		// A key typed on standard input stops testing. The thread is a daemon, so it never keeps
		// the program alive, and an empty or closed standard input ends it.
		final InputStream in = System.in;
		Thread keys = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The read blocks until one byte arrives. End of stream returns -1 and does
					// not count as a user stop.
					if(in.read() != -1) {
						ts.setUserTermination();
					}
				} catch(IOException e) {
					// Standard input cannot be read, so only the test cases end testing.
				}
			}
		});
		keys.setDaemon(true);
		keys.start();

		// Start testing
		r.run();
		
		// Finish testing
		ts.print.outro();
	}

	/**
	 * Finds the constructor taking String[] and invokes it through Reflect, which also captures
	 * what the constructor printed. Returns the generator, or null after printing why construction
	 * failed.
	 */
	static TestCaseGenerator createGenerator(Class c, String[] test_arguments) {
		TestCaseGenerator tcg = null;
		Constructor con;
		try {
			con = Reflect.getConstructor(c, String[].class);
		} catch(MissingConstructorException e) {
			System.out.println("No constructor taking String[] found in the test generator class \""+c.getSimpleName()+"\".");
			return null;
		}
		try {
			// The whole array is the single constructor argument
			CallResult cr = Reflect.instantiate(con, new Object[] {test_arguments});
			tcg = (TestCaseGenerator)cr.result;
			// Captured stdout and stderr from the constructor are both echoed to standard output,
			// and only when non-empty.
			if(cr.stdout != null && cr.stdout.size() != 0) {
				System.out.println(cr.stdout);
			}
			if(cr.stderr != null && cr.stderr.size() != 0) {
				System.out.println(cr.stderr);
			}
		} catch(ExceptionException ee) {
			Throwable t = ee.getCause();
			// An InvocationTargetException means the generator's own constructor threw, so its
			// cause is reported. Any other cause means the reflective call itself failed, and tcg
			// stays null.
			if(t instanceof InvocationTargetException) {
				Throwable t2 = t.getCause();
				System.out.println("Test generator constructor failed with "+t2);
				System.out.println(Util.createTrace(t2));
				return null;
			}
			System.out.println("Failed to instantiate the test generator. failed with "+t);
			System.out.println(Util.createTrace(t));
		} catch(OutputException oe) {
			System.out.println("Failed to instantiate the test generator.");
			// Unlike the success path, captured stderr here goes to standard error.
			if(oe.stdout != null && oe.stdout.size() != 0) {
				System.out.println(oe.stdout);
			}
			if(oe.stderr != null && oe.stderr.size() != 0) {
				System.err.println(oe.stderr);
			}
		}
		return tcg;
	}

}

package testing;

/**
 * Thrown when the result of a test case is asked for before the test case has been run.
 */
public class TestCaseNotRunException extends Exception {
}

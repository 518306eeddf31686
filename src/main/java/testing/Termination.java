package testing;

/**
 * Why testing ended.
 */
public enum Termination {
	/** All test cases that were to be run have been run. */
	Done,
	/** The user stopped testing. */
	User,
	/** Testing could not go on because of errors. */
	Error,
	/** A test case did not succeed, and testing is not to continue after that. */
	Failure
}

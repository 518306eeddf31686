package testing;

/**
 * Runs test cases on the -t number of threads, each running the loop of
 * {@link SingleThreadedTesting}, and returns when all of them are finished.
 */
public class MultiThreadedTesting implements Runnable {

	private final TestingState ts;

	public MultiThreadedTesting(TestingState ts) {
		this.ts = ts;
	}

	/** Runs testing until finished */
	@Override
	public void run() {
		Thread[] threads = new Thread[ts.thread_count];
		for(int i=0; i<threads.length; i++) {
			threads[i] = new Thread(new SingleThreadedTesting(ts));
			threads[i].start();
		}
		try {
			for(Thread t : threads) {
				t.join();
			}
		} catch(InterruptedException e) {
			ts.addError("Testing was interrupted.");
		}
	}
}

package app.game;

// empty thread
public final class NoopThread extends Thread {
	/**
	 * Does nothing; starting it only creates a thread that ends at once.
	 */
	public void run() {
	}
}

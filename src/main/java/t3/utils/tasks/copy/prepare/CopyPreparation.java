/*
 * Pairs a cancel handle with a one-shot latch: once the preparing copy calls prepared(), every
 * awaitPrepared() caller returns at once, whether it started waiting before or after.
 */
package t3.utils.tasks.copy.prepare;

import java.util.concurrent.CountDownLatch;

import app.utils.docsview.CopyHandler;

/**
 * A copy that must make its target ready before documents can go in (drop the collection it
 * replaces, or read the source first when it copies into itself). Other copies wait for
 * {@link #awaitPrepared()} before they touch the same database.
 */
public class CopyPreparation {

	private final CopyHandler handler = new CopyHandler();
	/**
	 * The count is 1, so the first prepared() releases all waiters and later calls change nothing.
	 */
	private final CountDownLatch prepared = new CountDownLatch(1);

	public CopyHandler getHandler() {
		return handler;
	}

	/** Called once the target is ready (or the preparation failed). */
	public void prepared() {
		prepared.countDown();
	}

	public void awaitPrepared() throws InterruptedException {
		prepared.await();
	}
}

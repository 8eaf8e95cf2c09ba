/*
 * Runs its owner's task on the timer thread while holding the owner's lock, so the task never
 * overlaps code synchronized on that lock.
 */
package app.utils;

import java.util.TimerTask;

/**
 * The pending task of a {@link DelayedTimerTask}: runs its action once the delay has passed.
 */
class PendingTimerTask extends TimerTask {

	final DelayedTimerTask owner;

	PendingTimerTask(DelayedTimerTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			owner.task.run();
		}
	}
}

package app.utils;

import java.util.TimerTask;

/**
 * The pending task of a {@link DelayedTimerTask}: runs its action once the delay has passed.
 */
class TreeItem2 extends TimerTask {

	final DelayedTimerTask owner;

	TreeItem2(DelayedTimerTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		synchronized (owner.lock) {
			owner.task.run();
		}
	}
}

package app.utils;

import java.util.Timer;

/**
 * Implements the "delayed action" pattern, i.e. do something at
 * a given time after most recent trigger event
 */
public class DelayedTimerTask {
    final Runnable task;
    private final long delayMillis;
	private final String timerName;

	private Timer timer;                        /* pending task */
	final Object lock = new Object();

    public DelayedTimerTask(Runnable task, long delayMillis, String timerName) {
       this.task = task;
       this.delayMillis = delayMillis;
       this.timerName = timerName;
    }

    public void restart() { /* (re)schedule delayed execution */

        // Each restart cancels the old timer thread, so only the latest trigger fires, delayMillis
        // after it.
        if(timer != null) {
	        timer.cancel();                 /* cancel pending task */
		}

		PendingTimerTask timerTask = new PendingTimerTask(this);

		// A daemon timer thread does not keep the JVM alive while a task is pending.
		timer = new Timer(timerName, true);

		timer.schedule(timerTask, delayMillis);
    }
}

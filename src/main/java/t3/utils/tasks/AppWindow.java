/*
 * Timer task that refreshes a progress task on each tick. Once the task reports finished, it
 * cancels both itself and the whole timer.
 */
package t3.utils.tasks;

import java.util.Timer;
import java.util.TimerTask;

class AppWindow extends TimerTask {

    final Timer timer;
    final ProgressTask task;

    AppWindow(ProgressTask task, Timer timer) {
        this.task = task;
        this.timer = timer;
    }

    @Override
    public void run() {
        if (task.isFinished()) {
            this.cancel();
            this.timer.cancel();
        } else {
            task.updateProgress();
        }
    }
}

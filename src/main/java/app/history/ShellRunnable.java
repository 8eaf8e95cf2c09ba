/*
 * Functional interface for work that may throw checked exceptions. runOrShowError runs the work on
 * the calling thread and shows any exception in an error dialog scheduled on the UI thread.
 */
package app.history;

import org.eclipse.swt.widgets.Shell;

import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.swt.SwtUtils;

@FunctionalInterface
public interface ShellRunnable {
    void run() throws Exception;

    static void runOrShowError(ShellRunnable task, Shell shell) {
        try {
            task.run();
        } catch (Exception e) {
            SwtUtils.runOnUi(() -> MessageBoxes.showErrorException(shell, "Error", e));
        }
    }

}

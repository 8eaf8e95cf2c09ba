/*
 * Wraps a Consumer so a selection event is handled later through SwtUtils.runAsync. The consumer
 * runs only if the panel's container is still present and not disposed at that point.
 */
package app.utils.connman;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.swt.SwtUtils;

class GuardedSelectionListener extends SelectionAdapter {

    final ProgressPanel owner;
    final Consumer consumer;

    GuardedSelectionListener(final ProgressPanel owner, final Consumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public void widgetSelected(final SelectionEvent e) {
        SwtUtils.runAsync(() -> {
            // The check runs inside the deferred task because the panel may be disposed between
            // the click and the task running.
            if (!SwtUtils.isNullOrDisposed(owner.container)) {
                consumer.accept(e);
            }
        });
    }
}

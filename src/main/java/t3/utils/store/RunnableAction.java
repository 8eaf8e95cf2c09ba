/*
 * Adapts a ThrowingRunnable to a ThrowingSupplier that runs it and returns null, so runLocked can
 * go through callLocked.
 */
package t3.utils.store;

import app.utils.ThrowingRunnable;
import app.utils.ThrowingSupplier;

class RunnableAction implements ThrowingSupplier {

    final ThrowingRunnable action;
    final PropertyStore store;

    RunnableAction(PropertyStore store, ThrowingRunnable action) {
        this.store = store;
        this.action = action;
    }

    public Void runAsVoid() throws Throwable {
        this.action.run();
        return null;
    }

    @Override
    public Object get() throws Throwable {
        return this.runAsVoid();
    }

}

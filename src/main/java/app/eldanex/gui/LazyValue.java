/*
 * Holds an Optional that is filled by calling the supplier on load, and getValue stays empty until
 * then. Each load calls the supplier again; its result must be a ProgressTask or null, and null
 * gives an empty Optional.
 */
package app.eldanex.gui;

import java.util.Optional;
import java.util.function.Supplier;

import t3.utils.tasks.ProgressTask;

public class LazyValue {

    private volatile boolean loaded = false;

    private Optional value = Optional.empty();

    private final Supplier supplier;

    public LazyValue(Supplier supplier) {
        this.supplier = supplier;
    }

    public Optional load() {
        value = Optional.ofNullable((ProgressTask)supplier.get());
        loaded = true;
        return value;
    }

    public Optional getValue() {
        return value;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public static LazyValue empty() {
        return new LazyValue(() -> null);
    }
}

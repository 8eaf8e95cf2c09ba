/*
 * One shared instance keeps the listeners. Whoever sees the window change calls onWindowChanged,
 * which passes the flag to each listener in the order they registered.
 */
package t3.eldanex.gui.state;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Tells whoever follows the main window (such as the feature tour's popups) that it was moved or
 * resized.
 */
public final class WindowStateManager {

	private static final WindowStateManager INSTANCE = new WindowStateManager();

	/**
	 * Copy-on-write, so a listener may remove itself, or others may be added, while
	 * onWindowChanged iterates.
	 */
	private final List<Consumer<Boolean>> listeners = new CopyOnWriteArrayList<>();

	private WindowStateManager() {
	}

	public static WindowStateManager getInstance() {
		return INSTANCE;
	}

	/** Adds a listener, told true for a resize and false for a move. */
	public void addListener(Consumer<Boolean> listener) {
		listeners.add(listener);
	}

	public void removeListener(Consumer<Boolean> listener) {
		listeners.remove(listener);
	}

	/** Reports that the window was resized ({@code resized} true) or moved. */
	public void onWindowChanged(boolean resized) {
		listeners.forEach(l -> l.accept(resized));
	}
}

/*
 * Subclasses call fireEvent, which hands the event to each listener in the order they were added.
 */
package t3.eldanex.gui.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import t3.eldanex.gui.index.IndexChangeEvent;

/**
 * A model that tells its listeners of its changes.
 */
public class ObservableModel {

	/**
	 * Copy-on-write, so a listener added while an event is being fired does not receive that
	 * event, and no concurrent-modification error arises.
	 */
	private final List<Consumer<IndexChangeEvent>> listeners = new CopyOnWriteArrayList<>();

	public void addChangeListener(Consumer<IndexChangeEvent> listener) {
		listeners.add(listener);
	}

	protected void fireEvent(IndexChangeEvent event) {
		listeners.forEach(l -> l.accept(event));
	}
}

/*
 * One shared instance holds the listeners; subscribe, unsubscribe and publish may be called from
 * any thread because the list is copy-on-write.
 */
package t3.eldanex.gui.index;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

/**
 * Tells the open index views of index changes made elsewhere: indexes copied in the connection
 * tree, a time-series collection's indexes modified. Listeners run on the publisher's thread, in
 * the order they subscribed.
 */
public final class IndexChangeSubscriptions {

	private static final IndexChangeSubscriptions INSTANCE = new IndexChangeSubscriptions();

	private final List<Consumer<IndexChangeEvent>> listeners = new CopyOnWriteArrayList<>();

	private IndexChangeSubscriptions() {
	}

	public static IndexChangeSubscriptions getInstance() {
		return INSTANCE;
	}

	public void subscribe(Consumer<IndexChangeEvent> listener) {
		// A null listener or one already registered is ignored, so subscribing twice still means
		// one call per event; equality is by equals, which for lambdas is identity.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unsubscribe(Consumer<IndexChangeEvent> listener) {
		listeners.remove(listener);
	}

	/** Hands the event to every listener; a failing listener does not keep it from the others. */
	public void publish(IndexChangeEvent event) {
		// Iterates a snapshot, so listeners added or removed during publishing take effect from
		// the next event.
		for (Consumer<IndexChangeEvent> listener : listeners) {
			try {
				listener.accept(event);
			} catch (RuntimeException e) {
				// Only RuntimeException is caught; an Error still ends the loop.
				Logger.error(e, "Index change listener failed");
			}
		}
	}
}

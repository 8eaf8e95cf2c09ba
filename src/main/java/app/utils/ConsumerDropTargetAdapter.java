/*
 * Handles SWT drops by resolving the dropped key through DragDataRegistry and passing the object
 * found to the consumer given at construction.
 */
package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;

/**
 * Drop target listener for in-process drags (see {@link DragDataSource}): the dropped object is
 * looked up in the {@link DragDataRegistry} by the key the drag carries and handed to the consumer.
 */
public class ConsumerDropTargetAdapter extends DropTargetAdapter {

	@SuppressWarnings("rawtypes")
	protected final Consumer consumer;

	@SuppressWarnings("rawtypes")
	public ConsumerDropTargetAdapter(Consumer consumer) {
		this.consumer = consumer;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void drop(DropTargetEvent event) {
		// Only a String payload is looked up. Any other data, or a key with no recorded object,
		// leaves the drop without effect.
		Object data = event.data instanceof String key ? DragDataRegistry.get(key) : null;
		if (data != null) {
			consumer.accept(data);
		}
	}
}

/*
 * Turns an SWT control into a drop target for drags made inside the program. The drag carries only
 * a text key. On drop, the key is looked up through DragDataRegistry and the object found is
 * passed to the consumer; a drop with no object behind its key is refused.
 */
package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

/**
 * Makes a control accept in-process drags (see {@link DragDataSource}): the dropped object is
 * looked up in the {@link DragDataRegistry} by the key the drag carries and handed to the
 * consumer. Subclasses add feedback in {@code dragEnter}/{@code dragLeave}.
 */
public class ModelOwner extends DropTargetAdapter {

	protected final Control component;

	@SuppressWarnings("rawtypes")
	protected final Consumer consumer;

	@SuppressWarnings("rawtypes")
	public ModelOwner(Control component, Consumer consumer) {
		this.component = component;
		this.consumer = consumer;
		DropTarget target = new DropTarget(component, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		// Only text transfers are accepted, because the drag carries the registry key as a string.
		target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
		target.addDropListener(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void drop(DropTargetEvent event) {
		Object data = event.data instanceof String ? DragDataRegistry.get((String) event.data) : null;
		if (data == null) {
			// DROP_NONE tells the drag source that nothing was dropped; this covers data that is
			// not a string as well as keys that resolve to null.
			event.detail = DND.DROP_NONE;
			return;
		}
		if (consumer != null) {
			consumer.accept(data);
		}
	}
}

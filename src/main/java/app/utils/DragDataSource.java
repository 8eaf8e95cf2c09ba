package app.utils;

import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

/**
 * Handle drag operation by passing data "by reference" to destination (in-process D&D only!)
 */
public class DragDataSource extends DragSourceAdapter {

	/**
	 * When no key is given, every source shares this key, so a later drag overwrites earlier data.
	 */
	protected String key = DragDataRegistry.DEFAULT_KEY;
	protected Supplier dataSupplier;
	/** Whether the source's selection toggle was on when the drag started (see subclasses). */
	protected boolean hadSelection = false;

	public DragDataSource(Supplier dataSupplier) {
		this.dataSupplier = dataSupplier;
	}

	public DragDataSource(String key, Supplier dataSupplier) {
		this.dataSupplier = dataSupplier;
		this.key = key;
	}

	@Override
	public void dragSetData(DragSourceEvent event) {
		String dataKey = registerData();
		if (dataKey != null) {
			event.data = dataKey;
		} else {
			// A null supplier result cancels the drop, so nothing is registered.
			event.doit = false; // abort drop
		}
	}

	public String registerData() {
		Object data = dataSupplier.get();
		if (data != null) {
			String key = this.key;
			// Only the key travels in the drag event. The target must look up the object here, so
			// this works within one process only.
			DragDataRegistry.DATA_BY_KEY.put(key, data); // record for future access by drop target
			return key;
		} else {
			return null;
		}
	}
}

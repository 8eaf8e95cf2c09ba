package t3.utils.store;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

/**
 * Writes the text of a field to a {@link PropertyStore} on every change.
 */
class IndexEntryNode implements ModifyListener {

	final PropertyStore store;
	final String key;
	final Text text;

	IndexEntryNode(PropertyStore store, String key, Text text) {
		this.store = store;
		this.key = key;
		this.text = text;
	}

	@Override
	public void modifyText(ModifyEvent event) {
		store.putString(key, text.getText());
	}

}

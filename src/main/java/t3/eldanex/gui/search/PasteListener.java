/*
 * Toolbar handler that reads text from the clipboard and passes it to the query toolbar's paste
 * logic, which parses the text and reports any failure itself.
 */
package t3.eldanex.gui.search;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.export.ClipboardHelper;

class PasteListener extends SelectionAdapter {
	final QueryToolbar queryBar;

	PasteListener(QueryToolbar bar) {
		this.queryBar = bar;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Without the value-search feature, the clipboard is not read.
		if (!FeatureFlags2.requireFeature(queryBar.container.getShell(), Feature.VALUE_SEARCH)) {
			return;
		}
		String string = ClipboardHelper.getInstance().readText();
		queryBar.pasteQuery(string);
	}
}

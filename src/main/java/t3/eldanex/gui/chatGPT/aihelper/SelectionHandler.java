/*
 * A selection listener tied to one section composite of a SourceFieldsDialog: selecting the widget
 * shows only that section and then refreshes it.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class SelectionHandler extends SelectionAdapter {
	final Composite parentComposite;
	final SourceFieldsDialog dialog;

	SelectionHandler(SourceFieldsDialog sfd, Composite parentComposite2) {
		this.dialog = sfd;
		this.parentComposite = parentComposite2;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The other sections are hidden before the refresh runs.
		dialog.showOnlySection(parentComposite);
		dialog.refreshSection(parentComposite);
	}
}

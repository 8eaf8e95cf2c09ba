/*
 * Shows a tab's title and tool tip from styled strings, using only their plain text. The title is
 * kept so updateLabel can set it again later; the tool tip is not kept, and a null tool tip clears
 * it.
 */
package app.utils.widgets.tabs;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * A tab of the main window whose content works on a connection: its title and tool tip are set
 * from styled labels (connection, database and collection), shown as plain text on the tab.
 */
public class ConnectionTabItem extends DocWriter {

	private StyledString styledText;

	public ConnectionTabItem(ViewTabFolder folder, int style) {
		super(folder, style);
	}

	public void setStyledText(StyledString text) {
		this.styledText = text;
		updateLabel();
	}

	public void setStyledToolTip(StyledString text) {
		setToolTipText(text == null ? null : text.getString());
	}

	/** Shows the styled title as the tab's text. */
	public void updateLabel() {
		// Does nothing on a disposed tab or before a title was given, so it can be called at any
		// time.
		if (!isDisposed() && styledText != null) {
			setText(styledText.getString());
		}
	}
}

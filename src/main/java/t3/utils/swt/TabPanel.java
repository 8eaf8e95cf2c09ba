/*
 * Wraps a CTabFolder so pages can be added one call at a time. addTab moves the page into the
 * folder if it is elsewhere, gives it a tab, and selects the first tab added.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A folder of pages with a tab each, the first page shown.
 */
public class TabPanel extends CTabFolder {

	/**
	 * @param border whether the folder has a border
	 */
	public TabPanel(Composite parent, boolean border) {
		// FLAT is always set, and BORDER is added only when asked.
		super(parent, border ? SWT.BORDER | SWT.FLAT : SWT.FLAT);
	}

	/** Adds a page: {@code page} must be a child of this folder. */
	public CTabItem addTab(String title, Control page) {
		if (page.getParent() != this) {
			page.setParent(this);
		}
		CTabItem item = new CTabItem(this, SWT.NONE);
		item.setText(title);
		item.setControl(page);
		if (getSelectionIndex() < 0) {
			setSelection(item);
		}
		return item;
	}
}

/*
 * A CTabFolder under its own type, with addTab as a shortcut that creates a tab at the end, labels
 * it and shows the given control on it.
 */
package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The tab folder built by {@link SwtUtils#createTabFolder(Composite)}, e.g. the inner folder of a
 * script tab holding its editor tabs.
 */
public class ShellTabFolder extends CTabFolder {

	public ShellTabFolder(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Adds a tab showing the control (built inside this folder) and returns it.
	 */
	public CTabItem addTab(String text, Control control) {
		CTabItem item = new CTabItem(this, SWT.NONE);
		item.setText(text);
		item.setControl(control);
		return item;
	}

	/**
	 * SWT's checkSubclass throws for classes outside its own packages, so the empty override is
	 * what lets this subclass be created.
	 */
	@Override
	protected void checkSubclass() {
		// Subclassing is intended: the folder only adds a type.
	}
}

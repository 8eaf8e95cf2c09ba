package t3.utils.swt;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;

/**
 * The tab folder built by {@link SwtUtils#createTabFolder(Composite)}, e.g. the inner folder of a
 * script tab holding its editor tabs.
 */
public class ShellTabFolder extends CTabFolder {

	public ShellTabFolder(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	protected void checkSubclass() {
		// Subclassing is intended: the folder only adds a type.
	}
}

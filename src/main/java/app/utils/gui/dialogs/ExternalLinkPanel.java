/*
 * Composite holding a single Link that fills it; the given text becomes the link text, and clicks
 * on its anchor go to a LaunchOnSelectAdapter created for this panel.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A panel with one link that opens the product website in the system browser.
 */
public class ExternalLinkPanel extends Composite {

	final Link link;

	/**
	 * @param text the link text; the part between &lt;a&gt; and &lt;/a&gt; is clickable
	 */
	public ExternalLinkPanel(Composite parent, String text) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		link = new Link(this, SWT.NONE);
		link.setText(text);
		link.addSelectionListener(new LaunchOnSelectAdapter(this));
	}
}

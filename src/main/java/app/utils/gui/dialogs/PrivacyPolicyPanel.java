/*
 * Composite filled by one wrapping Link with a fixed sentence holding a single anchor; clicks on
 * the anchor go to a PrivacyPolicyLinkAdapter created for this panel.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

/**
 * A panel with a link to the privacy policy, opened in the system browser.
 */
public class PrivacyPolicyPanel extends Composite {

	final Link link;

	public PrivacyPolicyPanel(Composite parent) {
		super(parent, SWT.NONE);
		setLayout(new FillLayout());
		link = new Link(this, SWT.WRAP);
		link.setText("Find more information in the <a>privacy policy</a>.");
		link.addSelectionListener(new PrivacyPolicyLinkAdapter(this));
	}
}

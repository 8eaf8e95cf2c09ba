package t3.utils.gui.proxy;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.web.UrlBuilder;

class SupportLinkListener extends SelectionAdapter {
	/**
	 * Outer instance reference.
	 */
	final ConnectivityFailureDialog owner;

	/**
	 * Create new instance with the provided owner.
	 *
	 * @param owner Owner
	 */
	SupportLinkListener(ConnectivityFailureDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		Program.launch(UrlBuilder.builder()
				.page("connectivity-failure-dialog")
				.component("link")
				.target("contact-support")
				.build());
	}
}

/*
 * Builds a page of two checkboxes, each followed by a group of protocol, host and port fields, and
 * keeps each group enabled to match its checkbox. The controls are created lazily from the stored
 * proxy settings; validate and save both build them first, so they work even when the page was
 * never shown. validate stops at the first bad field and returns a message that can focus it. save
 * reads every field back into the stored settings object and hands it to the preferences.
 * EndpointFields holds one field group and converts between its text and a proxy endpoint.
 */
package t3.utils.gui.dialogs.settings.pages;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.net.proxy.ProxyConfig;
import t3.utils.gui.proxy.ErrorMessage;
import t3.utils.proxy.ProxyEndpoint;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.store.AppPreferences;
import t3.utils.store.ProxySettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Editor of the network proxy settings: whether connections go through a proxy (HTTP or SOCKS5,
 * host and port), and optionally a different proxy for the licence server. The content is built
 * on first use; {@link #validate()} checks the input and {@link #save()} stores it in the
 * preferences.
 */
public class ProxyEditor {

	/**
	 * Indexed by the protocol combo's selection, so its order must match the combo items set in
	 * EndpointFields: index 0 is HTTP, index 1 is SOCKS.
	 */
	private static final ProxyProtocol[] PROTOCOLS = {ProxyProtocol.HTTP, ProxyProtocol.SOCKS};

	private final Composite parent;
	private Composite content;

	private Button useProxy;
	private EndpointFields general;
	private Button differentLicenseProxy;
	private EndpointFields license;

	public ProxyEditor(Composite parent) {
		this.parent = parent;
	}

	/** The editor's controls, created with the stored settings the first time. */
	public Composite getOrCreateContent() {
		// A disposed content is rebuilt from the stored settings, so unsaved edits made in the
		// disposed controls are lost.
		if (content == null || content.isDisposed()) {
			createContent();
		}
		return content;
	}

	private void createContent() {
		ProxySettings settings = AppPreferences.getInstance().getProxySettings();
		content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 10).build());
		content.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.FILL, SWT.FILL).build());

		useProxy = new Button(content, SWT.CHECK);
		useProxy.setText("Connect through a proxy server");
		useProxy.setSelection(settings.isProxyEnabled());
		general = new EndpointFields(content, "Proxy server", settings.getProxyEndpoint());

		differentLicenseProxy = new Button(content, SWT.CHECK);
		differentLicenseProxy.setText("Use a different proxy server for the licence server");
		differentLicenseProxy.setSelection(settings.isDifferentLicenseProxy());
		license = new EndpointFields(content, "Licence server proxy", settings.getLicenseProxy().getEndpoint());

		useProxy.addListener(SWT.Selection, e -> updateEnablement());
		differentLicenseProxy.addListener(SWT.Selection, e -> updateEnablement());
		// Applies the loaded checkbox states to the field groups; the listeners above only run on
		// later clicks.
		updateEnablement();
	}

	private void updateEnablement() {
		general.setEnabled(useProxy.getSelection());
		// The licence fields follow their own checkbox only, whether or not a general proxy is
		// used.
		license.setEnabled(differentLicenseProxy.getSelection());
	}

	/** A description of the first invalid input, or null when the settings can be saved. */
	public ErrorMessage validate() {
		// Builds the controls if needed so the checks read real widgets; freshly built controls
		// hold the stored settings.
		getOrCreateContent();
		// The fields of an unchecked section are not checked at all, even when they hold bad text.
		if (useProxy.getSelection()) {
			ErrorMessage error = general.validate("proxy server");
			if (error != null) {
				return error;
			}
		}
		if (differentLicenseProxy.getSelection()) {
			return license.validate("licence server proxy");
		}
		return null;
	}

	/** Stores the edited settings in the preferences (the caller writes the preferences file). */
	public void save() {
		getOrCreateContent();
		ProxySettings settings = AppPreferences.getInstance().getProxySettings();
		settings.setProxyEnabled(useProxy.getSelection());
		// The general endpoint is stored even when the proxy is turned off, so its fields keep
		// their values; invalid input is stored as the empty NONE endpoint.
		settings.setProxyEndpoint(general.getEndpoint());
		settings.setDifferentLicenseProxy(differentLicenseProxy.getSelection());
		settings.setLicenseProxy(new ProxyConfig(license.getEndpoint()));
		// Writes back the same settings object read above, now changed.
		AppPreferences.getInstance().setProxySettings(settings);
	}

	/** Protocol, host and port of one proxy. */
	private static final class EndpointFields {
		private final Group group;
		private final Combo protocol;
		private final Text host;
		private final Text port;

		EndpointFields(Composite parent, String title, ProxyEndpoint endpoint) {
			group = new Group(parent, SWT.NONE);
			group.setText(title);
			group.setLayout(GridLayoutBuilder.create().columns(2).margins(10, 10).spacing(10, 8).build());
			group.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.TOP).build());

			new Label(group, SWT.NONE).setText("Protocol:");
			protocol = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
			protocol.setItems("HTTP", "SOCKS5");
			// Any protocol other than SOCKS, including NONE, is shown as HTTP.
			protocol.select(endpoint.getProtocol() == ProxyProtocol.SOCKS ? 1 : 0);

			new Label(group, SWT.NONE).setText("Host:");
			host = new Text(group, SWT.BORDER);
			host.setText(endpoint.getHost());
			host.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());

			new Label(group, SWT.NONE).setText("Port:");
			port = new Text(group, SWT.BORDER);
			// A port of zero or below, as in the empty NONE endpoint, shows as an empty field
			// rather than as 0.
			port.setText(endpoint.getPort() > 0 ? String.valueOf(endpoint.getPort()) : "");
			port.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
		}

		void setEnabled(boolean enabled) {
			protocol.setEnabled(enabled);
			host.setEnabled(enabled);
			port.setEnabled(enabled);
		}

		ErrorMessage validate(String what) {
			// Blank means empty or whitespace only, so a host made of spaces is rejected.
			if (StringUtils.isBlank(host.getText())) {
				return new ErrorMessage("Invalid " + what, "Please enter the host name of the " + what + ".",
						host::setFocus);
			}
			int value = parsePort();
			// An empty or non-numeric port parses to -1 and so fails this range check, just like 0
			// or 70000.
			if (value < 1 || value > 65535) {
				return new ErrorMessage("Invalid " + what, "Please enter a port number between 1 and 65535 for the "
						+ what + ".", port::setFocus);
			}
			return null;
		}

		ProxyEndpoint getEndpoint() {
			String text = host.getText().trim();
			int value = parsePort();
			// Without a prior validate, any bad input collapses to the NONE endpoint with an empty
			// host and port 0, which reloads as empty fields.
			if (text.isEmpty() || value < 1 || value > 65535) {
				return new ProxyEndpoint(ProxyProtocol.NONE, "", 0);
			}
			// Math.max turns the -1 of a combo with no selection into index 0, HTTP.
			return new ProxyEndpoint(PROTOCOLS[Math.max(0, protocol.getSelectionIndex())], text, value);
		}

		private int parsePort() {
			try {
				return Integer.parseInt(port.getText().trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}
}

/*
 * Drives the proxy settings page through its SWT widgets: it ticks checkboxes by firing selection
 * events, fills the host and port fields, and checks the validation title for each bad input
 * before saving. The preferences are one shared instance, so the proxy settings read before each
 * test are written back after it, and each test gets its own Display that is disposed afterwards.
 * After saving, a second editor on a new shell must show the same values, which it can only get
 * from the preferences.
 */
package t3.utils.gui.dialogs.settings.pages;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import t3.utils.gui.proxy.ErrorMessage;
import t3.utils.proxy.ProxyProtocol;
import t3.utils.store.AppPreferences;
import t3.utils.store.ProxySettings;

/** The proxy settings editor: input checks, and saving to and reading back from the preferences. */
class ProxyEditorTest {

	private Display display;
	/**
	 * Proxy settings as they were before the test; disposeDisplay writes them back so this test's
	 * save does not carry into later tests.
	 */
	private ProxySettings before;

	@BeforeEach
	void createDisplay() {
		display = new Display();
		before = AppPreferences.getInstance().getProxySettings();
	}

	@AfterEach
	void disposeDisplay() {
		AppPreferences.getInstance().setProxySettings(before);
		display.dispose();
	}

	private static Button check(Composite content, String text) {
		// Searches only the direct children of content for a Button with exactly this label;
		// orElseThrow makes a missing or relabelled checkbox fail the test at once.
		return (Button) Arrays.stream(content.getChildren()).filter(c -> c instanceof Button && ((Button) c).getText().equals(text))
				.findFirst().orElseThrow();
	}

	/** Host and port fields of the group with the given title. */
	private static Text[] fields(Composite content, String title) {
		Group group = (Group) Arrays.stream(content.getChildren()).filter(c -> c instanceof Group && ((Group) c).getText().equals(title))
				.findFirst().orElseThrow();
		// Returns the group's Text children in child order, and the test takes index 0 as host and
		// 1 as port, so it relies on the group creating host before port and holding no other
		// Text.
		return Arrays.stream(group.getChildren()).filter(c -> c instanceof Text).toArray(Text[]::new);
	}

	private static void tick(Button button) {
		button.setSelection(true);
		// setSelection alone sends no event in SWT, so the Selection event is sent by hand to run
		// the page's listener, which enables the fields.
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	void proxyIsCheckedSavedAndShownAgain() {
		Shell shell = new Shell(display);
		ProxyEditor editor = new ProxyEditor(shell);
		Composite content = editor.getOrCreateContent();
		Text[] proxy = fields(content, "Proxy server");
		Text[] licenseProxy = fields(content, "Licence server proxy");
		assertFalse(proxy[0].isEnabled());

		tick(check(content, "Connect through a proxy server"));
		assertTrue(proxy[0].isEnabled());
		proxy[0].setText("proxy.example.com");
		proxy[1].setText("");
		// A host with an empty port must fail validation; only the message title is compared.
		ErrorMessage missingPort = editor.validate();
		assertEquals("Invalid proxy server", missingPort.title);
		proxy[1].setText("3128");
		assertNull(editor.validate());

		tick(check(content, "Use a different proxy server for the licence server"));
		licenseProxy[0].setText("licence-proxy.example.com");
		// 70000 is above 65535, the largest TCP port, so the licence proxy is rejected even though
		// its host is set.
		licenseProxy[1].setText("70000");
		assertEquals("Invalid licence server proxy", editor.validate().title);
		licenseProxy[1].setText("8080");
		assertNull(editor.validate());
		// Writes to the shared AppPreferences instance that the assertions below read back.
		editor.save();

		ProxySettings saved = AppPreferences.getInstance().getProxySettings();
		assertTrue(saved.isProxyEnabled());
		// No protocol was chosen on the page, so HTTP is what save writes when none is chosen.
		assertEquals(ProxyProtocol.HTTP, saved.getProxyEndpoint().getProtocol());
		assertEquals("proxy.example.com", saved.getProxyEndpoint().getHost());
		assertEquals(3128, saved.getProxyEndpoint().getPort());
		assertTrue(saved.isDifferentLicenseProxy());
		assertEquals("licence-proxy.example.com", saved.getLicenseProxy().getEndpoint().getHost());
		assertEquals(8080, saved.getLicenseProxy().getEndpoint().getPort());

		// Opened again, the editor shows what was saved.
		Composite reopened = new ProxyEditor(new Shell(display)).getOrCreateContent();
		assertTrue(check(reopened, "Connect through a proxy server").getSelection());
		assertEquals("proxy.example.com", fields(reopened, "Proxy server")[0].getText());
		assertEquals("8080", fields(reopened, "Licence server proxy")[1].getText());
	}
}

/*
 * Builds one script after the quickstart page finishes loading and runs it in the page in a single
 * call.
 */
package t3.eldanex.gui.onboarding;

import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;

import app.eldanex.gui.AppWindow;

/**
 * Once the quickstart page has loaded, tells it where to start (the welcome step on the first run,
 * the first task step otherwise), numbers its steps, turns on its keyboard navigation and fills in
 * the imported and added connections the tab holds and chooses the key store in use.
 */
class QuickstartProgressListener extends ProgressAdapter {

	final OnboardingTab tab;

	QuickstartProgressListener(final OnboardingTab tab) {
		this.tab = tab;
	}

	@Override
	public void completed(ProgressEvent event) {
		AppWindow window = AppWindow.getInstance();
		StringBuilder script = new StringBuilder();
		// Without a main window, the page starts at the welcome step, as on a first run.
		tab.appendStartingStep(script, window == null || !window.isOnboardingFinished());
		tab.appendStepNumbers(script);
		tab.appendKeyboardNavigation(script);
		tab.appendImportedConnections(script);
		tab.appendAddedConnections(script);
		// The Java boolean is written into the script as true or false, telling the page whether
		// the private key store is in use.
		script.append("showKeyStore(" + (t3.utils.store.AppPreferences.getInstance().getKeyStoreType() == t3.utils.vault.KeyStoreType.PrivateKeyStore) + ");");
		tab.executeScript(script.toString());
	}
}

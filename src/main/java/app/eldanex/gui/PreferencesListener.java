/*
 * Opens the preferences dialog over the main window's shell, at the topic HelpDispatcher
 * remembered last.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.prefs.topics.HelpTopic;
import t3.utils.gui.proxy.HelpDispatcher;

/**
 * The Edit menu's "Preferences...": opens the preferences at the page seen last, or at the
 * general page the first time.
 */
class PreferencesListener extends SelectionAdapter {

	final EditMenuBuilder owner;

	PreferencesListener(EditMenuBuilder owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		HelpTopic topic = HelpDispatcher.getLastTopic();
		// With no remembered topic, the general page is used instead of passing null.
		HelpDispatcher.open(AppWindow.getShell(), topic == null ? HelpTopic.GENERAL : topic);
	}
}

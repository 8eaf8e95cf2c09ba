/*
 * Wires the platform application menu to the program. The instance keeps only the name, and all
 * the wiring happens in install: it sets the application name, adds the quit listener to the
 * display, and attaches the About and Preferences actions to the matching system-menu items. Each
 * call to install adds its listeners anew.
 */
package t3.utils.gui.osx;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Hooks the program into the macOS application menu: "About" and "Preferences..." run the given
 * actions, and quitting (menu or Cmd+Q) goes through the quit listener, which can veto it by
 * clearing {@code event.doit}. Does nothing where the platform has no application menu.
 */
public class CocoaUIEnhancer {

	private final String appName;

	public CocoaUIEnhancer(String appName) {
		this.appName = appName;
	}

	/** The name shown in the application menu. */
	public String getAppName() {
		return appName;
	}

	/**
	 * Installs the handlers on the display's application menu.
	 *
	 * @param display           the display
	 * @param quitListener      receives the quit request (an {@link SWT#Close} event of the display)
	 * @param aboutAction       run by "About"
	 * @param preferencesAction run by "Preferences..."
	 */
	public void install(Display display, Listener quitListener, IAction aboutAction, IAction preferencesAction) {
		if (appName != null) {
			Display.setAppName(appName);
		}
		if (quitListener != null) {
			// Registered before the system-menu check, so the quit listener is installed even
			// where there is no application menu.
			display.addListener(SWT.Close, quitListener);
		}
		Menu systemMenu = display.getSystemMenu();
		if (systemMenu == null) {
			return;
		}
		for (MenuItem item : systemMenu.getItems()) {
			// Items are matched by their SWT ID, not by label, and a null action leaves its item
			// untouched.
			if (item.getID() == SWT.ID_ABOUT && aboutAction != null) {
				item.addListener(SWT.Selection, e -> aboutAction.run());
			} else if (item.getID() == SWT.ID_PREFERENCES && preferencesAction != null) {
				item.addListener(SWT.Selection, e -> preferencesAction.run());
			}
		}
	}
}

/*
 * Keeps the view's controls in step with its enable checkbox: each selection reads the checkbox,
 * enables or disables the toggle, source text and browse button to match, then asks the view to
 * refresh its state.
 */
package t3.eldanex.gui.p.reschema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.Platform2;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.ToggleControl;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeState;

class ToggleSelectionListener extends SelectionAdapter {

	final SchemaSourceView view;
	final ToggleControl toggle;

	ToggleSelectionListener(SchemaSourceView view, ToggleControl toggle) {
		this.view = view;
		this.toggle = toggle;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		boolean enabled = this.view.enableCheck.getSelection();
		toggle.setEnabled(enabled);
		this.view.sourceText.setEnabled(enabled);
		// Only on Windows with a dark theme does the source text get a background image: a 100 by
		// 100 image in the secondary background colour when disabled, and null when enabled.
		if (Platform2.isWindows() && ThemeState.current.isDark()) {
			this.view.sourceText.setBackgroundImage(enabled ? null : IconFactory.createImage(Theme.get("secondary-background"), 100, 100));
		}
		this.view.browseButton.setEnabled(enabled);
		this.view.refreshState();
	}
}

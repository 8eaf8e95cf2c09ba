package t3.utils.connman.ai;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/** Launches the given URL when a link pointing to exactly that URL is selected. */
class LinkLauncher extends SelectionAdapter {
	final String url;
	final ApiKeyPanel owner;
	LinkLauncher(ApiKeyPanel owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	/**
	 * The href of the clicked anchor arrives in event.text. Anchors pointing elsewhere do nothing.
	 */
	@Override public void widgetSelected(SelectionEvent event) {
		if (event.text.equals(url)) Program.launch(url);
	}
}

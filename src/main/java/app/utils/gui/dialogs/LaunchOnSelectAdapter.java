/*
 * Selection listener that opens the URL of ExternalLinks.DEFAULT in the desktop's default handler
 * through SWT Program.launch, whichever widget fired the event.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import app.utils.ExternalLinks;

class LaunchOnSelectAdapter extends SelectionAdapter
{
	final ExternalLinkPanel owner;

	LaunchOnSelectAdapter(ExternalLinkPanel owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event)
	{
		Program.launch(ExternalLinks.DEFAULT.getUrl());
	}
}

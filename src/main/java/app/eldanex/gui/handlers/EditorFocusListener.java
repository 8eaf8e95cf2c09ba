/*
 * Tracks focus for one editor area: gaining focus records its tab level as the shell's focus area,
 * and losing focus reactivates the shell's results panel.
 */
package app.eldanex.gui.handlers;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.swt.SwtUtils;
import t3.utils.gui.TabLevel;

class EditorFocusListener extends FocusAdapter 
{
	final TabLevel level;
	final IntelliShellComposite shell;

	EditorFocusListener( IntelliShellComposite shell, TabLevel level )
	{
		this.shell   = shell;
		this.level   = level;
	}
	
	@Override
	public void focusGained( FocusEvent event ) 
	{
		shell.focusArea = level;
	}
	
	@Override
	public void focusLost( FocusEvent event ) 
	{
		// The results panel is reactivated only if it still exists and is not disposed.
		if ( !SwtUtils.isDisposed( shell.resultsPanel ) )
			shell.resultsPanel.setActive( true );
	}
}

/*
 * Plain composite that only keeps a reference to its IntelliShellTab; it adds no children, layout
 * or behaviour of its own.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;

public class ConnTreeComposite
		extends Composite
{
	final IntelliShellTab view;
	
	public ConnTreeComposite( IntelliShellTab view, Composite parent, int style )
	{
		super( parent, style );
		this.view = view;
	}
}

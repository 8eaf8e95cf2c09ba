package t3.eldanex.gui.script.connselect;

import org.eclipse.swt.widgets.Composite;

/**
 * Composite that keeps a reference to its owning view for child code.
 */
public class ConnTreeComposite
		extends Composite
{
	final TableViewState view;
	
	public ConnTreeComposite( TableViewState view, Composite parent, int style )
	{
		super( parent, style );
		this.view = view;
	}
}

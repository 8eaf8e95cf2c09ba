/*
 * ConnectionTreePanel subclass used by ConnTreeSelectionDialog. It passes every constructor
 * argument through to the panel, keeps the owning dialog, and overrides onSelectionChanged only to
 * call the panel's own handling unchanged.
 */
package t3.eldanex.gui.script.connselect;

import java.util.function.Consumer;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.ConnectionTreePanel;
import app.utils.connman.Connection2;

class ConnTreeSelectorArea extends ConnectionTreePanel
{
	final ConnTreeSelectionDialog dialog;

	ConnTreeSelectorArea( ConnTreeSelectionDialog dialog, Composite parent, boolean multiSelection, int treeDepth, Consumer<IStructuredSelection> onSelectionChanged, Connection2 initialConnection )
	{
		super( parent, multiSelection, treeDepth, onSelectionChanged, initialConnection );
		this.dialog = dialog;
	}

	@Override
	public void onSelectionChanged()
	{
		super.onSelectionChanged();
	}
}

/*
 * Flat tree content provider: the viewer input must be a List whose elements become the top-level
 * rows, and no element has children or a parent.
 */
package t3.eldanex.gui.script.connselect;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.eldanex.gui.intellishell.script.editor.IntelliShellTab;

class ConnTreeContentProvider
		implements ITreeContentProvider
{
	final IntelliShellTab view;
	
	ConnTreeContentProvider( IntelliShellTab view  )
	{
		this.view = view;
	}

	@Override
	public Object[] getElements( Object inputElement )
	{
		// A non-List input throws ClassCastException, and a null input throws
		// NullPointerException.
		return ( ( List ) inputElement ).toArray();
	}

	@Override
	public Object[] getChildren(Object inputElement)
	{
		return new Object[ 0 ];
	}

	@Override
	public Object getParent(Object element)
	{
		return null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		return false;
	}
}

/*
 * Builds a drop area for choosing a connection and hands all connection state to a UnitTab
 * controller that each zone creates for itself. The factory methods choose the controller's key:
 * the SOURCE or TARGET bookmark sentinel, or an instance token from the caller. Setup either
 * reuses the parent composite or wraps the zone in a new composite, attaches the controller to it,
 * and then registers a text drop target. The connection id of the first dropped item is passed to
 * the controller as a source, whichever factory built the zone.
 */
package t3.utils.export.collectionimport;

import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.DropAdapter;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.connman.Connection2;
import t3.utils.dnd.DroppedItem;

/**
 * Drop zone for selecting connections
 */
public class DropZone
{
	/**
	 * Shell of the parent, passed to the controller with every connection id it accepts.
	 */
	private final Shell shell;
	/**
	 * Holds the selected connection and its listeners; every getter, setter and listener call
	 * below delegates to it.
	 */
	private final UnitTab controller;
	
	
	public static DropZone createSource(Composite parent)
	{
		return new DropZone(parent, BookmarkSentinel.SOURCE, false);
	}
	
	public static DropZone createSource(Composite parent, boolean useParentAsComposite)
	{
		return new DropZone(parent, BookmarkSentinel.SOURCE, useParentAsComposite);
	}
	
	
	public static DropZone createTarget(Composite parent)
	{
		return new DropZone(parent, BookmarkSentinel.TARGET, false);
	}
	
	public static DropZone createTarget(Composite parent, boolean useParentAsComposite)
	{
		return new DropZone(parent, BookmarkSentinel.TARGET, useParentAsComposite);
	}
	
	/**
	 * The token keys the controller instead of a bookmark sentinel; the layout choice works as in
	 * the other factories.
	 */
	public static DropZone createForConnection(Composite parent, String instanceToken, boolean useParentAsComposite)
	{
		return new DropZone(parent, instanceToken, useParentAsComposite);
	}
	
	
	private DropZone(Composite parent, BookmarkSentinel bookmark, boolean useParentAsComposite)
	{
		shell = parent.getShell();
		controller = new UnitTab(bookmark);
		
		setupDropTarget(parent, useParentAsComposite);
	}
	
	private DropZone(Composite parent, String instanceToken, boolean useParentAsComposite)
	{
		shell = parent.getShell();
		controller = new UnitTab(instanceToken);
		
		setupDropTarget(parent, useParentAsComposite);
	}
	
	
	/**
	 * Both select methods pass the id and this zone's shell straight to the controller.
	 */
	public void selectSource(UUID sid)
	{
		controller.acceptSource(sid, shell);
	}
	
	public void selectTarget(UUID sid)
	{
		controller.acceptTarget(sid, shell);
	}
	
	
	private void setupDropTarget(Composite parent, boolean useParentAsComposite)
	{
		Composite composite;
		
		// When true, the controller and drop target go straight onto the caller's composite and
		// its layout is left as it is. Otherwise a new two-column composite with 5-pixel margins
		// and spacing is added, which grabs horizontal space only.
		if(useParentAsComposite)
		{
			composite = parent;
		}
		else
		{
			composite = new Composite(parent, SWT.NONE);
			
			composite.setLayout(GridLayoutBuilder.create()
			                                     .margins(5, 5)
			                                     .columns(2)
			                                     .spacing(5, 5)
			                                     .build());
			
			composite.setLayoutData(GridDataBuilder.create()
			                                       .grab(true, false)
			                                       .build());
		}
		
		controller.attach(composite);
		
		// Accepts default, copy and move drops, but only text transfers.
		DropTarget target = new DropTarget(composite, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
		target.setTransfer(new Transfer[]{ TextTransfer.getInstance() });
		
		target.addDropListener(new DropAdapter(composite, list ->
		{
			// An empty drop is ignored, and of several dropped items only the first is used. It is
			// cast to DroppedItem, and its source connection's id selects the source.
			if(!list.isEmpty())
			{
				DroppedItem item = (DroppedItem)list.get(0);
				controller.acceptSource(item.getSource().getInfo().getId(), shell);
			}
		}));
	}
	
	
	public Connection2 getConnection()
	{
		return controller.getConnection();
	}
	
	public void setConnection(Connection2 connection)
	{
		controller.setConnection(connection);
	}
	
	public void addListener(Consumer listener)
	{
		controller.addListener(listener);
	}
}

/*
 * On each click, builds a popup menu whose two items call back into the dialog, and shows it just
 * below the button.
 */
package app.utils.gui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The "&gt;&gt;" button of a {@link FieldChooserDialog}: opens a menu below the button to add
 * either the top-level fields of the source or all of its fields, nested ones included.
 */
class AddAllListener extends SelectionAdapter
{
	final FieldChooserDialog dialog;
	final Composite toolbar;
	final Button button;

	AddAllListener( FieldChooserDialog dialog, Composite toolbar, Button button )
	{
		this.dialog = dialog;
		this.toolbar = toolbar;
		this.button = button;
	}

	@Override public void widgetSelected( SelectionEvent e )
	{
		// Nothing to add without a source; the dialog's add methods need one.
		if (dialog.fieldSource == null) return;
		Menu menu = new Menu(toolbar);
		MenuItem topLevel = new MenuItem(menu, SWT.PUSH);
		topLevel.setText("Add top-level fields");
		// false asks for top-level fields only; the second item uses addAllFromSource to include
		// nested fields too.
		topLevel.addListener(SWT.Selection, event -> dialog.addFieldsFromSource(false));
		MenuItem all = new MenuItem(menu, SWT.PUSH);
		all.setText("Add all fields, including nested ones");
		all.addListener(SWT.Selection, event -> dialog.addAllFromSource());
		Rectangle bounds = button.getBounds();
		// Button bounds are relative to the toolbar, so toDisplay converts the point under the
		// button's lower left corner to screen coordinates, which is what Menu.setLocation
		// expects.
		Point location = toolbar.toDisplay(bounds.x, bounds.y + bounds.height);
		menu.setLocation(location);
		menu.setVisible(true);
	}
}

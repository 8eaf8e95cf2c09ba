/*
 * Dialog for choosing where an IntelliShell script runs. It shows a header and a connection tree,
 * preselects the connection behind the initial source, and enables OK only while exactly one
 * database or bucket node is selected. Tree selection changes arrive in onSelectionChanged, which
 * records the chosen source. Callers read that source with getSelectedConnection once the dialog
 * is done.
 */
package t3.eldanex.gui.script.connselect;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ConnectionTreePanel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import app.utils.connman.Connection2;
import t3.utils.export.sources.BucketNode;
import t3.utils.export.source.ConnectionExportSource;
import t3.utils.export.source.DatabaseExportSource;
import t3.utils.export.source.ExportSource;
import t3.utils.export.sources.ExportSources;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import app.utils.gui.dialogs.BaseDialog;

public class ConnTreeSelectionDialog extends BaseDialog
{
	ConnectionTreePanel 	 selector;
	
	ExportSource 	initialConnection;
	ExportSource 	selectedConnection;
	
	Button			okButton,
					cancelButton;
				 
    public ConnTreeSelectionDialog( Shell parentShell, ExportSource initialConnection )
    {
        super( parentShell, "ConnTreeSelection_", true );
        this.initialConnection = initialConnection;
        // The initial dialog size is set to 600 by 516.
        setSize( 600, 516 );
    }

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		okButton	 = createButton(parent, IDialogConstants.OK_ID,	 "OK", true );
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
		
		// Selections reported before the buttons existed were skipped by the null checks in
		// onSelectionChanged, so here OK is enabled only if a selection was already recorded.
		if ( null == selectedConnection ) okButton.setEnabled( false );
	}
    
	/*
	 * Dialog configuration
	 */
	
	@Override
	protected void configureShell( Shell newShell )
	{
		super.configureShell( newShell );
		newShell.setText( "IntelliShell Script" );
	}
	
	@Override
	protected Control createDialogArea( Composite parent )
	{	
		getShell().setLayout( GridLayoutBuilder.create().spacing( 0, 0 ).build() );
	
		parent.setLayout( GridLayoutBuilder.create().spacing( 0, 0 ).build() );
		
		// configureShell is applied again to the parent's shell so that its title reads
		// IntelliShell Script.
		configureShell( parent.getShell() );

		createHeader( parent, "Choose the source connection or database", "Select a connection or database that you would like the IntelliShell script to run on." );
		
		Composite areaControl = new Composite( parent, SWT.NONE );
		areaControl.setLayout		( GridLayoutBuilder.create().margins( 15, 15, 0, 6 ).padding( -1, 15 ).build() );
		areaControl.setLayoutData   ( GridDataBuilder.create().align( SWT.FILL, SWT.FILL ).grab( true, true ).build() );
		
		Connection2	initialConnection2 = null;
		
		// With no initial source, initialConnection2 stays null and null is what the selector
		// receives.
		if ( null != initialConnection )
			initialConnection2 = AppWindow.get().connections().findConnection( initialConnection.getConnectionId(), false );
		
		// Multi-selection is switched on, so onSelectionChanged must cope with selections of
		// several items.
		selector = new ConnTreeSelectorArea( this, areaControl, true, 16, this::onSelectionChanged, initialConnection2 );
		
		selector.reloadIfChanged();
       
        return parent;
    }

	private void onSelectionChanged( IStructuredSelection selection )
	{
		// selectedConnection changes only on a single selection, and it keeps that value even when
		// OK stays disabled; empty or multiple selections leave it as it was and disable OK.
		// Example: one DatabaseExportSource enables OK, while a plain connection or two selected
		// items disable it.
		if ( selection.size() == 1 ) 
		{
			ConnectionExportSource connection = ExportSources.fromElement( selection.iterator().next() );
			
			selectedConnection = connection; 
			
			if ( null != okButton ) 
			{
				if  (  ( connection instanceof DatabaseExportSource ) ||
				   	   ( connection instanceof BucketNode ) )
					okButton.setEnabled( true );
				else 
					okButton.setEnabled( false );
			}
		}
		else if ( null != okButton ) okButton.setEnabled( false );
	}
	
    /**
     * Builds the title and description header above the tree and returns its composite; the bottom
     * margin of 9 separates it from the tree area.
     */
    protected Control createHeader( Composite parent, String title, String message )
	{
		Composite headerControl = new Composite( parent, SWT.NONE );
		headerControl.setLayout		( GridLayoutBuilder.create().columns( 1 ).spacing( 0, 0 ).margins( 0, 0, 0, 9 ).padding( 0, 0 ).build() );
		headerControl.setLayoutData	( GridDataBuilder.createEmpty().align( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
		
		Composite headerTextControl = new Composite( headerControl, SWT.NONE );
		headerTextControl.setLayout		( GridLayoutBuilder.create().columns( 1 ).margins( 14, 14, 16, 15 ).padding( 0, 3 ).build() );
		headerTextControl.setLayoutData	( GridDataBuilder.createEmpty().align( SWT.FILL, SWT.FILL ).grab( true, false ).build() );
		
		Label headerTitle = new Label( headerTextControl, SWT.LEFT );
		headerTitle.setFont( FontFactory.get( FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault() ) );	
		headerTitle.setText( title );
		headerTitle.setLayoutData( GridDataBuilder.createEmpty().grab( true, false ).build() );
		
		CLabel headerMessage = new CLabel( headerTextControl, SWT.NONE );
		headerMessage.setFont( FontFactory.get( FontNames.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault() ) );
		headerMessage.setText( message );
		headerMessage.setLayoutData( GridDataBuilder.createEmpty().grab( true, false ).build() );
		
		SwtUtils.refreshLayout( headerControl );
		
		return headerControl;
	}

	/*
	 * Result methods
	 */

	public ExportSource getSelectedConnection()
	{
		return selectedConnection;
	}
}

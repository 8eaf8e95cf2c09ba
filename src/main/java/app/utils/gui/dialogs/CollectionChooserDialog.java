package app.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.TabKind;
import app.utils.DateFormatter;
import app.utils.connman.Connection2;
import t3.utils.keys.ShortcutListeners;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.swt.WidgetType;

/**
 * A dialog that allows the user to type a collection name or to pick
 * collections of a database from a table.
 */
public class CollectionChooserDialog extends BaseDialog
{
	protected Connection2 connection;
	protected String database;

	protected String message;

	private List<String> chosenCollections = new ArrayList<>();

	/** Table listing the collections of the database. */
	private Table collectionTable;

	private Text collectionText;

	private DatabaseInfoBar collectionPanel;

	private Label messageLabel;

	private boolean showCollections;

	/**
	 * Creates the dialog.
	 *
	 * @param parent the parent shell.
	 */
	public CollectionChooserDialog( Shell parent, Connection2 connection, String database,
									String title, String message, boolean showCollections )
	{
		super(parent);
		this.connection = connection;
		this.database = database;
		this.message = message;
		this.showCollections = showCollections;

		setDialogTitle(title);
	}

	@Override protected Control createDialogArea( Composite parent )
	{
		Composite dialogArea = (Composite) super.createDialogArea(parent);
		// The width hint is 450, and the height hint is two thirds of the unscaled
		// shell height, so a height of 600 gives 400.
		dialogArea.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true)
			.hint(450, (SwtUtils.unscaleY(getShell().getSize().y) * 2) / 3).build());

		// Create the info bar
		this.collectionPanel = DatabaseInfoBar.create(dialogArea, connection, database,
			null, TabKind.COLLECTION, Optional.empty());

		// Message
		messageLabel = new Label(dialogArea, SWT.NONE);
		messageLabel.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false)
			.indent(0, 10).build());

		// Collection name text box
		collectionText = (Text) WidgetType.TEXT.create(dialogArea);
		collectionText.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		ShortcutTable shortcuts = new ShortcutTable();
		// The same shortcut table runs okPressed from both the text box and the table.
		shortcuts.builder(ShortcutUtils.plainKeyMatcher()).thenRun(this::okPressed);
		collectionText.addKeyListener(ShortcutListeners.keyListener(shortcuts));

		// Label
		Label selectCollectionLabel = new Label(dialogArea, SWT.NONE);
		selectCollectionLabel.setText("Or choose " +
			DateFormatter.pluralize("collection", !this.showCollections) + ":");

		// Collection table
		Composite tableContainer = new Composite(dialogArea, SWT.NONE);
		tableContainer.setLayoutData(GridDataBuilder.builder().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		// showCollections decides between multi-selection and single-selection in the table.
		if (this.showCollections)
		{
			collectionTable = (Table) WidgetType.MULTI_SELECT_TABLE.create(tableContainer);
		} else {
			collectionTable = (Table) WidgetType.SINGLE_SELECT_TABLE.create(tableContainer);
		}

		// Add column for collection table
		TableColumn collectionsCol = new TableColumn(collectionTable, SWT.NONE);
		collectionsCol.setText("Collections");

		TableColumnLayout columnLayout = new TableColumnLayout();
		columnLayout.setColumnData(collectionsCol, new ColumnWeightData(20));
		tableContainer.setLayout(columnLayout);

		// Configure content and label providers for collection table
		TableViewer filterTableViewer = new TableViewer(collectionTable);
		TableViewerColumn filterTableViewerColumn = new TableViewerColumn(filterTableViewer, collectionsCol);
		filterTableViewer.setContentProvider(new ArrayContentProvider());
		filterTableViewerColumn.setLabelProvider(new CollectionLabelProvider(this));
		// Rows come from getCollectionNames. okPressed reads each row's data back as a String.
		filterTableViewer.setInput(connection.getCollectionNames(database, true, true));

		collectionTable.addMouseListener(new ChooseOnDoubleClickListener(this));
		collectionTable.addKeyListener(ShortcutListeners.keyListener(shortcuts));

		// Set focus
		collectionText.setFocus();

		return dialogArea;
	}

	@Override protected void initializeFields( )
	{
		collectionPanel.applyConnection(connection);
		collectionPanel.setCollectionLabel(database);
		collectionPanel.layout();

		messageLabel.setText(message);
	}

	@Override protected void createButtonsForButtonBar( Composite parent )
	{
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, "Choose", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	@Override protected void okPressed( )
	{
		// Get the typed collection name
		if (!collectionText.getText().isEmpty()) chosenCollections.add(collectionText.getText());
		// Get collections selected in the table
		TableItem[] selectedFilters = collectionTable.getSelection();
		if (selectedFilters != null && selectedFilters.length > 0)
		{
			for (TableItem selectedFilter : selectedFilters)
			{
				// The item data must be a String, or this cast fails.
				chosenCollections.add((String) selectedFilter.getData());
			}
		}

		super.okPressed();
	}

	/**
	 * Allows retrieval of the chosen collection names after the dialog has been closed.
	 *
	 * @return a list of collection names.
	 */
	public List<String> getChosenCollections( ) { return chosenCollections; }
}

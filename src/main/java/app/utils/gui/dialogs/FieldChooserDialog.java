/*
 * Builds a two-column dialog where the user moves fields from a discovered tree, fed by a
 * DocumentRoot, into an ordered chosen list, or types field names in by hand. The shared state is
 * chosenFields. Every add, remove and move edits that list in place and then calls
 * chosenViewer.setInput, so the chosen tree redraws. createDialogArea builds the widgets in a
 * fixed order, so they fill the two-column grid row by row. Buttons, keys and mouse clicks reach
 * the action methods through small listener classes that hold a reference to this dialog.
 * getChosenFields hands back the list itself, not a copy.
 */
package app.utils.gui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

import app.utils.docsview.ItemContentProvider;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.DocumentRoot;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.GridLayouts;
import t3.utils.keys.ActionId;
import t3.utils.keys.ShortcutBinder;
import t3.utils.keys.ShortcutTable;
import t3.utils.keys.ShortcutUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ToolBarFactory;

/**
 * Presents a two-sided UI for choosing and re-ordering
 * a list of field names. The user may add new fields by
 * text input.
 * 
 */
public class FieldChooserDialog extends BaseDialog {
	// ChosenTree holds the currently chosen fields, either through
	// file discovery, or that the user adds manually.
	protected List chosenFields = new ArrayList();

	// Source of the discovered fields
	protected DocumentRoot fieldSource;

	// Manul Field text box and Add Button
	protected Text manualFieldText;

	// Discovered fields Tree
	protected Label discoveredLabel;
	/**
	 * Stays null until createDiscoveredPanel runs. setFieldSource checks it to tell whether the
	 * widgets exist yet.
	 */
	protected Tree discoveredTree = null;
	protected TreeViewer discoveredViewer  = null;

	// Chosen Fields Tree
	protected Tree chosenTree;
	/**
	 * Its input is always the chosenFields list itself, so setting the input again is how edits to
	 * the list become visible.
	 */
	protected TreeViewer chosenViewer;
	
	// Simple constructor
	public FieldChooserDialog(Shell parentShell, DocumentRoot fieldSuggestions) {
		// fieldSuggestions may be null. populateViewers and setFieldSource then give the
		// discovered viewer a null input, which shows nothing.
		super(parentShell);
		setDialogTitle("Choose Fields");		
		this.fieldSource = fieldSuggestions;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// Create Composite and Layout
		Composite composite = (Composite) super.createDialogArea(parent);
		// The 600 by 300 hint sets the preferred size of the area, and grab lets it stretch with
		// the shell.
		composite.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(600, 300).grab(true, true).build());
		// With two columns, the labels fill the first row, the discovered and chosen panels the
		// second, and the manual panel comes after them.
		composite.setLayout(GridLayoutBuilder.create().numColumns(2).spacing(10, 10).build());

		// The order of these calls sets the grid position, so changing it moves each label away
		// from the panel beneath it.
		createLabels(composite);
		createDiscoveredPanel(composite);
		createChosenPanel(composite);
		createManualPanel(composite);
		
		return composite;
	}

	protected void createLabels(Composite parent) {
		// Discovered field Label and tree
		discoveredLabel = new Label(parent, SWT.NONE);
		discoveredLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		discoveredLabel.setText("Discovered Fields:");
		
		// Chosen Fields Label
		Label chosenLabel = new Label(parent, SWT.NONE);
		chosenLabel.setText("Chosen Fields:");
	}

	/**
	 * The discovered side is a single-column tree plus a small button column. The > button, a
	 * plain key and the DoubleClickAdapter each act on the tree's selection.
	 */
	protected Composite createDiscoveredPanel(Composite parent) {
		Composite discoveredPanel = new Composite(parent, SWT.NONE);
		discoveredPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		discoveredPanel.setLayout(GridLayouts.columns(2));
		
		// Discovered fields Tree
		Composite discoveredTreePanel = new Composite(discoveredPanel, SWT.NONE);
		discoveredTreePanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		discoveredTree = (Tree) ToolBarFactory.TREE.create(discoveredTreePanel);
		TreeColumn treeColumn = new TreeColumn(discoveredTree, SWT.NONE);
		treeColumn.setText("Fields");
		// A TreeColumnLayout has to be the layout of the tree's parent composite, which is why the
		// tree sits in its own panel. Its one weighted column takes the full width.
		TreeColumnLayout tableColumnLayout = new TreeColumnLayout();
		tableColumnLayout.setColumnData(treeColumn, new ColumnWeightData(20));
		discoveredTreePanel.setLayout(tableColumnLayout);
		discoveredViewer = new TreeViewer(discoveredTree);
		TreeViewerColumn column = new TreeViewerColumn(discoveredViewer, treeColumn);
		ItemContentProvider discoveredProvider = new ItemContentProvider();
		discoveredProvider.setFlat(true);
		discoveredViewer.setContentProvider(discoveredProvider);
		column.setLabelProvider(new FieldLabelProvider(this));	

		ShortcutTable discoveredKeys = new ShortcutTable();
		// A key accepted by the plain-key matcher adds the selected fields. The select-all
		// shortcut selects every row.
		discoveredKeys.builder(ShortcutUtils.plainKeyMatcher())
			.perform(this::addDiscoveredSelection);
		discoveredKeys.builderForShortcut(ActionId.GENERAL_SELECT_ALL)
			.perform(discoveredTree::selectAll);
		ShortcutBinder.attach(discoveredTree, discoveredKeys);
		discoveredTree.addMouseListener(new DoubleClickAdapter(this));		
		// Keyboard focus starts in the discovered tree, so the keys bound above work without a
		// click first.
		discoveredTree.setFocus();
		
		// un/sel single selections
		Composite selToolbar = new Composite(discoveredPanel, SWT.NONE);
			// The extra indentation only groups each control with its own setup calls.
			selToolbar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, true).build());
			selToolbar.setLayout(GridLayouts.columns(1));
		Button addToSelBtn = new Button(selToolbar, SWT.PUSH);
			addToSelBtn.setText(" > ");
			addToSelBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(false, false).build());	
			addToSelBtn.addSelectionListener(new AddDiscoveredListener(this));		
		Button addAllBtn = new Button(selToolbar, SWT.PUSH);
			addAllBtn.setText(">>");
			addAllBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(false, false).build());	
			addAllBtn.addSelectionListener(new AddAllListener(this, selToolbar, addAllBtn));
		
		return discoveredPanel;
	}
	
	/**
	 * The tree panel spans three rows in the first column. The up, remove and down buttons stack
	 * in the second column, one per row.
	 */
	protected Composite createChosenPanel(Composite parent) {
		// Chosen fields Tree
		Composite chosenPanel = new Composite(parent, SWT.NONE);
		chosenPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		chosenPanel.setLayout(GridLayoutBuilder.create().numColumns(2).build());

		Composite chosenTreePanel = new Composite(chosenPanel, SWT.NONE);
		chosenTreePanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 3).grab(true, true).build());
		chosenTree = (Tree) ToolBarFactory.TREE.create(chosenTreePanel);

		ShortcutTable chosenKeys = new ShortcutTable();
		// The remove-item shortcut deletes every selected row. Select-all works as it does in the
		// discovered tree.
		chosenKeys.builderForShortcut(ActionId.GENERAL_REMOVE_ITEM)
			.perform(this::removeChosenSelection);
		chosenKeys.builderForShortcut(ActionId.GENERAL_SELECT_ALL)
			.perform(chosenTree::selectAll);
		ShortcutBinder.attach(chosenTree, chosenKeys);
		
		TreeColumn treeColumn = new TreeColumn(chosenTree, SWT.NONE);
		treeColumn.setText("Field");
		TreeColumnLayout tableColumnLayout = new TreeColumnLayout();
		tableColumnLayout.setColumnData(treeColumn, new ColumnWeightData(20));
		chosenTreePanel.setLayout(tableColumnLayout);
		
		// Rows come from ChosenTreeContentProvider, which flattens chosenFields, and their text
		// comes from ChosenLabelProvider.
		chosenViewer = new TreeViewer(chosenTree);
		new TreeViewerColumn(chosenViewer, treeColumn);
		chosenViewer.setLabelProvider(new ChosenLabelProvider(this));
		chosenViewer.setContentProvider(new ChosenTreeContentProvider(this));

		Button upBtn = new Button(chosenPanel, SWT.PUSH);
		upBtn.setText("\u2191");
		// Up aligns to the bottom of a growing cell and down to the top of one, with remove
		// centred between them. This keeps the three buttons clustered near the middle of the
		// column.
		upBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(false, true).build());
		upBtn.addSelectionListener(new MoveUpListener(this));
		Button removeBtn = new Button(chosenPanel, SWT.PUSH);
		removeBtn.setText(" \u2715 ");
		removeBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		removeBtn.addSelectionListener(new RemoveListener(this));
		Button downBtn = new Button(chosenPanel, SWT.PUSH);
		downBtn.setText("\u2193");
		downBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.TOP).grab(false, true).build());
		downBtn.addSelectionListener(new MoveDownListener(this));
		
		return chosenTreePanel;
	}	
	
	private void createManualPanel(Composite parent) {
		// Field add input text and button
		Composite buildFromContainer = new Composite(parent, SWT.NONE);
		buildFromContainer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(3, 1).grab(true, false).build());
		buildFromContainer.setLayout(GridLayoutBuilder.create().numColumns(3).margins(0, 0, 16, 0).spacing(0, 0).build());
		Label fieldInputLabel = new Label(buildFromContainer, SWT.NONE);
		fieldInputLabel.setText("Add a field manually: ");
		manualFieldText = (Text) ToolBarFactory.TEXT.create(buildFromContainer);
		manualFieldText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());	
		ShortcutTable manualKeys = new ShortcutTable();
		// After a key accepted by the matcher adds the field, the box is cleared so the next name
		// can be typed at once. The Add button goes through AddManualListener instead.
		manualKeys.builder(ShortcutUtils.plainKeyMatcher())
			.perform(() -> { 
				this.addManualField(); 
				this.manualFieldText.setText("");
			});
		manualFieldText.addKeyListener(ShortcutBinder.keyListener(manualKeys));
		Button buildFromBtn = new Button(buildFromContainer, SWT.PUSH);
		buildFromBtn.setText("Add");
		buildFromBtn.addSelectionListener(new AddManualListener(this));
	}
	
	@Override
	protected void populateViewers() {
		// A null fieldSource leaves the discovered tree empty. refresh(true) also updates the
		// labels of rows that already exist.
		discoveredViewer.setInput(fieldSource == null? null : fieldSource.getFieldRoots());
		chosenViewer.setInput(chosenFields);
		chosenViewer.refresh(true);
		discoveredViewer.refresh(true);
	}

	// Add a manual field from the Add text box
	final void addManualField() {
		// Blank or whitespace-only text is ignored. Otherwise the raw text is kept untrimmed: " id
		// " becomes a field named " id " with type UNKNOWN.
		if (manualFieldText.getText().trim().isEmpty()) return;
		DocumentEventListener field = new DocumentEventListener(manualFieldText.getText(), FieldType.UNKNOWN);
		chosenFields.add(field);
		chosenViewer.setInput(chosenFields);
		// Passing reveal=true scrolls the new row into view as well as selecting it.
		chosenViewer.setSelection(new StructuredSelection(field), true);
	}

	// Add an object to the chosen list
	final void addDiscoveredSelection() {
		TreeItem[] selection = discoveredTree.getSelection();
		if (selection == null || selection.length == 0) return;

		// Only rows whose data is a DocumentEventListener are copied, and other node types are
		// skipped. Nothing checks chosenFields first, so adding the same field twice gives two
		// entries.
		for (TreeItem item : selection) {
			Object o = item.getData();
			if (o instanceof DocumentEventListener) {
				chosenFields.add((DocumentEventListener) o);
			}
		}
		chosenViewer.setInput(chosenFields);
		chosenViewer.refresh(true);
	}

	// Add fields from the original file source
	final void addFieldsFromSource(boolean addAll) {
		// Appends whatever listFields(addAll) returns after the existing entries, keeping its
		// order. fieldSource must be non-null here.
		for (DocumentEventListener field : (List<DocumentEventListener>) fieldSource.listFields(addAll)) {
			chosenFields.add(field);
		}
		chosenViewer.setInput(chosenFields);
	}

	final void addAllFromSource() {
		// Same as addFieldsFromSource, but takes the list from listAllFields.
		for (DocumentEventListener field : (List<DocumentEventListener>) fieldSource.listAllFields()) {
			chosenFields.add(field);
		}
		chosenViewer.setInput(chosenFields);
	}
	
	// Remove an object from the chosen list
	final void removeChosenSelection() {
		// List.remove(Object) drops only the first equal entry, so each selected row removes one
		// occurrence.
		for (TreeItem item: chosenTree.getSelection()) {
			chosenFields.remove(item.getData());
		}
		chosenViewer.setInput(chosenFields);		
	}

	// Get the index of the currently selected item in the chosen list
	private int findChosenIndex() {
		TreeItem[] selection = chosenTree.getSelection();
		if (selection == null || selection.length == 0) return -1;

		DocumentEventListener selField = (DocumentEventListener) selection[0].getData();

		for (int i = 0; i < chosenFields.size(); ++i) {
			if (chosenFields.get(i) == selField) return i;
		}
		return -1;
	}

	// Move selected item up in the list
	final void moveChosenUp() {
		// With [a,b,c] and b selected (index 1), b is removed and reinserted at index 0, giving
		// [b,a,c]. The first row, or no selection, leaves the list unchanged.
		int index = findChosenIndex();
		if (index < 0) return;
		if (index == 0) return;
		DocumentEventListener field = (DocumentEventListener) chosenFields.get(index);
		chosenFields.remove(index);
		chosenFields.add(index - 1, field);
		chosenViewer.setInput(chosenFields);
	}

	// Move selected item down in the list
	final void moveChosenDown() {
		// This mirrors moveChosenUp. With [a,b,c] and b selected, removing b gives [a,c], and
		// inserting it at index 2 gives [a,c,b]. The last row stays where it is.
		int index = findChosenIndex();
		if (index < 0) return;
		if (index == chosenFields.size() - 1) return;
		DocumentEventListener field = (DocumentEventListener) chosenFields.get(index);
		chosenFields.remove(index);
		chosenFields.add(index + 1, field);
		chosenViewer.setInput(chosenFields);
	}

	/**
	 * Replaces the whole chosen list with UNKNOWN-typed fields built from the names, in order. The
	 * tree shows the change only when its input is set again, as populateViewers does.
	 */
	public void setChosenFromNames(List fieldNames) {
		chosenFields.clear();
		for (String fieldName: (List<String>) fieldNames) {
			chosenFields.add(new DocumentEventListener(fieldName, FieldType.UNKNOWN));
		}
	}

	/**
	 * Safe to call before or after the dialog area is built. The source is stored either way, and
	 * the discovered viewer is updated only while its tree exists and is not disposed.
	 */
	public void setFieldSource(DocumentRoot fieldSource) {
		this.fieldSource = fieldSource;
		if (discoveredTree == null || discoveredTree.isDisposed()) return; // not created
		discoveredViewer.setInput(fieldSource == null ? null : fieldSource.getFieldRoots());
	}	
	
	/**
	 * Only OK and Cancel are created. The true flag makes OK the default button.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent){
		// ok, cancel button
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Returns the live list, whose elements are DocumentEventListener objects from the discovered
	 * tree, the manual box or setChosenFromNames.
	 */
	@SuppressWarnings("rawtypes")
	public List getChosenFields() {
		return chosenFields;
	}
}

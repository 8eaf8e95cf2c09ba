/*
 * Builds the text-index page of the index dialog: a version combo, a default-language combo, a
 * language-override field and a table of field weights with add and remove buttons, drag-and-drop
 * reordering and in-cell weight editing. loadSettings copies the controller's IndexEditor into the
 * widgets, and saveSettings copies the widgets back and notifies the controller. The
 * suppressListeners flag is raised while widgets are filled by code, so those changes don't save.
 * In view-only mode no editing, dragging or context menu is installed, and loadSettings removes
 * the weight entry row and disables the option widgets. createControl must run first, because it
 * sets the controller the other methods use.
 */
package t3.eldanex.gui.index2;

import static t3.utils.swt.SwtUtils.isNullOrDisposed;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.index.model.IndexEditor;
import t3.eldanex.gui.index.model.IndexFields;
import t3.eldanex.gui.index.editing.WeightEditingSupport;
import t3.eldanex.gui.index.language.TextLanguage;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ComboContentAdapter;
import app.utils.MenuSeparators;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.connman.version.ServerVersion;
import org.eclipse.jface.viewers.FocusCellOwnerDrawHighlighter;
import dbdoc.utils.document.DocumentEventListener;
import dbdoc.utils.document.FieldType;
import t3.utils.gui.ColumnActivationStrategy;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

public class TextIndexPage {
	/**
	 * First entry of the language combo; saveSettings stores it as a null language.
	 */
	private static final String DEFAULT_ITEM = "(default)";
	private static final String DRAG_PREFIX = "$3T_shuffle$";

	/**
	 * While true, saveSettings returns at once, so programmatic setText or select calls don't
	 * write back into the editor.
	 */
	private boolean suppressListeners = false;
	/**
	 * Names of the index spec's fields, read once in createControl; refreshFieldCombo offers these
	 * minus the ones already in the table.
	 */
	private List fieldNames = new ArrayList();
	private Combo versionCombo;
	private Combo languageCombo;
	private Text languageOverrideText;
	Combo fieldCombo;

	private Composite weightsComposite;
	Text weightText;
	Table fieldTable;
	FieldTableViewer fieldViewer;
	Composite rootComposite;
	/**
	 * Assigned in createControl; saveSettings, addField, moveField and loadSettings all
	 * dereference it.
	 */
	private IndexDialogModel controller;

	
	public TextIndexPage() {
		super();
	}
	
	public Composite createControl(final IndexDialogModel controller,
			Composite parent) {
		suppressListeners = true;
		this.controller = controller;
		
		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setLayout(GridLayoutBuilder.create()
									.margins(0, 10)
									.spacing(5, 5)
									.build());
		rootComposite.setLayoutData(GridDataBuilder.create()
									.align(SWT.FILL, SWT.FILL)
									.grab(true, false)
									.build());

		Composite optionsComposite = new Composite(rootComposite, SWT.NONE);
		optionsComposite.setLayout(GridLayoutBuilder.create().columns(3).build());
		optionsComposite.setLayoutData(GridDataBuilder.create()
								.align(SWT.FILL, SWT.FILL).grab(true, false)
								.build());

		Label label = new Label(optionsComposite, SWT.NONE);
		label.setLayoutData(GridDataBuilder.create().span(3, 1).build());
		label.setText("Text options");
		label.setFont(FontFactory.create(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		Label label1 = new Label(optionsComposite, SWT.NONE);
		label1.setLayoutData(GridDataBuilder.create().width(25, -1).build());
		label1.setText("Index version:");
		versionCombo = new Combo(optionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		versionCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		// Item positions match version numbers ("1" at 1, "2" at 2), which loadSettings and
		// saveSettings rely on when they treat the index as the version.
		versionCombo.setItems(new String[] { "(default)", "1", "2" });
		// "3" is offered only when the server is at least 3.2, so on older servers a stored
		// version of 3 has no item.
		if (controller.getServerVersion().isAtLeast(ServerVersion.of(3, 2))) {
			versionCombo.add("3");
		}
		versionCombo.select(0);
		versionCombo.addSelectionListener(new VersionSelectionListener(this, controller));
		SwtUtils.setHelpText(
						optionsComposite,
						("You can specify the version of your text index here." 
										+ "\n\nMongoDB 3.2 introduced version 3."), 
						400);
		

		Label label2 = new Label(optionsComposite, SWT.NONE);
		label2.setLayoutData(GridDataBuilder.create().width(25, -1).build());
		label2.setText("Default language:");
		languageCombo = new Combo(optionsComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		languageCombo.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
		languageCombo.add(DEFAULT_ITEM);
		languageCombo.select(0);
		for (TextLanguage language : TextLanguage.values()) {
			languageCombo.add(language.getFullText());
		}
		languageCombo.select(0);
		languageCombo.addSelectionListener(new SaveOnSelectListener(this, controller));
		SwtUtils.setHelpText(
						optionsComposite,
						("The default language for the indexed data is English."
									+ "\n\nTo specify a different language, choose from these available languages."), 
						400);		

		Label label3 = new Label(optionsComposite, SWT.NONE);
		label3.setLayoutData(GridDataBuilder.create().width(25, -1).build());
		label3.setText("Language override:");
		languageOverrideText = new Text(optionsComposite, SWT.BORDER);
		languageOverrideText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		
		// Saves on every edit of the override text, except while loadSettings or createControl is
		// setting it.
		languageOverrideText.addModifyListener(event -> {
			if (!suppressListeners) {
				saveSettings(controller.getIndexInfo());
			}
		});

		SwtUtils.setHelpText(
						optionsComposite,
						("To use a field with a name other than "
									+ "\"language\" to specify the Language for a document, you can specify a language override when creating the index."), 
						400);
		
		Composite weightsGroup = new Composite(rootComposite, SWT.NONE);
		weightsGroup.setLayoutData(GridDataBuilder
								.create()
								.align(SWT.FILL, SWT.FILL)
								.grab(true, true)
								.span(3, 1).build());
		weightsGroup.setLayout(GridLayoutBuilder.create().columns(4).build());
		Label label4 = new Label(weightsGroup, SWT.NONE);
		label4.setLayoutData(GridDataBuilder.create().span(4, 1).build());
		label4.setText("Field weights");
		label4.setFont(FontFactory.create(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		weightsComposite = new Composite(weightsGroup, SWT.NONE);
		weightsComposite.setLayoutData(GridDataBuilder
								.create()
								.align(SWT.FILL, SWT.FILL)
								.grab(true, false)
								.span(4, 1).build());
		weightsComposite.setLayout(GridLayoutBuilder.create().columns(4).build());
		fieldCombo = new Combo(weightsComposite, SWT.DROP_DOWN);
		fieldCombo.setLayoutData(GridDataBuilder
								.create()
								.align(SWT.FILL, SWT.CENTER)
								.grab(true, false).build());
		
		// These names become both the auto-complete proposals and the combo's items.
		controller.getIndexSpec().getFields(false).forEach(v -> fieldNames.add(v.getName()));

		// The proposals are a snapshot taken here, so they keep names that refreshFieldCombo later
		// removes from the combo's items; addField's duplicate check stops such a name from being
		// added twice.
		new AutoCompleteField(fieldCombo, new ComboContentAdapter(), (String[]) fieldNames.toArray(n -> new String[n]));
		fieldCombo.setItems((String[]) fieldNames.toArray(n -> new String[n]));
		
		weightText = new Text(weightsComposite, SWT.BORDER);
		weightText.setLayoutData(GridDataBuilder
								.create()
								.align(SWT.FILL, SWT.CENTER)
								.widthHint(50, -1)
								.grab(false, false)
								.build());
		// Default weight for a new row; addField resets it to "1" after each add.
		weightText.setText("1");

		SwtUtils.setHelpText(
						weightsComposite,
						("For a text index, the weight of an indexed field denotes the significance of the field relative to the other indexed fields."
									+ "\n\nThe default weight is 1 for the indexed fields."
									+ "\n\nWARNING\nChoose the weights carefully in order to prevent the need to reindex."), 
						400);
		
		final ToolBar toolBar = (ToolBar) ToolBarFactory.TOOLBAR.create(weightsComposite);
		toolBar.setLayoutData(GridDataBuilder.create().build());
		toolBar.setLayout(GridLayoutBuilder.create().build());
		
		final ToolItem addItem = new ToolItem(toolBar, SWT.PUSH);
		addItem.setText("Add weight");
		addItem.setImage(IconFactory.createIcon(IconName.Add));
		addItem.addSelectionListener(new FieldWeightSelectionListener(this));
		
		final ToolItem removeItem = new ToolItem(toolBar, SWT.PUSH);
		removeItem.setText("Remove weight");
		// Starts disabled; the button is passed to both the table's selection listener and its own
		// remove listener.
		removeItem.setEnabled(false);
		removeItem.setImage(IconFactory.createIcon(IconName.Delete));
		removeItem.addSelectionListener(new RemoveWeightListener(this, removeItem, controller));

		Composite tableComposite = new Composite(weightsGroup, SWT.NONE);
		tableComposite.setLayoutData(GridDataBuilder.createFilled()
								.span(4, 1).align(SWT.FILL, SWT.FILL)
								.grab(true, true)
								.build());
		
		fieldTable = (Table) ToolBarFactory.TABLE.create(tableComposite);
		fieldTable.setLayout(GridLayoutBuilder.create().build());
		fieldTable.setLayoutData(GridDataBuilder.create()
								.align(SWT.FILL, SWT.FILL)
								.build());
		
		fieldTable.addSelectionListener(new FieldSelectionListener(this, removeItem));
		// The context menu, drag and drop and cell editing are all installed only when the dialog
		// is editable.
		if (!controller.isViewOnly()) {
			fieldTable.addMenuDetectListener(new TextFieldMenuListener(this));
		}
		
		final TableColumn nameColumn = new TableColumn(fieldTable, SWT.NONE);
		nameColumn.setText("Field name");
		
		final TableColumn weightColumn = new TableColumn(fieldTable, SWT.NONE);
		weightColumn.setText("Field weight");
		
		TableColumnLayout columnLayout = new TableColumnLayout();
		columnLayout.setColumnData(nameColumn, new ColumnWeightData(1));
		columnLayout.setColumnData(weightColumn, new ColumnWeightData(1));
		tableComposite.setLayout(columnLayout);
		fieldViewer = new FieldTableViewer(fieldTable);
		
		if (!controller.isViewOnly()) {
			// Rows can only be moved, and they travel as text.
			int operations = DND.DROP_MOVE;
			Transfer[] formats = new Transfer[] {TextTransfer.getInstance()};
			fieldViewer.addDragSupport(operations, formats, new FieldDragSource2(this));
			fieldViewer.addDropSupport(operations, formats, new IndexDropAdapter(this, fieldViewer, controller));
		}
		
		final TableViewerColumn nameViewerColumn = new TableViewerColumn(fieldViewer, nameColumn);
		final TableViewerColumn weightViewerColumn = new TableViewerColumn(fieldViewer, weightColumn);
		nameViewerColumn.setLabelProvider(new TextFieldNameLabelProvider(this));
		weightViewerColumn.setLabelProvider(new WeightLabelProvider(this));
		if (!controller.isViewOnly()) {
			// Each finished weight edit writes the whole page back through saveSettings.
			weightViewerColumn.setEditingSupport(new WeightEditingSupport(fieldViewer, v -> saveSettings(controller.getIndexInfo())));
			TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(fieldViewer, new FocusCellOwnerDrawHighlighter(fieldViewer));
			fieldViewer.setCellManager(focusManager);
			ColumnActivationStrategy strategy = new ColumnActivationStrategy(fieldViewer);			
			// TABBING_HORIZONTAL moves the editor between cells with Tab, and KEYBOARD_ACTIVATION
			// lets a key press start an edit; the activation strategy decides which events open
			// the editor.
			TableViewerEditor.create(fieldViewer, focusManager, strategy, ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		}

		fieldViewer.setContentProvider(new ArrayContentProvider());
		// Temporary input; loadSettings below sets it again after copying the stored weights onto
		// the fields.
		fieldViewer.setInput(controller.getIndexInfo().getFields());
		
		// loadSettings clears suppressListeners when it returns, so from here on widget changes
		// already save.
		loadSettings(controller.getIndexInfo());

		if (!controller.isViewOnly()) {
			refreshFieldCombo();
		}
		// The Fields page may have changed the key since, so each showing reads it again; otherwise
		// the next weight saved would drop the text fields missing from this table.
		rootComposite.addListener(SWT.Show, e -> {
			loadSettings(controller.getIndexInfo());
			refreshFieldCombo();
		});
		suppressListeners = false;
		return rootComposite;
	}

	public void loadSettings(IndexEditor editor) {
		// Raised before any widget is touched, so the select and setText calls below don't trigger
		// saveSettings.
		suppressListeners = true;
		
		if (isViewerDisposed(fieldViewer)) {
			return;
		}
		
		// Rows show the weights kept in the options; a field without one shows 1.
		IndexFields fields = editor.getFields();
		// Null when the options hold no weights document; the filter then passes no field and
		// every value stays as it was.
		Document weights = editor.getOptionsDocument().get("weights", Document.class);
		// Only numeric entries are copied. For example, weights {title: 10} with fields title and
		// body sets title to 10 and leaves body alone; a string weight is ignored.
		fields.getFieldList().stream().filter(f -> weights != null && weights.get(f.getName()) instanceof Number)
				.forEach(f -> f.setValue(weights.get(f.getName())));
		fieldViewer.setInput(fields);
		
		if (editor.getLanguage() != null && !isNullOrDisposed(languageCombo)) {
			String s = editor.getLanguage();
			// The stored value is a language name; the combo is matched by that language's full
			// text, and an unknown name leaves the current selection in place.
			TextLanguage language = TextLanguage.getLanguageFromName(s);
			if (language != null) {
				int itemNo = languageCombo.indexOf(language.getFullText());
				if (itemNo >= 0 && itemNo < languageCombo.getItemCount()) {
					languageCombo.select(itemNo);
				}
			}
			// A stored "english" with no matching enum constant is cleared, so it is treated like
			// the default item.
			if ((null == language) && ("english".equals(s))) {
				editor.setLanguage(null);
			}
		}

		// A null override leaves whatever the text field already holds.
		if (editor.getLanguageOverride() != null && !isNullOrDisposed(languageOverrideText)) {
			String s = editor.getLanguageOverride();
			languageOverrideText.setText(s);
		}
		
		if (editor.getIndexVersion() != null && !isNullOrDisposed(versionCombo)) {
			// The version number is used directly as the combo index. For example, version 3 on a
			// pre-3.2 server gives 3, which is not below the item count of 3, so the selection
			// stays unchanged.
			int itemNo = editor.getIndexVersion().intValue();
			if (itemNo >= 0 && itemNo < versionCombo.getItemCount()) {
				versionCombo.select(itemNo);
			}
		}
		
		// Runs on every Show as well, but after the first pass weightsComposite is disposed, the
		// guard fails, and nothing is repeated.
		if (controller.isViewOnly()) {
			if (!isNullOrDisposed(rootComposite) 
									&& !isNullOrDisposed(weightsComposite)
									&& !isNullOrDisposed(versionCombo)
									&& !isNullOrDisposed(languageCombo)
									&& !isNullOrDisposed(languageOverrideText)) {
				// Disposes the field combo, weight text and toolbar together, so a view-only page
				// shows only the table of weights.
				weightsComposite.dispose();
				versionCombo.setEnabled(false);
				languageCombo.setEnabled(false);
				languageOverrideText.setEnabled(false);
			}
		}
		suppressListeners = false;
	}

	/**
	 * Only the table row is removed; the editor's field list changes on the next saveSettings,
	 * which rebuilds it from the remaining rows.
	 */
	final void removeSelectedField() {
		TableItem item = getSelectedItem();
		if (item == null) {
			return;
		}
		removeItemAt(fieldTable.indexOf(item));
	}

	/**
	 * Matches on the name column only; the first row with equal text is removed, and an unknown
	 * name does nothing.
	 */
	public void removeField(String name) {
		TableItem item = findItem(name);
		if (item != null) {
			removeItemAt(fieldTable.indexOf(item));
		}
	}

	private void removeItemAt(int index) {
		// indexOf gives -1 for an item not in the table; this check turns that case into a no-op.
		if (index < 0 || index >= fieldTable.getItems().length) {
			return;
		}
		fieldTable.remove(index);
	}

	/**
	 * Returns a row only when exactly one is selected and it carries a DocumentEventListener; no
	 * selection or a multi-selection gives null.
	 */
	final TableItem getSelectedItem() {
		if (isNullOrDisposed(fieldTable)) {
			return null;
		}
		
		TableItem[] items = fieldTable.getSelection();
		if (items != null && items.length == 1) {
			if (items[0].getData() instanceof DocumentEventListener) {
				return items[0];
			}
		}
		
		return null;
	}
	
	
	/**
	 * The second argument becomes the row's weight: addField("title", 5) adds a row showing
	 * "title" and "5" whose data holds the number 5, then saves. A name already in the table is
	 * ignored.
	 */
	public void addField(String fieldName, int fieldOrder) {
		if (isNullOrDisposed(fieldTable) || hasField(fieldName)) {
			return;
		}
		
		// The row is added to the table directly, not through the viewer; collectFields reads it
		// back from the table's items.
		final TableItem fieldItem = new TableItem(fieldTable, SWT.NONE);	
		fieldItem.setText(0, fieldName);
		String weightString = String.valueOf(fieldOrder);
		fieldItem.setText(1, weightString);
		fieldItem.setData(new DocumentEventListener(fieldName, FieldType.NUMBER_INT, fieldOrder));
		
		// Resets the entry row for the next field, then saves. The combo list is not refreshed
		// here, so the added name stays offered until refreshFieldCombo runs.
		fieldCombo.select(0);
		weightText.setText("1");
		saveSettings(controller.getIndexInfo());
	}

	private boolean hasField(String name) {
		if (isNullOrDisposed(fieldTable)) {
			return false;
		}
		
		TableItem item = findItem(name);
		return item != null;
	}

	private TableItem findItem(String name) {
		if (isNullOrDisposed(fieldTable)) {
			return null;
		}
		
		TableItem[] items = fieldTable.getItems();
		for (TableItem item : items) {
			if (item.getText(0).equals(name)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * upDown must be MOVE_UP or MOVE_DOWN; any other value keeps the order but still resets the
	 * input and saves. Every row's data must be a DocumentEventListener, or the casts below fail.
	 */
	final void moveField(int fromIndex, int toIndex, int upDown) {
		
		// The upper bound rejects an index equal to the item count, which getItem would reject.
		if (fromIndex < 0
						|| fromIndex >= fieldTable.getItemCount()
						|| toIndex < 0
						|| toIndex >= fieldTable.getItemCount()) {
			return;
		}
		
		final DocumentEventListener from = (DocumentEventListener) fieldTable.getItem(fromIndex).getData();
		final DocumentEventListener to = (DocumentEventListener) fieldTable.getItem(toIndex).getData();
		final List list = new ArrayList();
		final TableItem[] items = fieldTable.getItems();
		
		for (final TableItem item : items) {
			list.add((DocumentEventListener) item.getData());
		}
		if (MOVE_UP == upDown) {
			MenuSeparators.moveUp(list, from, to);
		} else if (MOVE_DOWN == upDown) {
			MenuSeparators.moveDown(list, from, to);
		}
		
		// The new order must be in the table before saveSettings, because collectFields reads the
		// rows in table order.
		fieldViewer.setInput(list);
		saveSettings(controller.getIndexInfo());
		fieldViewer.refresh();
		controller.notifyIndexInfoChangedForced();
	}
	
	 /**
	  * True when there is no viewer or its table control is gone.
	  */
	 protected boolean isViewerDisposed(FieldTableViewer viewer) {
		return viewer == null || isNullOrDisposed(viewer.getControl());
	}

	/**
	 * Writes the whole page into the editor, not just the widget that changed; it does nothing
	 * while suppressListeners is set.
	 */
	public void saveSettings(IndexEditor editor) {
		if (suppressListeners) {
			return;
		}
		if (!isNullOrDisposed(languageCombo)) {
			String text = languageCombo.getText();
			String fullText = null;
			if (DEFAULT_ITEM.equals(text)) {
				fullText = null;
			} else {
				// The combo shows full texts but the editor stores the enum constant name, which
				// loadSettings maps back with getLanguageFromName. A text matching no language is
				// stored as null.
				TextLanguage language = TextLanguage.fromFullText(text);
				if (language == null) {
					fullText = null;
				} else {
					fullText = language.name();
				}
			}
			editor.setLanguage(fullText);
		}
		if (!isNullOrDisposed(languageOverrideText)) {
			// An empty field is saved as an empty string, not as null.
			editor.setLanguageOverride(languageOverrideText.getText());
		}
		if (!isNullOrDisposed(versionCombo)) {
			// The selection index is stored as the version, so "(default)" is saved as 0 and "2"
			// as 2.
			editor.setIndexVersion(versionCombo.getSelectionIndex());
		}
		if (!isNullOrDisposed(fieldTable)) {
			editor.setFields(collectFields());
		}
		controller.notifyIndexInfoChanged();
	}

	/**
	 * Returns the rows' DocumentEventListener data in table order, skipping rows without one; it
	 * returns an empty list when the table is gone.
	 */
	private List collectFields() {
		List collected = new LinkedList();
		if (isNullOrDisposed(fieldTable)) {
			return collected;
		}
		
		TableItem[] items = fieldTable.getItems();
		for (TableItem item : items) {
			if (item.getData() instanceof DocumentEventListener) {
				collected.add((DocumentEventListener) item.getData());
			}
		}
		return collected;
	}
	/**
	 * Direction codes that moveField compares against its upDown argument.
	 */
	static int MOVE_UP = 1;
	static int MOVE_DOWN = 2;

	/**
	 * Rebuilds the combo from all spec field names, then removes those already in the table. For
	 * example, names [a, b, c] with a row for a leaves [b, c].
	 */
	final void refreshFieldCombo() {
		if (isNullOrDisposed(fieldCombo) || isNullOrDisposed(fieldTable)) {
			return;
		}
		
		TableItem[] items = fieldTable.getItems();
		fieldCombo.setItems((String[]) fieldNames.toArray(n -> new String[n]));
		for (TableItem item : items) {
			DocumentEventListener field = (DocumentEventListener) item.getData();
			// Blank names and names outside fieldNames are skipped, because SWT's
			// Combo.remove(String) throws when the string is not among its items.
			if (StringUtils.isNotBlank(field.getName())
									&& fieldNames.contains(field.getName())) {
				fieldCombo.remove(field.getName());
			}
		}
	}
}

/*
 * Edits a CsvImportTask: the source widgets write into the task through applySource, and each edit
 * re-reads the file to refresh both the document preview and the column table. The column table is
 * a CsvColumnTable shown as RowHandle rows. It is seeded from the task's field names, column types
 * and skipped indices, and each edit to it rewrites all three lists in full. The task is the
 * shared state: updatePreview copies the widgets into it before reading, so the reads always use
 * the current delimiter, header and trim settings.
 */
package t3.utils.export.collectionimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bson.Document;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection2;
import app.utils.export.ExportDataType;
import t3.task.CsvImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The CSV import tab: a CSV file, its delimiter, header row and trimming, a preview of the first
 * documents it gives, its columns (the field each becomes, its type, or left out) and the target
 * collection.
 */
public class CsvImportTab extends ImportToolbarTab {

	/**
	 * At most this many documents are pulled into the preview, however long the file is.
	 */
	private static final int PREVIEW_ROWS = 10;

	/**
	 * Parallel to DELIMITERS: combo index i names the character at DELIMITERS[i], so both arrays
	 * must keep the same order and length.
	 */
	private static final String[] DELIMITER_NAMES = { "Comma", "Semicolon", "Tab", "Pipe" };

	private static final char[] DELIMITERS = { ',', ';', '\t', '|' };

	/**
	 * Filled from the task in the constructor before build, so the checkbox and trim combo start
	 * from the saved settings; applySource copies it back.
	 */
	final CsvOptions options = new CsvOptions();

	Button checkbox;

	Combo trimCombo;

	private Combo delimiterCombo;

	private Text fileText;

	private Table previewTable;

	private Label previewMessage;

	/** The colour of the columns left out. */
	Color disabledColor;

	CheckboxTableViewer columnsViewer;

	/**
	 * The table now shown. It is null until the first preview and is replaced only when the file's
	 * column names change.
	 */
	CsvColumnTable columns;

	/**
	 * Opens a new tab for the task in the tab folder; connection, when given, is the target used
	 * if the task names none.
	 */
	public static CsvImportTab create(ViewTabFolder parent, DocWriter tabItem, CsvImportTask task, Connection2 connection) {
		CsvImportTab tab = new CsvImportTab(parent, tabItem, task, connection);
		tab.initialize();
		return tab;
	}

	private CsvImportTab(Composite parent, DocWriter tabItem, CsvImportTask task, Connection2 connection) {
		super(parent, tabItem, task, connection);
		// The options are copied here, after the superclass constructor and this class's field
		// initializers have run. build() is called from this body, not from the superclass
		// constructor, so that createSource finds options already set.
		options.checked = task.isHeaderRow();
		options.trimLeading = task.isTrimLeading();
		options.trimTrailing = task.isTrimTrailing();
		build();
		// The first preview also builds the column table from the task's saved choices.
		updatePreview();
	}

	private CsvImportTask csvTask() {
		return (CsvImportTask) task;
	}

	@Override
	protected void createSource(Composite parent) {
		// Any change to the path, typed or from Browse, re-reads the file; text() has already made
		// it mark the tab dirty as well.
		fileText = pathField(parent, "CSV file:", csvTask().getSourceFile(), false, "*.csv;*.tsv;*.txt", "*.*");
		fileText.addListener(SWT.Modify, e -> updateSourceSelection());

		new Label(parent, SWT.NONE).setText("Delimiter:");
		delimiterCombo = new Combo(parent, SWT.READ_ONLY);
		delimiterCombo.setItems(DELIMITER_NAMES);
		delimiterCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Comma is selected first so that a task delimiter not in DELIMITERS still leaves a valid
		// selection.
		delimiterCombo.select(0);
		for (int i = 0; i < DELIMITERS.length; i++) {
			if (DELIMITERS[i] == csvTask().getDelimiter()) {
				delimiterCombo.select(i);
			}
		}
		delimiterCombo.addSelectionListener(new ActionSelectionListener(this));

		new Label(parent, SWT.NONE);
		checkbox = new Button(parent, SWT.CHECK);
		checkbox.setText("First line holds the field names");
		checkbox.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkbox.setSelection(options.checked);
		checkbox.addSelectionListener(new CheckboxSelectionListener(this));

		new Label(parent, SWT.NONE).setText("Trim values:");
		trimCombo = new Combo(parent, SWT.READ_ONLY);
		trimCombo.setItems("None", "Leading", "Trailing", "Both");
		trimCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Maps the two flags to the item order: neither 0, leading only 1, trailing only 2, both
		// 3. For example, leading true and trailing false select Leading.
		trimCombo.select(options.trimLeading ? (options.trimTrailing ? 3 : 1) : (options.trimTrailing ? 2 : 0));
		trimCombo.addSelectionListener(new TrimModeListener(this));

		Label previewLabel = new Label(parent, SWT.NONE);
		previewLabel.setText("Preview:");
		previewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		Composite preview = new Composite(parent, SWT.NONE);
		preview.setLayout(new org.eclipse.swt.layout.GridLayout(1, false));
		preview.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		previewMessage = new Label(preview, SWT.WRAP);
		previewMessage.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		previewTable = new Table(preview, SWT.BORDER | SWT.FULL_SELECTION);
		previewTable.setHeaderVisible(true);
		previewTable.setLinesVisible(true);
		GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, false);
		tableData.heightHint = 180;
		previewTable.setLayoutData(tableData);
		previewTable.addMouseListener(new TreeDoubleClickListener(this));

		createColumns(parent);
	}

	/** The table of the file's columns: checked ones are imported, under the field name and as the type shown. */
	private void createColumns(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText("Columns:");
		label.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
		disabledColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_DISABLED_FOREGROUND);
		columnsViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = columnsViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
		data.heightHint = 140;
		table.setLayoutData(data);
		// The input is the list from CsvColumnTable.rows(), one RowHandle per file column.
		columnsViewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn column = new TableViewerColumn(columnsViewer, SWT.NONE);
		column.getColumn().setText("Column");
		column.getColumn().setWidth(160);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((RowHandle) element).getLabel();
			}
		});

		TableViewerColumn field = new TableViewerColumn(columnsViewer, SWT.NONE);
		field.getColumn().setText("Field");
		field.getColumn().setWidth(160);
		field.setLabelProvider(new ItemLabelProvider(this));
		field.setEditingSupport(new EditingSupport(columnsViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new TextCellEditor(table);
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				return ((RowHandle) element).getText();
			}

			@Override
			protected void setValue(Object element, Object value) {
				RowHandle row = (RowHandle) element;
				String name = String.valueOf(value).trim();
				// A blank entry falls back to the column's own name, which columnsChanged then
				// stores as null, meaning not renamed.
				row.setText(name.isEmpty() ? row.getLabel() : name);
				columnsChanged();
			}
		});

		// Index 0 is Auto, a null type, and each type sits at its ordinal plus one, so combo index
		// and type convert by adding or subtracting one. For example, the type with ordinal 2 is
		// item 3.
		String[] typeNames = new String[ExportDataType.values().length + 1];
		typeNames[0] = "Auto";
		for (ExportDataType type : ExportDataType.values()) {
			typeNames[type.ordinal() + 1] = type.name;
		}
		TableViewerColumn type = new TableViewerColumn(columnsViewer, SWT.NONE);
		type.getColumn().setText("Type");
		type.getColumn().setWidth(130);
		type.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ExportDataType source = ((RowHandle) element).getSource();
				return source == null ? typeNames[0] : source.name;
			}
		});
		type.setEditingSupport(new EditingSupport(columnsViewer) {
			@Override
			protected CellEditor getCellEditor(Object element) {
				return new ComboBoxCellEditor(table, typeNames, SWT.READ_ONLY);
			}

			@Override
			protected boolean canEdit(Object element) {
				return true;
			}

			@Override
			protected Object getValue(Object element) {
				ExportDataType source = ((RowHandle) element).getSource();
				return source == null ? 0 : source.ordinal() + 1;
			}

			@Override
			protected void setValue(Object element, Object value) {
				// Zero, or a negative index when nothing is selected, goes back to Auto (null).
				int index = (Integer) value;
				((RowHandle) element).setSource(index <= 0 ? null : ExportDataType.values()[index - 1]);
				columnsChanged();
			}
		});

		columnsViewer.setCheckStateProvider(new ICheckStateProvider() {
			@Override
			public boolean isChecked(Object element) {
				return ((RowHandle) element).isEnabled();
			}

			@Override
			public boolean isGrayed(Object element) {
				return false;
			}
		});
		columnsViewer.addCheckStateListener(event -> {
			((RowHandle) event.getElement()).setEnabled(event.getChecked());
			// columnsChanged records an unchecked column's index in the task's skipped list and
			// re-runs the preview.
			columnsChanged();
		});
	}

	/** Shows the file's columns; another file's (or header's) columns drop the choices made for the last ones. */
	private void updateColumns(List<String> names) {
		// A null list, from no file or a failed read, shows an empty table.
		List<String> shown = names == null ? List.of() : names;
		// Same column names as now: keep the table and its edits. This early return is what lets
		// columnsChanged re-run the preview without losing the choices just made.
		if (columns != null && columns.labels.equals(shown)) {
			return;
		}
		// The old table had real columns, so the task's choices belong to another file or header
		// and are dropped. On the first call (columns null) or from an empty table they are kept,
		// which is how a saved task's choices reach the new table.
		if (columns != null && !columns.labels.isEmpty()) {
			csvTask().getFieldNames().clear();
			csvTask().getColumnTypes().clear();
			csvTask().getSkippedColumns().clear();
		}
		columns = new CsvColumnTable(shown, csvTask().getFieldNames(), csvTask().getColumnTypes(), csvTask().getSkippedColumns());
		columnsViewer.setInput(columns.rows());
	}

	/** Writes the columns' choices into the task and shows the preview they give. */
	void columnsChanged() {
		// The three lists are rebuilt in full in row order, so field names and types stay indexed
		// by column position.
		csvTask().getFieldNames().clear();
		csvTask().getColumnTypes().clear();
		csvTask().getSkippedColumns().clear();
		for (RowHandle row : (List<RowHandle>) columnsViewer.getInput()) {
			// Only renamed columns store a name. For example, a column labelled age still shown as
			// age stores null, while one renamed to years stores years.
			csvTask().getFieldNames().add(row.getText().equals(row.getLabel()) ? null : row.getText());
			csvTask().getColumnTypes().add(row.getSource());
			if (!row.isEnabled()) {
				// Skipped columns are stored as indices; the list is [2] when only the third
				// column is unchecked.
				csvTask().getSkippedColumns().add(row.getIndex());
			}
		}
		// Refresh redraws the rows' text and check states before the preview re-reads the file
		// with the new choices.
		columnsViewer.refresh();
		updatePreview();
		markDirty();
	}

	/** The delimiter or file changed: read the source again. */
	void updateSourceSelection() {
		applySource();
		updatePreview();
	}

	/** Shows the first documents the file gives with the current options. */
	void updatePreview() {
		// Called from the constructor and from listeners; before build has made the table, or once
		// it is disposed, there is nothing to redraw.
		if (previewTable == null || previewTable.isDisposed()) {
			return;
		}
		// The reads below go through the task, so it first takes the current widget values.
		applySource();
		// Old rows and columns are removed so that columns from another file or header do not
		// linger.
		previewTable.removeAll();
		for (TableColumn column : previewTable.getColumns()) {
			column.dispose();
		}
		String file = csvTask().getSourceFile();
		String message = "";
		List<Document> documents = new ArrayList<>();
		List<String> names = null;
		if (file == null || file.isEmpty()) {
			message = "Choose a CSV file.";
		} else {
			// Two readers each start at the top of the file: one for the column names, one for the
			// documents.
			try (BufferedReader head = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8);
					BufferedReader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
				names = csvTask().readColumnNames(head);
				updateColumns(names);
				Iterator<Document> it = csvTask().readDocuments(reader);
				// Stops pulling documents once PREVIEW_ROWS are in hand.
				while (it.hasNext() && documents.size() < PREVIEW_ROWS) {
					documents.add(it.next());
				}
			} catch (IOException | RuntimeException e) {
				// Runtime errors from parsing are caught along with I/O errors, so a malformed
				// file yields this message instead of an exception from the listener.
				message = "The file cannot be read: " + e.getMessage();
			}
		}
		// names stays null when no file is chosen or the names could not be read, and the column
		// table then empties. When the names were read but the documents failed, the table is
		// kept.
		if (names == null) {
			updateColumns(null);
		}
		// Preview columns are the union of the documents' keys in first-seen order. For example,
		// documents {a, b} and {a, c} give columns a, b, c, and the second row's b cell stays
		// empty.
		Set<String> fields = new LinkedHashSet<>();
		documents.forEach(d -> fields.addAll(d.keySet()));
		for (String field : fields) {
			TableColumn column = new TableColumn(previewTable, SWT.LEFT);
			column.setText(field);
		}
		for (Document document : documents) {
			TableItem item = new TableItem(previewTable, SWT.NONE);
			int i = 0;
			for (String field : fields) {
				Object value = document.get(field);
				// i follows the iteration order of fields, which matches the order in which the
				// columns were created.
				item.setText(i++, value == null ? "" : String.valueOf(value));
			}
		}
		for (TableColumn column : previewTable.getColumns()) {
			// Packing after the rows are filled sizes each column to its widest value.
			column.pack();
		}
		previewMessage.setText(message);
		// Relayout so the wrapped message's new height, from empty up to several lines, is
		// applied.
		previewMessage.getParent().layout(true, true);
	}

	/** Brings the preview up to date and into view. */
	void showPreview() {
		updatePreview();
		previewTable.setFocus();
	}

	@Override
	protected void applySource() {
		// The path is trimmed before it is stored.
		csvTask().setSourceFile(fileText.getText().trim());
		// Math.max turns an empty selection (-1) into comma.
		csvTask().setDelimiter(DELIMITERS[Math.max(0, delimiterCombo.getSelectionIndex())]);
		csvTask().setHeaderRow(options.checked);
		csvTask().setTrimLeading(options.trimLeading);
		csvTask().setTrimTrailing(options.trimTrailing);
	}
}

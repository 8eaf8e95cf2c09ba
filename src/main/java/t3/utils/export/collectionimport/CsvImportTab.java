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
import org.eclipse.swt.SWT;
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
import t3.task.CsvImportTask;
import t3.utils.swt.tabs.DocWriter;
import t3.utils.swt.tabs.ViewTabFolder;

/**
 * The CSV import tab: a CSV file, its delimiter, header row and trimming, a preview of the first
 * documents it gives, and the target collection.
 */
public class CsvImportTab extends ImportToolbarTab {

	private static final int PREVIEW_ROWS = 10;

	private static final String[] DELIMITER_NAMES = { "Comma", "Semicolon", "Tab", "Pipe" };

	private static final char[] DELIMITERS = { ',', ';', '\t', '|' };

	final CsvOptions options = new CsvOptions();

	Button checkbox;

	Combo trimCombo;

	private Combo delimiterCombo;

	private Text fileText;

	private Table previewTable;

	private Label previewMessage;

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
		options.checked = task.isHeaderRow();
		options.trimLeading = task.isTrimLeading();
		options.trimTrailing = task.isTrimTrailing();
		build();
		updatePreview();
	}

	private CsvImportTask csvTask() {
		return (CsvImportTask) task;
	}

	@Override
	protected void createSource(Composite parent) {
		fileText = pathField(parent, "CSV file:", csvTask().getSourceFile(), false, "*.csv;*.tsv;*.txt", "*.*");
		fileText.addListener(SWT.Modify, e -> updateSourceSelection());

		new Label(parent, SWT.NONE).setText("Delimiter:");
		delimiterCombo = new Combo(parent, SWT.READ_ONLY);
		delimiterCombo.setItems(DELIMITER_NAMES);
		delimiterCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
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
	}

	/** The delimiter or file changed: read the source again. */
	void updateSourceSelection() {
		applySource();
		updatePreview();
	}

	/** Shows the first documents the file gives with the current options. */
	void updatePreview() {
		if (previewTable == null || previewTable.isDisposed()) {
			return;
		}
		applySource();
		previewTable.removeAll();
		for (TableColumn column : previewTable.getColumns()) {
			column.dispose();
		}
		String file = csvTask().getSourceFile();
		String message = "";
		List<Document> documents = new ArrayList<>();
		if (file == null || file.isEmpty()) {
			message = "Choose a CSV file.";
		} else {
			try (BufferedReader reader = Files.newBufferedReader(Path.of(file), StandardCharsets.UTF_8)) {
				Iterator<Document> it = csvTask().readDocuments(reader);
				while (it.hasNext() && documents.size() < PREVIEW_ROWS) {
					documents.add(it.next());
				}
			} catch (IOException | RuntimeException e) {
				message = "The file cannot be read: " + e.getMessage();
			}
		}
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
				item.setText(i++, value == null ? "" : String.valueOf(value));
			}
		}
		for (TableColumn column : previewTable.getColumns()) {
			column.pack();
		}
		previewMessage.setText(message);
		previewMessage.getParent().layout(true, true);
	}

	/** Brings the preview up to date and into view. */
	void showPreview() {
		updatePreview();
		previewTable.setFocus();
	}

	@Override
	protected void applySource() {
		csvTask().setSourceFile(fileText.getText().trim());
		csvTask().setDelimiter(DELIMITERS[Math.max(0, delimiterCombo.getSelectionIndex())]);
		csvTask().setHeaderRow(options.checked);
		csvTask().setTrimLeading(options.trimLeading);
		csvTask().setTrimTrailing(options.trimTrailing);
	}
}

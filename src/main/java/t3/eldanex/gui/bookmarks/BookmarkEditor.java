/*
 * Shows a dialog that edits a saved query and saves it. The dialog has two modes, chosen from the
 * query passed in. A query that BookmarkSettings.sqlQueryOf maps to a saved SQL query gets only a
 * name field and a query text field, and is saved to BookmarkSettings.SQL. Any other query also
 * gets a folder combo, projection, sort, skip and limit fields, and is saved to BookmarkStore. The
 * dialog only closes when the save succeeds, and only then are the saved name and folder copied
 * back onto the query passed in.
 */
package t3.eldanex.gui.bookmarks;

import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;
import t3.eldanex.gui.store.BookmarkStore;
import t3.utils.query.QueryModel;
import t3.utils.saved.ui.dialog.ShareResult;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Edits a saved collection query: its name, folder, query, projection, sort, skip and limit. OK
 * saves it with the saved queries (a new query is added, an edited one replaced). A saved SQL query
 * has its name and text edited, and is saved with the SQL tab's queries.
 */
public class BookmarkEditor extends BaseDialog {

	/**
	 * The query the dialog was opened for. It is never saved directly; save() only copies the
	 * saved name and folder back onto it.
	 */
	private final QueryModel query;

	/** The saved SQL query edited, or null for a collection query. */
	private final t3.eldanex.gui.sqltab.SqlQuery sqlQuery;

	/**
	 * For a SQL query only nameText and filterText are created; the other widgets stay null and
	 * are read only on the collection path of okPressed.
	 */
	private Text nameText;
	private Combo folderCombo;
	private Text filterText;
	private Text projectionText;
	private Text sortText;
	private Spinner skipSpinner;
	private Spinner limitSpinner;

	public BookmarkEditor(Shell shell, QueryModel query) {
		// The dialog settings id must be passed to the super constructor before any field can be
		// set, so the SQL lookup is made here and again for the field.
		super(shell, BookmarkSettings.sqlQueryOf(query) == null ? "CollectionBookmarkEditor" : "SqlBookmarkEditor", true);
		this.query = query;
		this.sqlQuery = BookmarkSettings.sqlQueryOf(query);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// A query without a name is taken to be a new one.
		shell.setText(query.getName() == null ? "New Query" : "Edit Query");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite content = new Composite(area, SWT.NONE);
		content.setLayout(GridLayoutBuilder.create().columns(2).build());
		content.setLayoutData(GridDataBuilder.create().fill(true, true).build());
		nameText = text(content, "Name:", query.getName(), SWT.SINGLE);
		// A SQL query ends the form after its name and text; folder and paging do not apply to it.
		if (sqlQuery != null) {
			filterText = text(content, "Query:", sqlQuery.toString(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			return area;
		}
		label(content, "Folder:");
		folderCombo = new Combo(content, SWT.DROP_DOWN);
		folderCombo.setLayoutData(GridDataBuilder.create().fill(true, false).build());
		// The set is case-insensitive, so folders "Reports" and "reports" show once (the first one
		// met), listed in sorted order; blank folder names are dropped.
		TreeSet<String> folders = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
		BookmarkStore.INSTANCE.getItems().stream().map(BookmarkItem::getParentFolder).filter(StringUtils::isNotBlank)
				.forEach(folders::add);
		folders.forEach(folderCombo::add);
		folderCombo.setText(StringUtils.defaultString(query.getParentFolder()));
		filterText = text(content, "Query:", query.getFilter(), SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		projectionText = text(content, "Projection:", query.getProjection(), SWT.SINGLE);
		sortText = text(content, "Sort:", query.getSort(), SWT.SINGLE);
		skipSpinner = spinner(content, "Skip:", query.getSkip());
		limitSpinner = spinner(content, "Limit:", query.getLimit());
		return area;
	}

	private static void label(Composite parent, String text) {
		new Label(parent, SWT.NONE).setText(text);
	}

	/**
	 * Builds a label and text pair on the two-column grid. A multi-line field also grabs vertical
	 * space and asks for 400x80, while a single-line one asks for width 400 and its default
	 * height. A null value shows as empty.
	 */
	private static Text text(Composite parent, String label, String value, int style) {
		label(parent, label);
		Text text = new Text(parent, SWT.BORDER | style);
		text.setLayoutData(GridDataBuilder.create().fill(true, (style & SWT.MULTI) != 0)
				.hint(400, (style & SWT.MULTI) != 0 ? 80 : SWT.DEFAULT).build());
		text.setText(StringUtils.defaultString(value));
		return text;
	}

	private static Spinner spinner(Composite parent, String label, int value) {
		label(parent, label);
		Spinner spinner = new Spinner(parent, SWT.BORDER);
		// Without this the spinner's default upper bound would cap skip and limit; the lower bound
		// stays at the spinner default.
		spinner.setMaximum(Integer.MAX_VALUE);
		spinner.setSelection(value);
		return spinner;
	}

	@Override
	protected void okPressed() {
		if (sqlQuery != null) {
			// The edited SQL query gets a fresh timestamp but keeps the old id and description, so
			// the save lands on the same stored entry.
			t3.eldanex.gui.sqltab.SqlQuery edited = new t3.eldanex.gui.sqltab.SqlQuery(filterText.getText().trim(), java.time.Instant.now());
			edited.setId(sqlQuery.getId());
			edited.setName(StringUtils.trimToNull(nameText.getText()));
			edited.setDescription(sqlQuery.getDescription());
			save(BookmarkSettings.SQL.save(edited), edited.getName(), null);
			return;
		}
		QueryModel edited = new QueryModel(query);
		edited.setName(StringUtils.trimToNull(nameText.getText()));
		edited.setParentFolder(StringUtils.trimToNull(folderCombo.getText()));
		edited.setFilter(filterText.getText().trim());
		edited.setProjection(projectionText.getText().trim());
		edited.setSort(sortText.getText().trim());
		// The spinner text is parsed rather than taken from getSelection; text that is not a
		// number becomes 0.
		edited.setSkip(NumberUtils.toInt(skipSpinner.getText(), 0));
		edited.setLimit(NumberUtils.toInt(limitSpinner.getText(), 0));
		save(BookmarkStore.INSTANCE.save(edited), edited.getName(), edited.getParentFolder());
	}

	/**
	 * On failure the error is shown and the dialog stays open with the user's input. On success,
	 * the name and folder are written back before the dialog closes; folder is null for SQL
	 * queries.
	 */
	private void save(ShareResult result, String name, String folder) {
		if (!result.isSaved()) {
			MessageBoxes.showError(getShell(), "Save Query", "The query could not be saved: " + result.getMessage());
			return;
		}
		query.setName(name);
		query.setParentFolder(folder);
		super.okPressed();
	}
}

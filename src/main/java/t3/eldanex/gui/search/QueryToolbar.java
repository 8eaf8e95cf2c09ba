/*
 * Builds a strip of toolbar items above a query panel and moves query text between that panel, the
 * clipboard, query files and saved bookmarks. The constructor builds the widgets at once, and the
 * panel is created last, below a separator; every later call delegates to the panel, so none may
 * run before build. Each path that changes the panel (a successful paste, a file open or loading a
 * saved query) then runs the onChange callback supplied by the owner. Copying formats the panel's
 * parts together with the spec from the supplier, or shows the panel's syntax errors instead.
 */
package t3.eldanex.gui.search;

import com.mongodb.client.model.Collation;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.LoadQueryToolItem;
import t3.eldanex.gui.aggregation.TextPreviewDialog;
import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.bookmarks.BookmarkSettings;
import app.utils.export.ClipboardHelper;
import app.utils.CollationMapper;
import app.utils.Feature;
import app.utils.FeatureFlags2;
import app.utils.FileFilters;
import t3.eldanex.gui.search.FileFormat;
import app.utils.QueryFormatter;
import app.utils.QueryPanel;
import app.utils.QueryPart;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.mongo.shell.parser.ShellInterpreter;
import t3.utils.query.QueryParser;
import t3.eldanex.gui.search.QueryState;
import t3.utils.query.QueryStore;
import t3.utils.saved.ui.dialog.SavedQueriesDialog;
import t3.utils.saved.ui.dialog.ShareMode;
import t3.utils.saved.ui.dialog.ResourceLocation;
import t3.utils.queries.find.NamespaceKey;
import t3.utils.swt.FileDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Toolbar with query load/export and clipboard copy/paste items, placed above
 * a query panel.
 *
 */
public class QueryToolbar {
	/**
	 * Parent of both the toolbar and the query panel; PasteListener reads its shell, and dispose
	 * removes both together with it.
	 */
	Composite container;

	/**
	 * Created at the end of build; holds the current query parts and their parse errors.
	 */
	private QueryPanel queryModel;

	// query load/export handlers
	private LoadQueryToolItem queryActions;
	/**
	 * Called on each successful copy to get the spec text included in the clipboard output.
	 */
	private Supplier<String> specSupplier;
	/**
	 * Run after the panel changes through a paste, a file load or a saved-query load.
	 */
	private Runnable onChange;
	/**
	 * Matches text whose first and last non-blank characters are braces, across lines because of
	 * DOTALL; "  {a: 1}\n" matches, while "db.c.find({})" does not and goes to the spec parser
	 * instead.
	 */
	private final Pattern jsonPattern = Pattern.compile("\\A\\s*\\{.*\\}\\s*\\z", Pattern.DOTALL);
	/**
	 * Kept as a field so setEnabled can toggle it; the copy item is not kept and stays enabled.
	 */
	private ToolItem pasteItem;

	public QueryToolbar(Composite parent, Runnable onChange, Supplier<String> specSupplier) {
		this.specSupplier = specSupplier;
		this.onChange = onChange;
		build(parent);
	}

	/**
	 * Constructs the contents of toolbar
	 */
	public void build(Composite parent) {

		container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		// Spans two grid columns and fills both directions.
		container.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).build());
		container.setBackground(Theme.getPanelBackground());

		ToolBar toolBar = (ToolBar) ToolBarFactory.DEFAULT.create(container);
		toolBar.setBackground(Theme.getPanelBackground());

		// The load item receives this toolbar's export, open and apply callbacks; the Consumer
		// cast fixes the functional type of the applyLoaded method reference.
		queryActions = new LoadQueryToolItem(toolBar, BookmarkSettings.SEARCH, this::exportQuery,
				this::openQueryFile, (Consumer<QueryState>) this::applyLoaded);

		ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
		copyItem.setImage(IconFactory.getImage(IconName.Copy));
		copyItem.setText("Copy query to clipboard");
		copyItem.addSelectionListener(new CopyQueryListener(this));

		pasteItem = new ToolItem(toolBar, SWT.PUSH);
		pasteItem.setImage(IconFactory.getImage(IconName.Paste));
		pasteItem.setText("Paste query from clipboard");
		pasteItem.addSelectionListener(new PasteListener(this));

		SwtUtils.addSeparator(container);
		// Created last, so it follows the toolbar and separator inside the container.
		queryModel = new QueryPanel(container, true, false, this.onChange, Theme.getPanelBackground(), null);
	}

	public void openQueryFile() {
		if (!FeatureFlags2.requireFeature(container.getShell(), Feature.VALUE_SEARCH)) {
			return;
		}

		FileFormat fmt = FileFormat.QUERY_FILE;
		FileFilters[] filters = fmt.getFilters();
		try {
			FileDialog dialog = (FileDialog) new FileDialog(SwtUtils.getDisplay().getActiveShell(),
					"Open " + fmt.getName()).setFilters(filters);
			File file = dialog.openFile();
			if (file != null) {
				// Read in the platform default charset, then handled exactly like clipboard text,
				// including the failure dialog that pasteQuery shows.
				String query = Files.readString(file.toPath(), Charset.defaultCharset());
				pasteQuery(query);
			}
			// Runs even when the dialog is cancelled and no file was chosen.
			onChange.run();
		} catch (Exception ex) {
			// Reaches this box only for failures outside pasteQuery, such as a read error, because
			// pasteQuery catches its own exceptions.
			MessageBoxes.showError(SwtUtils.getDisplay().getActiveShell(), "Execution Error",
					"Could not execute the operation. Please try again.", ex);
			Logger.error(ex, "Could not execute the operation. Please try again.");
		}
	}

	final void pasteQuery(String clipboardText) {
		// Check if user has pasted the filter starting with { and
		// ending with } if yes we can get the query directly. else try to
		// get the file spec from clipboard.
		try {
			// A null argument fails here with a NullPointerException and ends in the failure
			// dialog like any other bad input.
			if (jsonPattern.matcher(clipboardText).matches()) {
				ShellInterpreter pipelineParser = new ShellInterpreter();
				// Parsed only so that invalid shell syntax throws; the result is discarded, and
				// the raw text replaces the filter while projection, sort, skip, limit, cursor and
				// collation are kept.
				pipelineParser.parse(clipboardText, true);
				queryModel.setQuery(clipboardText, queryModel.getProjection(), queryModel.getSort(),
						queryModel.getSkip(),
						queryModel.getLimit(), 
						queryModel.isActiveCursor(), queryModel.getCollation());
			} else {
				NamespaceKey fileSpec = QueryParser.parseSpec(clipboardText);
				if (fileSpec != null) {
					queryModel.applySpec(fileSpec);
				} else {
					// Text that is neither braced JSON nor a parsable spec is sent to the same
					// failure dialog.
					throw new Exception();
				}
			}
			// Skipped on any failure, so the owner is notified only when the panel actually
			// changed.
			onChange.run();
		} catch (Exception ex) {
			Logger.error("A paste from clipboard error occured");
			// Shows the exception text together with the rejected input.
			new TextPreviewDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to paste",
					"Failed to paste query\n\nSyntax Error:\n" + ex, clipboardText).open();
		}
	}

	public void copyQuery() {
		// Any non-empty error map blocks the copy, but only query, projection and sort errors are
		// listed in the dialog.
		Map<QueryPart, Object> errors = queryModel.getErrors();
		if (!errors.isEmpty()) {
			String query = "";
			String text = "";
			if (errors.containsKey(QueryPart.QUERY)) {
				query += queryModel.getQuery();
				text += QueryPart.QUERY.getDescription() + ": " + errors.get(QueryPart.QUERY);
			}

			if (errors.containsKey(QueryPart.PROJECTION)) {
				// Failing parts are joined with ", " and their messages with newlines, so with
				// query and sort errors the preview reads "<query text>, <sort text>" and the
				// message has two lines, one for each part.
				query += (query.isEmpty() ? "" : ", ") + queryModel.getProjection();
				text += (text.isEmpty() ? "" : "\n") + QueryPart.PROJECTION.getDescription() + ": "
						+ errors.get(QueryPart.PROJECTION);
			}

			if (errors.containsKey(QueryPart.SORT)) {
				query += (query.isEmpty() ? "" : ", ") + queryModel.getSort();
				text += (text.isEmpty() ? "" : "\n") + QueryPart.SORT.getDescription() + ": "
						+ errors.get(QueryPart.SORT);
			}
			new TextPreviewDialog(SwtUtils.getDisplay().getActiveShell(), "Failed to copy",
					"Failed to copy query\n\nSyntax Error:\n" + text, query).open();
		} else {
			// With no errors, all panel parts plus the spec from the supplier are formatted into
			// one text and copied.
			String file = QueryFormatter.format(specSupplier.get(), queryModel.getQuery(),
					queryModel.getProjection(), queryModel.getSort(), queryModel.getSkip(), 
					queryModel.getLimit(), 
					queryModel.isActiveCursor(), 
					queryModel.getCollation());
			ClipboardHelper.copy(file);
		}
	}

	public void dispose() {
		// The guard allows dispose to be called again after the container is already gone.
		if (!SwtUtils.isDisposed(container)) {
			container.dispose();
		}
	}

	/**
	 * Sets the query, projection, sort, skip, limit, cursor and collation values of the query panel
	 */
	public void setQuery(String query, String projection, String sort, 
			int skip, int limit, boolean activeCursor, Collation collation) {
		queryModel.setQuery(query, projection, sort, skip, limit, activeCursor, collation);
	}

	public String getQuery() {
		return queryModel.getQuery();
	}

	public String getProjection() {
		return queryModel.getProjection();
	}

	public String getSort() {
		return queryModel.getSort();
	}

	public int getSkip() {
		return queryModel.getSkip();
	}

	public int getLimit() {
		return queryModel.getLimit();
	}
	
	public void setReadOnly(boolean readOnly) {
		queryModel.setReadOnly(readOnly);
	}


	/**
	 * Returns the panel's current parse-error map, keyed by query part.
	 */
	public Map<QueryPart, Object> getOptions() {
		return queryModel.getErrors();
	}

	public void setEnabled(boolean enabled) {
		queryActions.setEnabled(enabled);
		pasteItem.setEnabled(enabled);
		queryModel.setEnabled(enabled);
	}

	/**
	 * Sets the loaded query to the query, sort, skip and limit fields
	 */
	private void applyLoaded(QueryState qstate) {
		// The stored collation is converted to a driver Collation before it is applied.
		queryModel.setQuery(qstate.getQuery(),
				qstate.getProjection(),
				qstate.getSort(),
				qstate.getSkip(),
				qstate.getLimit(),
				qstate.isActiveCursor(),
				CollationMapper.toCollation(qstate.getCollation()));
		onChange.run();
	}

	/**
	 * Opens the export query dialog
	 */
	public void exportQuery() {
		// Unlike the other entry points, this check takes no shell and just returns when the
		// feature is off.
		if (!FeatureFlags2.hasFeature(Feature.SAVED_QUERIES_AND_HISTORY)) {
			return;
		}
		// Choosing a saved query casts it to QueryState and applies it through applyLoaded; the
		// Boolean passed to the callback is ignored.
		SavedQueriesDialog dialog = new SavedQueriesDialog(
				container.getShell(),
				ResourceLocation.EXPORT_QUERY_TAB,
				ShareMode.BOOKMARK,
				Optional.empty(),
				QueryStore.getInstance(),
				BookmarkSettings.SEARCH,
				(BiConsumer<BookmarkItem, Boolean>) (item, loaded) -> applyLoaded((QueryState) item),
				null,
				null);
		dialog.open();
	}

}

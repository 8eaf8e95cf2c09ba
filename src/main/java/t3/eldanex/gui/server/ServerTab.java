/*
 * Provides the common frame of the server tabs, laid out as one column: a toolbar row, a body that
 * takes the free space, and a status label. It also offers helpers to add buttons, build and fill
 * tables, and run server work. Subclasses put their controls in toolbar and body, then call
 * runInBackground with a supplier that talks to the connection off the UI thread and a consumer
 * that updates the widgets. runInBackground writes a progress note to the status label and later
 * either clears it and calls the consumer, or writes the error.
 */
package t3.eldanex.gui.server;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import t3.utils.swt.tabs.ActiveView;

/**
 * Base of the tabs that show what a server reports (statistics, operations, profiler...): a row of
 * buttons, the tab's body and a status line. Server work runs on a background thread; its result
 * is shown on the UI thread, and a server error is shown in the status line.
 */
public abstract class ServerTab extends ActiveView {

	/**
	 * Set once in the constructor; subclasses read connection and database inside their background
	 * suppliers.
	 */
	protected final Connection2 connection;
	protected final String database;
	protected final Composite toolbar;
	protected final Composite body;
	protected final Label status;

	protected ServerTab(Composite parent, Connection2 connection, String database) {
		super(parent, SWT.NONE);
		this.connection = connection;
		this.database = database;
		setLayout(new GridLayout(1, false));
		toolbar = new Composite(this, SWT.NONE);
		toolbar.setLayout(new RowLayout(SWT.HORIZONTAL));
		body = new Composite(this, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		body.setLayout(new GridLayout(1, false));
		status = new Label(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
	}

	/** Adds a button to the tab's row of buttons. */
	protected Button addButton(String text, Runnable action) {
		Button button = new Button(toolbar, SWT.PUSH);
		button.setText(text);
		// The event is ignored and the action runs on the UI thread.
		button.addListener(SWT.Selection, e -> action.run());
		return button;
	}

	/** A table in the body with the given column titles. */
	protected Table createTable(Composite parent, int style, String... columns) {
		// The caller's style bits are added to a border and full-row selection.
		Table table = new Table(parent, SWT.BORDER | SWT.FULL_SELECTION | style);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		for (String column : columns) {
			new TableColumn(table, SWT.NONE).setText(column);
		}
		return table;
	}

	/** Replaces the rows of a table and fits its columns. */
	protected static void fill(Table table, java.util.List<String[]> rows) {
		// Old rows are removed first, so a refresh replaces the rows and never appends to them;
		// columns are packed after filling so their widths fit the new text.
		table.removeAll();
		for (String[] row : rows) {
			new TableItem(table, SWT.NONE).setText(row);
		}
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}
	}

	/** Runs the server work in the background, then hands its result to {@code done} on the UI thread. */
	protected <R> void runInBackground(String what, Supplier<R> work, Consumer<R> done) {
		setStatus(what + "...");
		new NamedThread(() -> {
			// Only RuntimeExceptions are caught; they are logged and shown in place of the result.
			R result = null;
			Throwable failure = null;
			try {
				result = work.get();
			} catch (RuntimeException e) {
				Logger.warn(e, "{} failed", what);
				failure = e;
			}
			// Copied into effectively final locals so the UI lambda can capture them.
			R value = result;
			Throwable error = failure;
			// Checked twice: here, so a disposed widget is not asked for its display, and again on
			// the UI thread, because the tab may close while the task waits in the queue.
			if (!isDisposed()) {
				getDisplay().asyncExec(() -> {
					if (isDisposed()) {
						return;
					}
					if (error != null) {
						showError(error);
					} else {
						// The progress note is cleared before done runs, so any status that done
						// sets stays visible.
						setStatus("");
						done.accept(value);
					}
				});
			}
		}, what).start();
	}

	/** Shows the server's error in the status line. */
	protected void showError(Throwable error) {
		// Falls back to toString when the message is null, so the error's class name still shows.
		setStatus("Error: " + (error.getMessage() == null ? error.toString() : error.getMessage()));
	}

	protected void setStatus(String text) {
		// Status updates that arrive after the label is disposed are dropped.
		if (!status.isDisposed()) {
			status.setText(text);
		}
	}

	/** The status line's text. */
	public String getStatus() {
		return status.getText();
	}

	/** The connection the tab asks. */
	public Connection2 getConnection() {
		return connection;
	}

	@Override
	public boolean isSaveEnabled() {
		return false;
	}
}

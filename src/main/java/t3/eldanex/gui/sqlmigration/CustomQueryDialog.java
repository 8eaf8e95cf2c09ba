/*
 * Takes an SQL query in a JFace dialog and, after OK, turns it into a migration unit of the owning
 * SqlImportTab. okPressed closes the dialog and calls addUnit, which asks the owner to prefetch
 * the schema of this one query. When that future completes, work is passed to the owner's UI
 * thread: it checks the owner's schema cache, then creates the unit, adds it to the current job
 * and refreshes the unit table and the title.
 */
package t3.eldanex.gui.sqlmigration;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.FutureCallbacks;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.migration.ImportUnit;
import t3.utils.swt.SwtUtils;
import t3.utils.syntax.SyntaxLanguage;

/**
 * Asks for an SQL query and adds a unit that migrates its rows; the query runs at once to learn
 * its columns.
 */
class CustomQueryDialog extends Dialog {

	/**
	 * The migration tab whose job, schema cache and unit table receive the new unit.
	 */
	private final SqlImportTab owner;

	private final String title;

	private final SyntaxLanguage language;

	private final String warning;

	private Text queryText;

	/**
	 * resizable adds SWT.RESIZE to the shell style; the style must be set before the shell is
	 * created.
	 */
	CustomQueryDialog(SqlImportTab owner, Shell shell, String title, SyntaxLanguage language, boolean resizable, String warning) {
		super(shell);
		this.owner = owner;
		this.title = title;
		this.language = language;
		this.warning = warning;
		if (resizable) {
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		queryText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
		// Only SQL input gets the fixed-width text font.
		if (language == SyntaxLanguage.SQL) {
			queryText.setFont(JFaceResources.getTextFont());
		}
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints give the query box its starting size of 500 by 200 pixels.
		data.widthHint = 500;
		data.heightHint = 200;
		queryText.setLayoutData(data);
		Label note = new Label(area, SWT.WRAP);
		note.setText(warning);
		note.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return area;
	}

	@Override
	protected void okPressed() {
		String query = queryText.getText().trim();
		// An empty query keeps the dialog open and adds nothing.
		if (query.isEmpty()) {
			return;
		}
		// The dialog closes before the query runs, so a failure is reported in a separate message
		// box.
		super.okPressed();
		addUnit(query);
	}

	/** Runs the query for its columns, then adds a unit for it, or says why the query failed. */
	private void addUnit(String query) {
		// The prefetch gets no tables, only this query; its completion is handed to
		// SwtUtils.asyncExec with the owner.
		FutureCallbacks.addCallback(owner.prefetchSchemas(Collections.emptyList(), List.of(query)),
				(Consumer<Object>) v -> SwtUtils.asyncExec(owner, () -> {
					// A missing cache or a query marked invalid means its columns are unknown, so
					// no unit is added.
					if (owner.schemaCache == null || owner.schemaCache.isQueryInvalid(query)) {
						MessageBoxes.showError(owner.getShell(), "Custom query", "The query failed, so no unit was added.\n\n" + query);
						return;
					}
					ImportUnit unit = owner.createCustomQueryUnit(query);
					owner.currentJob.addUnit(unit);
					owner.unitTable.refresh();
					owner.refreshTitle();
				}),
				(Consumer<Throwable>) Logger::error);
	}
}

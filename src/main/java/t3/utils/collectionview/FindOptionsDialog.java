/*
 * JFace dialog that edits two find options. It is seeded from a given FindOptions, shows a
 * checkbox for allowDiskUse and a text box for the collation JSON, and on OK builds a new
 * FindOptions from them. getFindOptions stays null until OK succeeds, so a cancelled dialog leaves
 * the caller with null.
 */
package t3.utils.collectionview;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import app.utils.QueryConverters;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The find options of a collection query: allowDiskUse and the collation (as JSON).
 */
final class FindOptionsDialog extends Dialog {

	private final FindOptions initial;
	private FindOptions findOptions;
	private Button allowDiskUse;
	private Text collation;

	FindOptionsDialog(Shell parent, FindOptions options) {
		super(parent);
		this.initial = options;
	}

	/** The options chosen, after OK. */
	FindOptions getFindOptions() {
		return findOptions;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Query Options");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		allowDiskUse = new Button(area, SWT.CHECK);
		allowDiskUse.setText("allowDiskUse");
		allowDiskUse.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// isAllowDiskUse may return null when the option was never set; only an explicit true
		// checks the box.
		allowDiskUse.setSelection(Boolean.TRUE.equals(initial.isAllowDiskUse()));
		new Label(area, SWT.NONE).setText("Collation");
		collation = new Text(area, SWT.BORDER);
		collation.setLayoutData(new GridData(300, SWT.DEFAULT));
		collation.setMessage("{locale: \"en\", strength: 2}");
		String json = QueryConverters.collationToJson(initial.getCollation());
		// A null JSON, meaning no collation, shows as an empty box, which okPressed reads back as
		// no collation.
		collation.setText(json == null ? "" : json);
		return area;
	}

	@Override
	protected void okPressed() {
		String json = collation.getText().trim();
		Collation parsed = QueryConverters.parseCollation(json);
		// Empty text means no collation. Non-empty text that does not parse shows an error and
		// returns without closing, so the user can correct it.
		if (!json.isEmpty() && parsed == null) {
			MessageBoxes.showError(getShell(), "Query Options", "The collation is not valid: " + json);
			return;
		}
		// A new FindOptions is built here, so no other settings of the initial options are carried
		// over.
		findOptions = new FindOptions().allowDiskUse(allowDiskUse.getSelection()).collation(parsed);
		super.okPressed();
	}
}

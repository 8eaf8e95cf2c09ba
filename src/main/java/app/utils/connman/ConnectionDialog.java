/*
 * Shows one connection either as a read-only connection string or as an editable form. The mode
 * depends on whether forEditing attached a ConnectionEditor, and every overridden SWT hook
 * branches on that editor field. In export mode the two check boxes call updateState, which
 * rebuilds the text from getShownUri. The converted form is used only after convert's callback has
 * stored one. In edit mode the editor builds its form from info, and okPressed makes it write the
 * fields back before the result goes to the registry and into saved.
 */
package app.utils.connman;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;

/**
 * The connection dialog, in one of two modes. Export (the default): shows the connection string
 * of a connection, with or without its password, and for a DNS seed list connection offers to
 * convert it to the standard format (the hosts looked up in DNS); Copy puts the shown text on the
 * clipboard. Edit ({@link #forEditing}): the connection editor, with Server, Authentication, TLS,
 * SSH, Proxy and Options tabs, Import URI, Test Connection (through the registry, errors shown in
 * the progress dialog) and Save, which stores the connection in the registry.
 */
public class ConnectionDialog extends BaseDialog {

	private final boolean fromTree;
	/**
	 * In edit mode this is the object forEditing built from the given connection, and the editor
	 * reads and writes it. In export mode it is the handle's info, or null when only a plain uri
	 * is shown.
	 */
	private ConnectionInfo info;
	/**
	 * Read only when info is null: getShownUri returns it then, or an empty string when this is
	 * null too.
	 */
	private String uri;
	/** The standard-format copy made by a successful SRV conversion, or null. */
	ConnectionInfo converted;
	/** The model of the Connection Manager the dialog was opened from, if any. */
	Object model;
	private Object profile;
	/**
	 * Null in edit mode and until createDialogArea runs, which is why getShownUri tests it before
	 * reading its state; the same holds for passwordCheckbox.
	 */
	Button convertCheckbox;
	private Button passwordCheckbox;
	private Text uriText;
	/**
	 * Non-null only for dialogs made by forEditing; its presence selects edit mode in
	 * createDialogArea, createButtonsForButtonBar, okPressed and getConnectionInfo.
	 */
	private ConnectionEditor editor;
	/**
	 * May be null: getRegistry then falls back to the shared instance, while okPressed stores
	 * nothing and keeps info itself as saved.
	 */
	private ConnectionRegistry registry;
	/**
	 * Stays null until Save succeeds, so a cancelled or failed edit leaves getSavedConnection
	 * returning null.
	 */
	private ConnectionInfo saved;

	/**
	 * @param fromTree whether the dialog was opened from the connection tree of the main window
	 *            (rather than the Connection Manager)
	 */
	public ConnectionDialog(Shell parent, boolean fromTree) {
		super(parent, "ExportUriDialog", true);
		this.fromTree = fromTree;
		// Always starts in export mode; forEditing changes the title and attaches the editor
		// afterwards.
		setShellTitle("Export URI");
	}

	/**
	 * A dialog that edits {@code info} (a new connection when null) and saves it to
	 * {@code registry} on Save; {@link #getSavedConnection()} then returns it (unsaved when
	 * {@code registry} is null).
	 */
	public static ConnectionDialog forEditing(Shell parent, ConnectionInfo info, ConnectionRegistry registry) {
		ConnectionDialog dialog = new ConnectionDialog(parent, false);
		// Given null, the editor starts from an empty ConnectionInfo; otherwise it works on a new
		// object built from the argument, not on the argument itself.
		dialog.info = info == null ? new ConnectionInfo() : new ConnectionInfo(info);
		dialog.registry = registry;
		// The registry is assigned before this line because ConnectionEditor's constructor reads
		// getRegistry.
		dialog.editor = new ConnectionEditor(dialog);
		dialog.setShellTitle(info == null ? "New Connection" : "Edit Connection");
		return dialog;
	}

	/** The connection saved by the editor, or null when it was cancelled. */
	public ConnectionInfo getSavedConnection() {
		return saved;
	}

	/** The connection as the editor's fields describe it (the edited copy in export mode). */
	public ConnectionInfo getConnectionInfo() {
		// Writes the fields into info first, so an unparsable field surfaces here as the
		// IllegalArgumentException from prepareConnection; in export mode info is returned as is,
		// possibly null.
		if (editor != null) {
			editor.prepareConnection();
		}
		return info;
	}

	ConnectionInfo getEditedInfo() {
		// Returns info without syncing it from the fields, unlike getConnectionInfo.
		return info;
	}

	ConnectionRegistry getRegistry() {
		return registry == null ? ConnectionRegistry.getInstance() : registry;
	}

	/** The connection whose URI is shown. */
	public void setConnection(ConnectionHandle handle) {
		this.info = handle == null ? null : handle.getInfo();
		// Dropping converted keeps a conversion made for the previous connection from being shown
		// for the new one.
		this.converted = null;
	}

	/** The Connection Manager's model, passed on to the SRV conversion. */
	public void setConnectionManager(Object manager) {
		this.model = manager;
	}

	/** Shows this text instead of the URI of a connection. */
	public void setUri(String uri) {
		this.uri = uri;
	}

	/** The preferences the dialog was opened with. */
	public void setProfile(Object profile) {
		this.profile = profile;
	}

	public Object getProfile() {
		return profile;
	}

	public boolean isFromTree() {
		return fromTree;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// In edit mode the form fills the area and none of the export widgets is made, so uriText
		// and both check boxes stay null.
		if (editor != null) {
			editor.create(area);
			return area;
		}
		Composite body = new Composite(area, SWT.NONE);
		body.setLayout(new GridLayout(1, false));
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		new Label(body, SWT.NONE).setText("Connection string:");
		// Read-only: the user selects and copies the text but cannot change what Copy puts on the
		// clipboard.
		uriText = new Text(body, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		GridData textData = new GridData(SWT.FILL, SWT.FILL, true, true);
		textData.widthHint = 520;
		textData.heightHint = 90;
		uriText.setLayoutData(textData);
		passwordCheckbox = new Button(body, SWT.CHECK);
		passwordCheckbox.setText("Include password");
		passwordCheckbox.addListener(SWT.Selection, e -> updateState());
		convertCheckbox = new Button(body, SWT.CHECK);
		convertCheckbox.setText("Convert the SRV URI to the standard format");
		// Conversion is offered only for a DNS seed list connection; with no connection both boxes
		// are disabled and the plain uri is shown.
		convertCheckbox.setEnabled(info != null && info.isSrv());
		convertCheckbox.addListener(SWT.Selection, e -> convert());
		passwordCheckbox.setEnabled(info != null && info.hasPassword());
		// Both boxes start unticked, so the first text is the unconverted string without the
		// password.
		updateState();
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (editor != null) {
			// CLIENT_ID + 1 and + 2 keep these ids apart from the export-mode Copy button, which
			// uses CLIENT_ID.
			Button importUri = createButton(parent, IDialogConstants.CLIENT_ID + 1, "Import URI...", false);
			importUri.addSelectionListener(new ImportUriSelectionListener(editor));
			Button test = createButton(parent, IDialogConstants.CLIENT_ID + 2, "Test Connection", false);
			// The editor keeps the button so setTesting can disable it while a test runs.
			editor.testButton = test;
			test.addSelectionListener(new TestConnectionListener(editor));
			// Save uses OK_ID, so it runs okPressed, which validates and stores before closing.
			createButton(parent, IDialogConstants.OK_ID, "Save", true);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
			return;
		}
		Button copy = createButton(parent, IDialogConstants.CLIENT_ID, "Copy", false);
		copy.addSelectionListener(new ButtonActionListener(this));
		// Close also uses OK_ID; with no editor, okPressed only closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}

	private void convert() {
		// Unticking, or having no connection, only redraws; converted is kept, so ticking again
		// reuses it through the next check instead of converting once more.
		if (!convertCheckbox.getSelection() || info == null) {
			updateState();
			return;
		}
		if (converted != null) {
			updateState();
			return;
		}
		info.convertUri(new app.utils.gui.dialogs.ShellConnector(getShell()), model, r -> {
			// The callback touches no widget once the shell is gone or disposed.
			if (getShell() == null || getShell().isDisposed()) {
				return;
			}
			if (!r.isConverted()) {
				convertCheckbox.setSelection(false);
				MessageBoxes.showError(getShell(), "Convert URI", r.getError());
				updateState();
				return;
			}
			// A serverless result with no hosts disables the box for good, so the user cannot ask
			// for the same failing conversion again.
			if (r.getDetails().isServerless() && r.getDetails().getHosts().isEmpty()) {
				MessageBoxes.showWarning(getShell(), "Serverless Connection",
						"This URI is a serverless connection (load balanced) and cannot currently be converted into standard format.");
				convertCheckbox.setSelection(false);
				convertCheckbox.setEnabled(false);
				updateState();
				return;
			}
			// The conversion is applied to a new object, so info and the unticked text stay as
			// they were.
			converted = new ConnectionInfo(info);
			converted.applySrvConversion(r);
			updateState();
		});
	}

	/** The text currently shown. */
	public String getShownUri() {
		if (info == null) {
			return uri == null ? "" : uri;
		}
		// Example: box ticked but no conversion stored yet (or it failed) gives info, so the plain
		// string is shown.
		ConnectionInfo source = convertCheckbox != null && convertCheckbox.getSelection() && converted != null ? converted : info;
		boolean withPassword = passwordCheckbox != null && passwordCheckbox.getSelection();
		return source.getUri(withPassword);
	}

	/** Refreshes the shown text from the check boxes. */
	void updateState() {
		// uriText is null in edit mode and before the area is created, so calls from the listeners
		// then do nothing.
		if (uriText != null && !uriText.isDisposed()) {
			uriText.setText(getShownUri());
		}
	}

	@Override
	protected void okPressed() {
		if (editor != null) {
			try {
				// On a bad field the error is shown and the dialog stays open with saved still
				// null.
				editor.prepareConnection();
			} catch (IllegalArgumentException e) {
				MessageBoxes.showError(getShell(), "Connection settings", e.getMessage());
				return;
			}
			// saved holds whatever addConnection returns, not necessarily info itself.
			saved = registry == null ? info : registry.addConnection(info);
		}
		super.okPressed();
	}

	/** Copies the shown text to the clipboard. */
	void performAction() {
		// The clipboard is disposed in finally because an SWT Clipboard holds native resources
		// even when setContents throws.
		Clipboard clipboard = new Clipboard(getShell().getDisplay());
		try {
			clipboard.setContents(new Object[] { getShownUri() }, new Transfer[] { TextTransfer.getInstance() });
		} finally {
			clipboard.dispose();
		}
	}
}

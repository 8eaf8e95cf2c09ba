/*
 * Builds a dialog with three combos, for connection, database and collection, that fill in step by
 * step. Choosing a connection opens it on a background thread and lists its databases, and
 * choosing a database lists its collections the same way. Results come back to the UI thread
 * through SwtUtils.asyncExecIfAlive and are dropped if the user has picked something else
 * meanwhile. validate keeps OK enabled only when the loaded connection matches the chosen one and
 * both names are filled in. okPressed then stores the result for getSelection.
 */
package t3.utils.export.wizard.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionAction;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import app.utils.gui.dialogs.BaseDialog;
import t3.utils.export.selection.CollectionLocation;
import t3.utils.export.selection.SelectedCollection;
import t3.utils.export.source.ExportContext;
import t3.utils.swt.SwtUtils;

/**
 * Lets the user choose a collection: a saved connection, then one of its databases and one of
 * the collections there (read from the server once the connection is open). As a
 * {@link SelectionRole#TARGET target}, a new database or collection name may be typed in.
 */
public class CollectionSelectionDialog extends BaseDialog {

	private final ExportContext source;

	private final CollectionLocation initial;

	private final SelectionRole role;

	private final List<ConnectionInfo> connections = new ArrayList<>();

	private Combo connectionCombo;

	private Combo databaseCombo;

	private Combo collectionCombo;

	private Label statusLabel;

	/**
	 * The connection whose databases are listed; it is null while connecting or after a failed
	 * connect, which keeps OK disabled.
	 */
	private Connection2 connection;

	private SelectedCollection selection;

	/**
	 * @param source  the source of the operation (for a target, its connection is the default)
	 * @param initial the collection chosen so far; parts may be null
	 * @param role    what the collection is chosen for
	 */
	public CollectionSelectionDialog(Shell parentShell, ExportContext source, CollectionLocation initial, SelectionRole role) {
		super(parentShell);
		this.source = source;
		this.initial = initial;
		this.role = role;
		setDialogTitle(role == SelectionRole.TARGET ? "Select target collection" : "Select source collection");
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		// Only a target may name a database or collection that does not exist yet, so only then
		// are those combos editable.
		int comboStyle = SWT.DROP_DOWN | (role == SelectionRole.TARGET ? 0 : SWT.READ_ONLY);

		new Label(area, SWT.NONE).setText("Connection:");
		connectionCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		data.widthHint = 360;
		connectionCombo.setLayoutData(data);

		new Label(area, SWT.NONE).setText("Database:");
		databaseCombo = new Combo(area, comboStyle);
		databaseCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		new Label(area, SWT.NONE).setText("Collection:");
		collectionCombo = new Combo(area, comboStyle);
		collectionCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		statusLabel = new Label(area, SWT.WRAP);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		connections.addAll(ConnectionRegistry.getInstance().getConnections());
		// The initial collection's connection is preferred, then the source's; with neither, no
		// connection is selected and nothing loads.
		UUID preselect = initial != null && initial.getConnectionId() != null ? initial.getConnectionId()
				: source != null ? source.getConnectionId() : null;
		for (int i = 0; i < connections.size(); i++) {
			connectionCombo.add(connections.get(i).getDisplayName());
			if (connections.get(i).getId().equals(preselect)) {
				connectionCombo.select(i);
			}
		}
		// The initial names are shown before the server answers; setText adds them to read-only
		// combos so that they are visible.
		if (initial != null) {
			setText(databaseCombo, initial.getDatabase());
			setText(collectionCombo, initial.getCollection());
		}

		connectionCombo.addListener(SWT.Selection, e -> {
			// The old connection is dropped and OK disabled before the lists are cleared, so a
			// stale connection can never be confirmed.
			connection = null;
			validate();
			databaseCombo.removeAll();
			collectionCombo.removeAll();
			loadConnection(null, null);
		});
		databaseCombo.addListener(SWT.Selection, e -> loadCollections(null));
		// Typing a name only revalidates; collections are reloaded only when a database is picked
		// from the list.
		databaseCombo.addListener(SWT.Modify, e -> validate());
		collectionCombo.addListener(SWT.Modify, e -> validate());

		if (connectionCombo.getSelectionIndex() >= 0) {
			loadConnection(initial == null ? null : initial.getDatabase(), initial == null ? null : initial.getCollection());
		}
		return area;
	}

	private static void setText(Combo combo, String text) {
		if (text == null) {
			return;
		}
		// An existing entry is selected; an editable combo takes the text as typed; a read-only
		// combo gets the text added as an entry, because it cannot show text that is not one of
		// its items.
		int index = combo.indexOf(text);
		if (index >= 0) {
			combo.select(index);
		} else if ((combo.getStyle() & SWT.READ_ONLY) == 0) {
			combo.setText(text);
		} else {
			combo.add(text);
			combo.select(combo.indexOf(text));
		}
	}

	/** Opens the chosen connection if needed and lists its databases. */
	private void loadConnection(String database, String collection) {
		int index = connectionCombo.getSelectionIndex();
		if (index < 0) {
			return;
		}
		ConnectionInfo info = connections.get(index);
		statusLabel.setText("Connecting to " + info.getDisplayName() + "...");
		new NamedThread(() -> {
			try {
				// An already open connection is reused; otherwise a connect is started, and get()
				// blocks this background thread until it finishes.
				Connection2 open = ConnectionRegistry.getInstance().getConnection(info.getId());
				if (open == null) {
					open = ConnectionRegistry.getInstance().connect(info, ConnectionAction.CONNECT, null).get();
				}
				// A null result lists no databases and leaves connection null, so loadCollections
				// only revalidates and OK stays off.
				List<String> names = open == null ? new ArrayList<>() : open.getDatabaseNames();
				Connection2 opened = open;
				SwtUtils.asyncExecIfAlive(databaseCombo, () -> {
					// Drops a late answer: if the user picks connection 0 and then connection 1
					// before 0 has connected, the callback for 0 sees index 1 and returns.
					if (connectionCombo.getSelectionIndex() != index) {
						return;
					}
					connection = opened;
					statusLabel.setText("");
					databaseCombo.removeAll();
					names.forEach(databaseCombo::add);
					setText(databaseCombo, database);
					loadCollections(collection);
				});
			} catch (Exception e) {
				Logger.warn(e, "Could not connect to {}", info.getName());
				SwtUtils.asyncExecIfAlive(statusLabel, () -> {
					statusLabel.setText("Could not connect: " + e.getMessage());
					validate();
				});
			}
		}, "Connect " + info.getName()).start();
	}

	/** Lists the collections of the chosen database. */
	private void loadCollections(String collection) {
		String database = databaseCombo.getText();
		if (connection == null || database.isEmpty()) {
			validate();
			return;
		}
		// The current connection is captured so that the callback can tell whether it is still the
		// one shown.
		Connection2 conn = connection;
		new NamedThread(() -> {
			List<String> names = new ArrayList<>();
			try {
				conn.getMongoDatabase(database).listCollectionNames().into(names);
			} catch (Exception e) {
				// A listing failure is logged and leaves the list empty; a target can still have a
				// collection name typed in.
				Logger.warn(e, "Could not list the collections of {}", database);
			}
			SwtUtils.asyncExecIfAlive(collectionCombo, () -> {
				if (connection != conn) {
					return;
				}
				// Keeps the name the caller asked for, or else whatever is typed, across the
				// rebuild of the list.
				String typed = collection != null ? collection : collectionCombo.getText();
				collectionCombo.removeAll();
				names.stream().sorted().forEach(collectionCombo::add);
				setText(collectionCombo, typed);
				validate();
			});
		}, "List collections").start();
	}

	@Override
	protected void validate() {
		Button ok = getButton(IDialogConstants.OK_ID);
		// The OK button and the combos may not exist yet when validate first runs;
		// createButtonsForButtonBar calls it again once the buttons exist.
		if (ok == null || connectionCombo == null) {
			return;
		}
		int index = connectionCombo.getSelectionIndex();
		// The connection must be open: the caller takes it from the open connections.
		boolean open = index >= 0 && connection != null && connection.getId().equals(connections.get(index).getId());
		ok.setEnabled(open && !databaseCombo.getText().trim().isEmpty() && !collectionCombo.getText().trim().isEmpty());
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		validate();
	}

	@Override
	protected void okPressed() {
		// Names are trimmed, matching the blank check validate used to enable OK.
		selection = new SelectedCollection(connections.get(connectionCombo.getSelectionIndex()).getId(),
				databaseCombo.getText().trim(), collectionCombo.getText().trim());
		super.okPressed();
	}

	/** The chosen collection, once the dialog was closed with OK; null otherwise. */
	public SelectedCollection getSelection() {
		return selection;
	}
}

/*
 * Wraps a read-only combo that lists the saved connections by name and remembers the picked one.
 * The combo items and the connections list are filled in the same order, so combo index i always
 * belongs to connections.get(i). The list is a snapshot taken at construction and is not
 * refreshed.
 */
package t3.utils.export.target;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;

/**
 * Picks the MongoDB connection a tab writes to, among the saved connections.
 */
public class TargetConnectionSelector {

	private final Combo combo;

	private final List<ConnectionInfo> connections = new ArrayList<>();

	private ConnectionHandle connection;

	/** @param onChange told each connection the user picks */
	public TargetConnectionSelector(Composite parent, Consumer<ConnectionHandle> onChange) {
		combo = new Combo(parent, SWT.READ_ONLY);
		for (ConnectionInfo info : ConnectionRegistry.getInstance().getConnections()) {
			connections.add(info);
			combo.add(info.getName());
		}
		combo.addListener(SWT.Selection, e -> {
			// The selection index doubles as the list index. The handle is stored before onChange
			// runs, so getConnection already returns it inside the callback.
			connection = connections.get(combo.getSelectionIndex());
			onChange.accept(connection);
		});
	}

	public Combo getControl() {
		return combo;
	}

	/** The chosen connection, or null. */
	public ConnectionHandle getConnection() {
		return connection;
	}

	/**
	 * Stores the handle even when the combo is disposed. The combo selects the listed connection
	 * with the same id, or keeps its current selection when none matches. Programmatic select does
	 * not fire SWT.Selection, so onChange is not told.
	 */
	public void setConnection(ConnectionHandle connection) {
		this.connection = connection;
		if (!combo.isDisposed()) {
			for (int i = 0; i < connections.size(); i++) {
				if (connections.get(i).getId().equals(connection.getId())) {
					combo.select(i);
				}
			}
		}
	}
}

/*
 * On click, collects every captured connection that is not in the captured selection and passes
 * that remainder to the tree's disconnect routine in one call.
 */
package app.eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.connman.Connection2;

/**
 * Context-menu "Disconnect Others": closes every connection in the tree except the selected ones.
 */
class DisconnectOthersListener extends SelectionAdapter {
	final ConnectionSelection owner;
	final List<Connection2> connections;
	final Set<?> selected;

	@SuppressWarnings("unchecked")
	DisconnectOthersListener(ConnectionSelection owner, List<?> connections, Set<?> selected) {
		this.owner = owner;
		this.connections = new ArrayList<>((List<Connection2>) connections);
		// Kept by reference, unlike the list, so the set is read as it stands at click time.
		this.selected = selected;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		List<Connection2> others = new ArrayList<>();
		for (Connection2 connection : connections) {
			// Membership goes by the set's contains, so with an empty selection every captured
			// connection is closed.
			if (!selected.contains(connection)) {
				others.add(connection);
			}
		}
		owner.disconnectConnections(others);
	}
}

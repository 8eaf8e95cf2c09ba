/*
 * Labels one tree column: its text comes from the given function through the parent provider, and
 * connection rows that are not placeholders get a server icon chosen by their read-only flag.
 */
package app.utils.connman;

import java.util.function.Function;

import org.eclipse.swt.graphics.Image;

import app.connections.tree.ConnectionNodeBase;

/**
 * The Security column: its text, with the server icon (a lock for read-only connections).
 */
class ServerColumnProvider extends ConnectionTextLabelProvider {

	ServerColumnProvider(ConnectionTree owner, Function textFunction) {
		super(owner, textFunction);
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof ConnectionNodeBase && !((ConnectionNodeBase) element).isPlaceholder()) {
			return ServerIcons.getServerIcon(((ConnectionNodeBase) element).getInfo().isReadOnly());
		}
		return null;
	}
}

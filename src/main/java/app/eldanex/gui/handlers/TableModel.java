/*
 * Wraps the map of a script tab's saved state. Parts of the tab write into it through addComponent
 * under their own keys, and two typed values are read back out: the server to reconnect to and the
 * tab colour, each null when the stored value is missing or unusable.
 */
package app.eldanex.gui.handlers;

import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import t3.utils.connman.model.AuthMethod;
import t3.utils.connman.model.ReplicaAuth;
import t3.utils.connman.model.ShardedAuth;
import t3.utils.state.ComponentState;
import t3.utils.state.StatefulComponent;
import t3.utils.swt.ColorSource;

/**
 * Saved state of a script tab: databases, the editors, the executable shell, the tab colour and
 * the server the tab was opened on. The older single-script layout is recognized by holding only
 * one entry.
 */
public class TableModel extends ComponentState {

	public TableModel() {
		super();
	}

	public TableModel(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "IntelliShell";
	}

	@Override
	public int getVersion() {
		return 2;
	}

	@Override
	public app.utils.Feature getAppFeature() {
		return app.utils.Feature.INTELLISHELL;
	}

	/**
	 * Returns how many values the state holds.
	 */
	public int size() {
		return toMap().size() - 2;
	}

	/**
	 * Saves the state of a part of the tab under the part's key.
	 */
	public void addComponent(StatefulComponent component) {
		// A null component, or one that reports no state, adds nothing.
		if (component != null && component.hasState()) {
			put(component.getStateKey(), component.getState());
		}
	}

	/**
	 * Returns the server the tab was opened on, as saved, or null when none was saved.
	 */
	public Supplier<AuthMethod> getConnectionSupplier() {
		Object host = get("serverDescription.host");
		if (host == null) {
			return null;
		}
		Object port = get("serverDescription.port");
		// A missing or non-numeric port falls back to AuthMethod.DEFAULT_PORT.
		int portNumber = port instanceof Number ? ((Number) port).intValue() : AuthMethod.DEFAULT_PORT;
		Object kind = get("serverDescription.class");
		// A new AuthMethod is built on each get; the stored class name chooses replica, sharded or
		// plain, and any other or missing name gives a plain one.
		return () -> {
			String hostName = String.valueOf(host);
			if ("DBReplicaMemberDescription".equals(kind)) {
				return new ReplicaAuth(hostName, portNumber, null, null);
			} else if ("DBShardedServerDescription".equals(kind)) {
				return new ShardedAuth(hostName, portNumber);
			}
			return new AuthMethod(hostName, portNumber);
		};
	}

	/**
	 * Returns the saved tab colour, or null when none was saved.
	 */
	public ColorSource getTabEvents() {
		Object value = get("color");
		if (!(value instanceof String)) {
			return null;
		}
		// Everything but digits and commas is stripped, so RGB {12, 34, 56} becomes 12,34,56 and
		// splits into three parts; any other count gives null.
		String[] parts = ((String) value).replaceAll("[^0-9,]", "").split(",");
		if (parts.length != 3) {
			return null;
		}
		RGB rgb = new RGB(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		// One Color is made per call, and the returned source always hands out that same instance.
		Color color = new Color(Display.getDefault(), rgb);
		return () -> color;
	}
}

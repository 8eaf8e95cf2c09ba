/*
 * Leaf row for a connection, built from a resource, from a plain name, or from neither. Most texts
 * come through getInfo, which uses the resource itself when it is a ConnectionInfo and otherwise
 * looks its id up in the ConnectionRegistry. The static text methods are column providers that
 * take the row as a plain Object. getAppearance turns the connection's hex colour into an SWT
 * colour that the row caches.
 */
package app.connections.tree;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import app.utils.connman.ConnectionHandle;
import app.utils.connman.ConnectionInfo;
import app.utils.connman.ConnectionRegistry;
import t3.sharing.connections.ConnectionResource;
import t3.utils.gui.icons.IconName;
import t3.utils.keys.ActionId;

/**
 * A tree row that stands for one saved connection. It supplies the texts of the Connection
 * Manager's columns from the connection's settings.
 */
public abstract class ConnectionNodeBase extends TreeNode implements ShareItemHolder {

	/**
	 * Local time zone with minute precision; seconds are dropped.
	 */
	private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")
			.withZone(ZoneId.systemDefault());

	/**
	 * Reused for as long as the connection's colour value stays the same; see getAppearance.
	 */
	private Color color;

	/** The resource the row stands for, when it was built from one. */
	private ConnectionResource shared;

	/** The row's name, when it was built from a name only. */
	private String name;

	protected ConnectionNodeBase(TreeNode parent) {
		super(parent);
	}

	protected ConnectionNodeBase(ConnectionResource shared, TreeNode parent) {
		super(parent);
		this.shared = shared;
	}

	protected ConnectionNodeBase(String name, TreeNode parent) {
		super(parent);
		this.name = name;
	}

	/** The connection's settings: the resource itself, else the saved connection of its id, else null. */
	public ConnectionInfo getInfo() {
		if (shared instanceof ConnectionInfo) {
			return (ConnectionInfo) shared;
		}
		UUID id = getConnectionId();
		// A row built from a name has no id, so getInfo gives null and the row counts as a
		// placeholder.
		return id == null ? null : ConnectionRegistry.getInstance().findConnection(id);
	}

	/** The id of the resource the row stands for, or null when it was built from a name. */
	public UUID getConnectionId() {
		return shared == null ? null : shared.getId();
	}

	/** The connection's id as text, or null. */
	public String getId() {
		UUID id = getConnectionId();
		return id == null ? null : id.toString();
	}

	/**
	 * Completes, off the UI thread, with the settings of the resource (a saved SQL connection is its
	 * own); null when there are none.
	 */
	public CompletableFuture loadChildren() {
		// An SQL connection is handed back as it is instead of going through getInfo's registry
		// lookup.
		return CompletableFuture.supplyAsync(() -> shared instanceof t3.sqlnosql.connections.SqlConnection ? shared : getInfo());
	}

	/** The text of the row's shortcut; none by default. */
	public String getKeyHint() {
		return "";
	}

	/** The connection as a resource; a shared one also carries {@link t3.sharing.SharedFlags}. */
	public ConnectionResource resource() {
		Object info = getInfo();
		// Null when there are no settings or they are not a ConnectionResource.
		return info instanceof ConnectionResource ? (ConnectionResource) info : null;
	}

	/** The connection's entry; local entries are at hand at once. */
	public CompletableFuture<ConnectionHandle> getConnectionFuture() {
		// Already complete, with null when no settings are found.
		return CompletableFuture.completedFuture(getInfo());
	}

	/** A row that only holds the place of a connection still loading shows no texts. */
	public boolean isPlaceholder() {
		return getInfo() == null;
	}

	@Override
	public String getName() {
		if (getInfo() == null) {
			// With no settings, the name falls back to the given name, then to the resource's own
			// name, then to empty text.
			return name != null ? name : shared != null ? shared.getName() : "";
		}
		return getInfo().getName();
	}

	@Override
	public IconName getIcon() {
		return getInfo() != null && getInfo().isReadOnly() ? IconName.ServerLock : IconName.Server;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public Collection getChildren() {
		return Collections.emptyList();
	}

	/** A connection row has nothing to load, so it is not an editable (folder-like) node. */
	@Override
	public boolean isLoaded() {
		return false;
	}

	@Override
	public void refresh() {
	}

	/** The text of the column, for a ConnectionNodeBase. */
	public static String serverText(Object element) {
		// The element must be a ConnectionNodeBase whose getInfo() is not null, as the cast and
		// the call on it require; the same holds for the other column texts below.
		return ((ConnectionNodeBase) element).getInfo().getServerDescription();
	}

	/** Authentication, TLS and SSH, e.g. "SCRAM-SHA-256 (admin) / TLS / SSH"; for a ConnectionNodeBase. */
	public static String securityText(Object element) {
		ConnectionInfo info = ((ConnectionNodeBase) element).getInfo();
		List<String> parts = new ArrayList<>();
		if (info.isAuthEnabled()) {
			String user = info.getUsername();
			// For example, SCRAM authentication without a user name, TLS off and SSH on give the
			// mechanism's display name followed by " / SSH"; an empty user name adds no brackets.
			parts.add(info.getAuthMechanism().getDisplayName() + (user == null || user.isEmpty() ? "" : " (" + user + ")"));
		}
		if (info.isTlsEnabled()) {
			parts.add("TLS");
		}
		if (info.isSshEnabled()) {
			parts.add("SSH");
		}
		return parts.isEmpty() ? "None" : String.join(" / ", parts);
	}

	/** The text of the column, for a ConnectionNodeBase. */
	public static String lastConnectedText(Object element) {
		// A time of 0 or less shows as "Never".
		return time(((ConnectionNodeBase) element).getInfo().getLastConnected(), "Never");
	}

	/** The text of the column, for a ConnectionNodeBase. */
	public static String lastModifiedText(Object element) {
		// A missing modification time gives an empty cell rather than "Never".
		return time(((ConnectionNodeBase) element).getInfo().getLastModified(), "");
	}

	/** The text of the column, for a ConnectionNodeBase: empty, local connections are only changed by the user. */
	public static String lastModifiedByText(Object element) {
		return "";
	}

	/** The text of the column, for a ConnectionNodeBase. */
	public static String shortcutText(Object element) {
		ActionId action = ((ConnectionNodeBase) element).getInfo().getQuickConnectAction();
		// No quick-connect action gives an empty cell; otherwise only the first key combination is
		// shown.
		return action == null ? "" : action.formatFirstKeyCombination();
	}

	private static String time(long millis, String none) {
		// Values of 0 or less count as unset and give the fallback text.
		return millis <= 0 ? none : TIME_FORMAT.format(Instant.ofEpochMilli(millis));
	}

	@Override
	public Appearance getAppearance() {
		// The colour is worked out each time the returned appearance is asked for, so it follows
		// changes to the settings.
		return () -> {
			String hex = getInfo() == null ? "" : getInfo().getColor();
			// Only the six-digit form is accepted; "#abc", "red" or missing settings give no
			// colour.
			if (hex == null || !hex.matches("#[0-9a-fA-F]{6}")) {
				return null;
			}
			// For example, "#1a2b3c" gives v = 0x1a2b3c, then red 0x1a (26), green 0x2b (43) and
			// blue 0x3c (60).
			int v = Integer.parseInt(hex.substring(1), 16);
			RGB rgb = new RGB((v >> 16) & 0xff, (v >> 8) & 0xff, v & 0xff);
			// A new Color is made only when there is none yet, the cached one was disposed, or its
			// value differs.
			if (color == null || color.isDisposed() || !color.getRGB().equals(rgb)) {
				color = new Color(Display.getDefault(), rgb);
			}
			return color;
		};
	}
}

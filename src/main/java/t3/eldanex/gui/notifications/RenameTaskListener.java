package t3.eldanex.gui.notifications;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The key of a kind of banner notification (e.g. "mongo-version-warning"), with the style its
 * banner is drawn in. Keys are interned: {@link #of(String, NotificationMessage.Style)} returns
 * the same instance for the same name, so keys can be compared with {@code ==}; equality by name
 * also holds for keys read back from the preferences, where dismissed keys are stored.
 */
public final class RenameTaskListener {

	private static final Map<String, RenameTaskListener> KEYS = new ConcurrentHashMap<>();

	private final String name;

	private final NotificationMessage.Style style;

	private RenameTaskListener(String name, NotificationMessage.Style style) {
		this.name = name;
		this.style = style;
	}

	/** The key with this name; created with the given style on first use. */
	public static RenameTaskListener of(String name, NotificationMessage.Style style) {
		Objects.requireNonNull(name, "name");
		return KEYS.computeIfAbsent(name, n -> new RenameTaskListener(n, style == null ? NotificationMessage.Style.INFO : style));
	}

	/** The key with this name, as an information banner on first use. */
	public static RenameTaskListener of(String name) {
		return of(name, NotificationMessage.Style.INFO);
	}

	public String getName() {
		return name;
	}

	public NotificationMessage.Style getStyle() {
		return style == null ? NotificationMessage.Style.INFO : style;
	}

	@Override
	public boolean equals(Object obj) {
		return this == obj || (obj instanceof RenameTaskListener other && Objects.equals(name, other.name));
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}

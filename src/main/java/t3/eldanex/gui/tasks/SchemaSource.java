/*
 * An immutable description of a source. toMap writes its three values into an insertion-ordered
 * map, which subclasses extend with their own keys.
 */
package t3.eldanex.gui.tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Where a reschema unit reads its documents: a connection (by id), a name and the title shown for it.
 * {@link #toMap()} gives the settings as a map, from which a copy can be rebuilt.
 */
public class SchemaSource {

	private final UUID connectionId;
	private final String name;
	private final String title;

	public SchemaSource(UUID connectionId, String name, String title) {
		this.connectionId = connectionId;
		this.name = name;
		this.title = title;
	}

	public UUID getConnectionId() {
		return connectionId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public Map<String, Object> toMap() {
		Map<String, Object> map = new LinkedHashMap<>();
		// The UUID is stored as text and null stays null, so a reader must parse it back, as
		// PreviewRequest.fromMap does.
		map.put("connectionId", connectionId == null ? null : connectionId.toString());
		map.put("name", name);
		map.put("title", title);
		return map;
	}
}

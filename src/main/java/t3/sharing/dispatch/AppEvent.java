/*
 * Holds one immutable event whose type must be non-null; missing data becomes an empty Document.
 */
package t3.sharing.dispatch;

import java.time.Instant;
import java.util.Objects;

import org.bson.Document;

/**
 * An event handed out by {@link AppEventDispatcher}: a dotted type such as
 * {@code "share.folder.updated"}, the data that came with it and when it was received.
 */
public final class AppEvent {

	private final String type;

	private final Document data;

	/**
	 * Taken when the object is built, so it marks creation rather than the moment a handler sees
	 * the event.
	 */
	private final Instant received = Instant.now();

	public AppEvent(String type, Document data) {
		this.type = Objects.requireNonNull(type, "type");
		this.data = data == null ? new Document() : data;
	}

	public String getType() {
		return type;
	}

	public Document getData() {
		return data;
	}

	public Instant getReceived() {
		return received;
	}

	/** True when the type is the given one or lies under it ({@code "share"} covers {@code "share.folder.updated"}). */
	public boolean isOfType(String prefix) {
		// The added dot stops partial words from matching: the prefix share covers share.folder
		// but not shared.folder.
		return type.equals(prefix) || type.startsWith(prefix + ".");
	}

	@Override
	public String toString() {
		return type + " " + data.toJson();
	}
}

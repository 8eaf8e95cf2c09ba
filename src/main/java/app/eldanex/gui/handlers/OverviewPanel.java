package app.eldanex.gui.handlers;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.scope.QueryScope;

/**
 * A script of a script tab as a saved query or history entry: the text, when it was last changed,
 * and once saved its id, name, folder and scope.
 */
public class OverviewPanel implements BookmarkItem {

	private String id;
	private String name;
	private String folder;
	private QueryScope scope;
	private final String text;
	private Instant modified;
	/**
	 * Null for items built by the public constructor or read from a document; only copyOf sets it.
	 */
	private final OverviewPanel source;

	public OverviewPanel(String text, Instant modified) {
		this(UUID.randomUUID().toString(), text, modified, null);
	}

	private OverviewPanel(String id, String text, Instant modified, OverviewPanel source) {
		this.id = id;
		// Null text becomes empty, so getDisplayName and isSameAs never see null text.
		this.text = text == null ? "" : text;
		this.modified = modified;
		this.source = source;
	}

	/**
	 * Returns a copy of the item to edit; {@code copied} is set once the copy was made.
	 */
	public static OverviewPanel copyOf(OverviewPanel item, AtomicBoolean copied) {
		OverviewPanel copy = new OverviewPanel(item.id, item.text, item.modified, item);
		copy.name = item.name;
		copy.folder = item.folder;
		copy.scope = item.scope;
		copied.set(true);
		return copy;
	}

	/** The script as kept with the saved scripts: id, name, folder, text and when it was changed. */
	public Document toDocument() {
		// modified must be set here, because Date.from needs an instant; the scope is not written.
		return new Document("id", id).append("name", name).append("folder", folder).append("text", text)
				.append("modified", Date.from(modified));
	}

	/** Reads a saved script from its document (see {@link #toDocument()}). */
	public static OverviewPanel fromDocument(Document document) {
		OverviewPanel item = new OverviewPanel(document.getString("id"), document.getString("text"),
				document.getDate("modified").toInstant(), null);
		item.name = document.getString("name");
		item.folder = document.getString("folder");
		return item;
	}

	/**
	 * Returns the item this one was copied from, or the item itself when it is no copy.
	 */
	public OverviewPanel getSource() {
		return source == null ? this : source;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	@Override
	public String getParentFolder() {
		return getFolder();
	}

	public QueryScope getScope() {
		return scope;
	}

	public void setScope(QueryScope scope) {
		this.scope = scope;
	}

	public String getText() {
		return text;
	}

	public Instant getModified() {
		return modified;
	}

	/**
	 * Marks the item as changed now.
	 */
	public void touch() {
		modified = Instant.now();
	}

	/**
	 * Returns the name, or the first line of the text for an unnamed item.
	 */
	public String getDisplayName() {
		if (name != null && !name.isEmpty()) {
			return name;
		}
		// Only the first line of the trimmed text counts: "\n  db.c.find()\nmore" gives
		// "db.c.find()", and a 75-character line is cut to its first 60 characters plus "...".
		String firstLine = text.trim().split("\\R", 2)[0];
		return firstLine.length() > 60 ? firstLine.substring(0, 60) + "..." : firstLine;
	}

	/**
	 * Tells whether the other item holds the same script text.
	 */
	public boolean isSameAs(OverviewPanel other) {
		// Compares text only, ignoring id, name, folder and time, so two items holding the same
		// script count as the same.
		return other != null && Objects.equals(text, other.text);
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}

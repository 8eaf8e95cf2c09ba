/*
 * Holds one SQL query with the bookmark fields the saved-queries handling uses, and converts it to
 * and from a BSON document for storage. Text and time are fixed at construction; name,
 * description, folder, target and the valid flag are set later. Two queries count as the same when
 * their stripped texts match, which the history uses to drop duplicates.
 */
package t3.eldanex.gui.sqltab;

import java.time.Instant;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.Document;

import t3.eldanex.gui.bookmarks.BookmarkItem;
import t3.eldanex.gui.scope.QueryScope;

/**
 * An SQL query of the SQL tab as a saved query or a history entry: its text, when it was written,
 * and, once saved, its name, description and the connection, database and collection it was
 * saved for.
 */
public class SqlQuery implements BookmarkItem {

	/**
	 * A fresh random id for each instance; fromDocument overwrites it when the document stores
	 * one.
	 */
	private String id = UUID.randomUUID().toString();

	private String name;

	private String description;

	private String parentFolder;

	private final String text;

	private final Instant time;

	private QueryScope target;

	private boolean valid;

	public SqlQuery(String text, Instant time) {
		this.text = text;
		this.time = time;
	}

	public static String getTypeName() {
		return "SQL query";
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

	@Override
	public String getParentFolder() {
		return parentFolder;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTarget(QueryScope target) {
		this.target = target;
	}

	public QueryScope getTarget() {
		return target;
	}

	/** Marks the query as checked and fit to be saved. */
	public void markValid() {
		this.valid = true;
	}

	public boolean isValid() {
		return valid;
	}

	/** The name, else the first line of the text. */
	public String getTitle() {
		// For a nameless query with text "  SELECT a\nFROM t", stripping and taking the first line
		// gives "SELECT a"; blank text gives an empty title.
		return name != null ? name : text.strip().lines().findFirst().orElse("");
	}

	/** The title in quotes, as messages name the query. */
	public String getLabel() {
		return "'" + getTitle() + "'";
	}

	public boolean sameContent(SqlQuery other) {
		// Only the stripped texts are compared, so surrounding whitespace does not matter and
		// name, id and time are ignored.
		return other != null && Objects.equals(text.strip(), other.text.strip());
	}

	public Document toDocument() {
		// target and the valid flag are not written, so a query read back has neither.
		return new Document("id", id).append("name", name).append("description", description)
				.append("parentFolder", parentFolder).append("text", text).append("time", Date.from(time));
	}

	/**
	 * Reads a query from its document; {@code changed} is set when the document lacked a value
	 * that had to be filled in.
	 */
	public static SqlQuery fromDocument(Document document, AtomicBoolean changed) {
		Date date = document.getDate("time");
		// A missing time is replaced by now and flagged through changed, so the caller knows the
		// stored form differs.
		if (date == null) {
			changed.set(true);
		}
		SqlQuery query = new SqlQuery(document.getString("text"), date == null ? Instant.now() : date.toInstant());
		// Without a stored id the random one from construction is kept, which is also flagged as a
		// change.
		if (document.getString("id") != null) {
			query.id = document.getString("id");
		} else {
			changed.set(true);
		}
		query.name = document.getString("name");
		query.description = document.getString("description");
		query.parentFolder = document.getString("parentFolder");
		return query;
	}

	/** The SQL text. */
	@Override
	public String toString() {
		return text;
	}
}

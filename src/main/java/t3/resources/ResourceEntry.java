/*
 * Pairs an id and a name with content that may be filled in later, so an entry can exist before
 * its content is loaded.
 */
package t3.resources;

/**
 * A saved resource (such as a saved query) under its id; its content is loaded on demand.
 */
public class ResourceEntry {

	private final String id;
	private final String name;
	/**
	 * The only mutable field; null stands for content that is not loaded.
	 */
	private Object content;

	public ResourceEntry(String id, String name, Object content) {
		this.id = id;
		this.name = name;
		this.content = content;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the content, or null when it is not loaded yet.
	 */
	public Object getContent() {
		return content;
	}

	/**
	 * Filling the content after creation lets ResourceCache keep the entry, since the cache only
	 * stores entries with content.
	 */
	public void setContent(Object content) {
		this.content = content;
	}
}

/*
 * An immutable chain of names running from a field up to the top level. Two paths are equal only
 * when the whole chain matches.
 */
package app.utils.docsview;

import java.util.Objects;

/**
 * The path of a field in a document: its name below its parent's path (null for a top-level
 * field). Shown dotted, e.g. {@code address.city}.
 */
public final class FieldPath {

	private final String name;

	private final FieldPath parent;

	private FieldPath(String name, FieldPath parent) {
		// The name may not be null, but the parent may.
		this.name = Objects.requireNonNull(name);
		this.parent = parent;
	}

	/** The path of field {@code name} below {@code parent} (null: a top-level field). */
	public static FieldPath of(String name, FieldPath parent) {
		return new FieldPath(name, parent);
	}

	public String getName() {
		return name;
	}

	public FieldPath getParent() {
		return parent;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FieldPath)) {
			return false;
		}
		final FieldPath other = (FieldPath) o;
		// Equal only when every level matches, so a.b and c.b are different paths.
		return name.equals(other.name) && Objects.equals(parent, other.parent);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, parent);
	}

	@Override
	public String toString() {
		// Builds the text through the parents recursively: city below address gives address.city.
		return parent == null ? name : parent + "." + name;
	}
}

/*
 * Lets views read a node's display name without knowing its type.
 */
package dbdoc.utils.document;

/**
 * A node of a documents view that is shown by its name.
 */
public interface NamedNode {

	String getName();
}

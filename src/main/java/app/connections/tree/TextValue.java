/*
 * Read access to a piece of text and whether any is present.
 */
package app.connections.tree;

public interface TextValue {
	boolean hasText();
	String getText();
}

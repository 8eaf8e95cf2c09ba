/*
 * ComposITE maps JAVA_JSON to JSON syntax and MEGASHELL to plain text.
 */
package t3.utils.editor;

/**
 * Language a code editor is opened for: JSON as the shell writes it, or shell (JavaScript) code.
 */
public enum EditorMode {
	JAVA_JSON,
	MEGASHELL
}

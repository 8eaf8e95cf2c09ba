/*
 * Wraps one SWT colour as a node attribute; the colour is fixed at construction and only read
 * back.
 */
package dbdoc.utils.document;

import org.eclipse.swt.graphics.Color;

/**
 * Node attribute (keyed by this class, see {@link DocumentEventListener#findAttribute(Class)}):
 * the colour a view shows the field and the fields below it in.
 */
public class ColorAttribute {

	private final Color color;

	public ColorAttribute(Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}
}

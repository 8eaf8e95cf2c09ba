/*
 * Gives subclassing label providers a type icon through the getTypeImage hook. Because the static
 * lookup returns null for every type, views show no type images unless a subclass overrides the
 * hook.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Image;

import dbdoc.utils.document.FieldType;

/**
 * Base label provider of the views over documents and fields.
 */
public class ItemLabelProvider extends ColumnLabelProvider {

	/**
	 * The icon shown for a value of the given type. The build ships no per-type icons, so there is
	 * none (null) for every type.
	 */
	public static Image getImage(FieldType type) {
		return null;
	}

	/** The icon shown for a value of the given type, see {@link #getImage(FieldType)}. */
	protected Image getTypeImage(FieldType type) {
		return getImage(type);
	}
}

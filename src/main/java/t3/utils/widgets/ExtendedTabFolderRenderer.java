/*
 * A CTabFolderRenderer that passes every size computation to the default renderer and, when the
 * alternative-toolbar flag given at construction is set, adds a scaled 4 pixels to the height of
 * PART_HEADER only.
 */
package t3.utils.widgets;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

import t3.utils.swt.SwtUtils;

/**
 * Renderer of {@link ExtendedTabFolder}. With the alternative toolbar the tab header gets extra
 * height, so the tabs line up with the taller toolbar next to them.
 */
class ExtendedTabFolderRenderer extends CTabFolderRenderer {

	/** Extra header height, in unscaled pixels, when the alternative toolbar is used. */
	private static final int ALTERNATIVE_TOOLBAR_PADDING = 4;

	private final boolean isAlternativeToolbar;

	ExtendedTabFolderRenderer(CTabFolder parent, boolean isAlternativeToolbar) {
		super(parent);
		this.isAlternativeToolbar = isAlternativeToolbar;
	}

	@Override
	protected Point computeSize(int part, int state, GC gc, int wHint, int hHint) {
		// Other parts, and every part when the flag is off, are returned exactly as the default
		// renderer sizes them.
		Point size = super.computeSize(part, state, gc, wHint, hHint);
		if (isAlternativeToolbar && part == PART_HEADER) {
			// SwtUtils.scaledHeight converts the unscaled padding before it is added to the
			// height.
			size.y += SwtUtils.scaledHeight(ALTERNATIVE_TOOLBAR_PADDING);
		}
		return size;
	}
}

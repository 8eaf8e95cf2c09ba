/*
 * Classifies a compared node or entry into one of four kinds and gives each kind its display
 * colour. The one-sided kinds are grouped in a fixed, unmodifiable set that isOneSided consults.
 */
package dbdoc.utils.document;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * How a node or entry compares between a source and a target side.
 */
public enum DiffKind {
	/** Both sides hold the same value. */
	IDENTICAL,
	/** Both sides hold the key, with different values. */
	DIFFERING,
	/** Only the source side holds the key. */
	SOURCE_ONLY,
	/** Only the target side holds the key. */
	TARGET_ONLY;

	/** The kinds that mark a node present on one side only. */
	public static final Set<DiffKind> ONE_SIDE_ONLY = Collections.unmodifiableSet(EnumSet.of(SOURCE_ONLY, TARGET_ONLY));

	/** The colour of the connector line and the text of nodes of this kind. */
	public Color getSyncColour() {
		int colour;
		switch (this) {
		case DIFFERING:
			colour = SWT.COLOR_DARK_YELLOW;
			break;
		case SOURCE_ONLY:
			colour = SWT.COLOR_DARK_GREEN;
			break;
		case TARGET_ONLY:
			colour = SWT.COLOR_DARK_RED;
			break;
		default:
			colour = SWT.COLOR_DARK_GRAY;
		}
		// Colours come from the SWT system palette of the default display, so they are shared and
		// must not be disposed. IDENTICAL falls to the default dark gray.
		return Display.getDefault().getSystemColor(colour);
	}

	/**
	 * @return true for the kinds that exist on one side only
	 */
	public boolean isOneSided() {
		// True for SOURCE_ONLY and TARGET_ONLY only.
		return ONE_SIDE_ONLY.contains(this);
	}
}

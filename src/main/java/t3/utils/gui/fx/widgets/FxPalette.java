/*
 * Holds six series colours in a fixed order as an immutable list; the class cannot be
 * instantiated.
 */
package t3.utils.gui.fx.widgets;

import java.util.List;

/**
 * The colours JavaFX views use for series and highlights, as CSS hex colours.
 */
public final class FxPalette {
	public static final List<String> COLORS = List.of("#4472C4", "#ED7D31", "#A5A5A5", "#FFC000", "#5B9BD5", "#70AD47");

	private FxPalette() {
	}
}

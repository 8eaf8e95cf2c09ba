/*
 * Turns CSS text into a base64 data URL and adds it to the region's own style sheets, so the style
 * needs no file.
 */
package t3.utils.gui.charts.fx;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javafx.scene.layout.Region;

/**
 * Applies a CSS style sheet given as text to a JavaFX chart (or any region).
 */
public final class ChartStyler {

	private ChartStyler() {
	}

	/**
	 * Adds the style sheet to the region's own style sheets; null or blank CSS does nothing.
	 */
	public static void apply(Region region, String css) {
		if (region == null || css == null || css.isBlank()) {
			return;
		}
		String encoded = Base64.getEncoder().encodeToString(css.getBytes(StandardCharsets.UTF_8));
		// Each call adds one more sheet, so calling twice with the same CSS adds it twice.
		region.getStylesheets().add("data:text/css;base64," + encoded);
	}
}

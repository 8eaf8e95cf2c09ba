package t3.eldanex.gui.chatGPT.response.rendering;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

/**
 * Collects the fonts and colors for StyleFactory. Fields are package-private so StyleFactory can
 * read them, and any value not set stays null.
 */
public class RenderStyleBuilder {
	Font largeFont;
	Font mediumFont;
	Font smallFont;
	Color primaryColor;
	Color secondaryColor; 

	public RenderStyleBuilder withLargeFont(Font font) {
		largeFont = font;
		return this;
	}

	public RenderStyleBuilder withMediumFont(Font font) {
		mediumFont = font;
		return this;
	}

	public RenderStyleBuilder withSmallFont(Font font) {
		smallFont = font;
		return this;
	}

	public RenderStyleBuilder withColors(Color primary, Color secondary) {
		primaryColor = primary;
		secondaryColor = secondary;
		return this;
	}

	public StyleFactory build() {
		return new StyleFactory(this);
	}

}

/*
 * Fixed palette of named colours, each holding one RGB for the light theme, one for the dark
 * theme, and an icon supplier. getRGB picks between the pair on every call from the current theme
 * state, so the same preset yields a different value after a theme switch. toMap stores only the
 * constant name, which ColorChoice.fromMap turns back into a constant with valueOf, so renaming a
 * constant breaks maps saved earlier.
 */
package t3.utils.gui.colorpreset;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeState;

public enum ColorPreset implements ColorChoice {
	NONE("None", new RGB( 36,  36,  36), new RGB(223, 223, 223), () -> IconFactory.getIcon(IconName.ColorNone)),
	RED("Red", new RGB(211,  47,  39), new RGB(235, 109, 109), () -> IconFactory.getIcon(IconName.ColorRed)),
	BROWN("Brown", new RGB(173,  90,  28), new RGB(199, 127,  87), () -> IconFactory.getIcon(IconName.ColorBrown)),
	GREEN("Green", new RGB(  1, 131,  14), new RGB( 85, 170,  64), () -> IconFactory.getIcon(IconName.ColorGreen)),
	TURQUOISE("Turquoise", new RGB(  0, 127,  95), new RGB( 39, 199, 158), () -> IconFactory.getIcon(IconName.ColorTurquoise)),
	BLUE("Blue", new RGB( 67,  97, 238), new RGB( 78, 150, 216), () -> IconFactory.getIcon(IconName.ColorBlue)),
	VIOLET("Violet", new RGB( 94,  84, 142), new RGB(163, 132, 229), () -> IconFactory.getIcon(IconName.ColorViolet)),
	PURPLE("Purple", new RGB(177,  49, 205), new RGB(228, 108, 255), () -> IconFactory.getIcon(IconName.ColorPurple)),
	PINK("Pink", new RGB(204,  16, 177), new RGB(242,  85, 179), () -> IconFactory.getIcon(IconName.ColorPink)),
	GREY("Grey", new RGB(153, 153, 153), new RGB(170, 170, 170), () -> IconFactory.getIcon(IconName.ColorGrey));

	private String description;
	private RGB lightModeRGB;
	private RGB darkModeRGB;
	/**
	 * Raw Supplier invoked on each getIcon call, so the icon lookup runs when the icon is asked
	 * for, not when the enum is initialised.
	 */
	private Supplier iconSupplier;

	ColorPreset(String description, RGB lightModeRGB, RGB darkModeRGB, Supplier iconSupplier) {
		this.description = description;
		this.lightModeRGB = lightModeRGB;
		this.darkModeRGB = darkModeRGB;
		this.iconSupplier = iconSupplier;
	}

	@Override
	public RGB getRGB() {
		if (ThemeState.current.isDarkMode())
			return this.darkModeRGB;
		else
			return this.lightModeRGB;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	@Override
	public Image getIcon() {
		return (Image)this.iconSupplier.get();
	}

	@Override
	public boolean isPreset() {
		return true;
	}

	@Override
	public Map toMap(){
		Map map = new HashMap<>();
		map.put("preset", this.name() );
		return map;
	}

	/**
	 * Compares only against the RGB for the current theme, so RED's light value (211, 47, 39)
	 * finds no match while dark mode is on; returns the first match in declaration order, or null
	 * when no preset matches.
	 */
	public static ColorPreset getMatchingPresetForColor(RGB rgb) {
		for(ColorPreset preset: ColorPreset.values()) {
			if (preset.getRGB().equals(rgb))
				return preset;
		}
		return null;
	}
}

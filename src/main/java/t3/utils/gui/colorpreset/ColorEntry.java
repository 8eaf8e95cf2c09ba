/*
 * Pairs a display name with a changeable colour choice; the constructor turns a null choice into
 * ColorPreset.NONE, setColorChoice stores its argument unchanged, and toString returns the name so
 * lists show it.
 */
package t3.utils.gui.colorpreset;

/**
 * An entry whose colour the user chooses, for example in a {@link ColorPresetDialog}: a name and
 * the chosen {@link ColorChoice}.
 */
public class ColorEntry {

	private final String name;
	private ColorChoice colorChoice;

	public ColorEntry(String name, ColorChoice colorChoice) {
		this.name = name;
		this.colorChoice = colorChoice == null ? ColorPreset.NONE : colorChoice;
	}

	public String getName() {
		return name;
	}

	public ColorChoice getColorChoice() {
		return colorChoice;
	}

	public void setColorChoice(ColorChoice colorChoice) {
		this.colorChoice = colorChoice;
	}

	@Override
	public String toString() {
		return name;
	}
}

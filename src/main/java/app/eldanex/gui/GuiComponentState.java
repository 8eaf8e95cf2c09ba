/*
 * Holds a component's saved values as a map and reports the fixed type name for it; it can be
 * built empty for saving or from a map to restore.
 */
package app.eldanex.gui;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * The saved state of a GUI component (e.g. the collation options): a map of values the component
 * writes when saved and reads back in its restore constructor {@code (GuiComponentState, ArgumentMap)}.
 */
public class GuiComponentState extends ComponentState {

	public static final String TYPE = "GuiComponentState";

	public GuiComponentState() {
		super();
	}

	public GuiComponentState(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return TYPE;
	}
}

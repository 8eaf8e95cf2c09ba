/*
 * Holds a single text value. getText turns whatever is stored under "text" into a string with
 * toString, so a number stored there reads back as its text.
 */
package t3.utils.state.text;

import java.util.Map;

import t3.utils.state.ComponentState;

/**
 * Saved state of a text field: its text under the key "text".
 */
public class TextComponent extends ComponentState {

	public TextComponent() {
		super();
	}

	public TextComponent(Map<?, ?> map) {
		super(map);
	}

	@Override
	public String getType() {
		return "TextComponent";
	}

	/**
	 * Returns the saved text, or null.
	 */
	public String getText() {
		Object text = get("text");
		return text == null ? null : text.toString();
	}

	public void setText(String text) {
		put("text", text);
	}
}

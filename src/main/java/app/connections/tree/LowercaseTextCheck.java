/*
 * Exposes the source's current value lowercased, or an empty string when the source holds no
 * value.
 */
package app.connections.tree;

import app.utils.gui.TextSource;

class LowercaseTextCheck implements TextValue {

	final TextSource host;
	final TextHost sink;

	LowercaseTextCheck(TextHost sink, TextSource source) {
		this.sink =sink;
		this.host = source;
	}

	@Override
	public boolean hasText() {
		return !getText().isEmpty();
	}

	@Override
	public String getText() {
		// An absent value becomes "", which hasText then reports as having no text.
		return host.getValue().map(String::toLowerCase).orElse("");
	}
}

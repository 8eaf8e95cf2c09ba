/*
 * Keeps format options in a list in insertion order. Adding skips an option equal to one already
 * present, and lookup by key returns the first match.
 */
package t3.utils.export.formatoptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.Option;

/**
 * The options of an import or export format as the tool takes them, in the order they were added.
 */
public class FormatOptions {

	private final List<Option> options = new ArrayList<>();

	public List<Option> getOptions() {
		// The live list is returned, so callers' changes go straight into these options.
		return options;
	}

	/** Adds the option unless an equal one is there already. */
	public void addOption(Option option) {
		// Duplicates are detected with Option's equals.
		if (!options.contains(option)) {
			options.add(option);
		}
	}

	public void removeOption(Option option) {
		options.remove(option);
	}

	/** The first option with this key (flag). */
	public Optional<Option> findOption(String key) {
		// Returns an empty Optional when no option has the key; later options with the same key
		// are never found.
		return options.stream().filter(o -> o.getKey().equals(key)).findFirst();
	}
}

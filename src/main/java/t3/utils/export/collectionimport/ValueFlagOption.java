/*
 * A FlagOption whose getOption pairs the flag with the value given to the constructor, which never
 * changes afterwards.
 */
package t3.utils.export.collectionimport;

import app.utils.Option;

/**
 * A restore option checked like a flag that passes a fixed value, e.g. {@code --writeConcern={w:0}}.
 */
class ValueFlagOption extends FlagOption {

	private final String value;

	ValueFlagOption(AbstractBsonImportPage page, String flag, String label, String description, boolean selected,
			String value) {
		super(page, flag, label, description, selected);
		this.value = value;
	}

	@Override
	public Option getOption() {
		// The value is passed untrimmed, unlike TextOption's.
		return new Option(flag, value);
	}
}

/*
 * Holds one FormatOptions created with the set and kept for its whole life; callers change it
 * through the returned reference.
 */
package t3.utils.export.optionsets;

import t3.utils.export.formatoptions.FormatOptions;

/**
 * One import run's set of tool options (a BSON import page has one per source it restores).
 */
public class ImportOptionSet {

	private final FormatOptions formatOptions = new FormatOptions();

	public FormatOptions getFormatOptions() {
		return formatOptions;
	}
}

/*
 * Pairs a masking unit with a problem text and formats both into one line; problems of other kinds
 * fall back to their string form.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A problem found when validating masking units before a run; {@link #getDescription(Object)}
 * gives the line shown to the user.
 */
public class UnitDescriber {

	private final MaskingItem unit;

	private final String problem;

	public UnitDescriber(MaskingItem unit, String problem) {
		this.unit = unit;
		this.problem = problem;
	}

	public MaskingItem getUnit() {
		return unit;
	}

	/** The line shown to the user for a problem returned by {@link MaskingJob#validate}. */
	public static String getDescription(Object problem) {
		// Null becomes the text "null".
		return problem instanceof UnitDescriber ? ((UnitDescriber) problem).describe() : String.valueOf(problem);
	}

	public String describe() {
		// Prefixes the database and collection from the unit's config, as in "db.coll: no rules";
		// with no unit, only the problem text shows.
		return unit == null ? problem : unit.getConfig().getDatabase() + "." + unit.getConfig().getCollection() + ": " + problem;
	}

	@Override
	public String toString() {
		return describe();
	}
}

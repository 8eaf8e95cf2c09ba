package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A problem found when validating masking units before a run; {@link #getDescription()} is the
 * line shown to the user.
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

	public String getDescription() {
		return unit == null ? problem : unit.getConfig().getDatabase() + "." + unit.getConfig().getCollection() + ": " + problem;
	}

	@Override
	public String toString() {
		return getDescription();
	}
}

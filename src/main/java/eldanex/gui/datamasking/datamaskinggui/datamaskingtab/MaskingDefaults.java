/*
 * Constants only, read by the technique editors; the private constructor keeps anyone from
 * creating an instance.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/** The values the technique editors put back into a setting that was left blank. */
public final class MaskingDefaults {

	public static final double DEFAULT_DOUBLE = 0;

	public static final int DEFAULT_INTEGER = 4;

	public static final String DEFAULT_FIXED_STRING = "";

	private MaskingDefaults() {
	}
}

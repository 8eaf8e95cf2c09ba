/*
 * Labels the technique column of the masking tree. Each rule shows the label of its technique key,
 * followed in decoration style by the short settings from describe. The same text serves as the
 * tooltip, and the colour comes from the view's highlight function.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.text.SimpleDateFormat;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;

import t3.utils.swt.StyledLabelProvider;

/** The technique of each rule of the tree with its settings in short. */
class TechniqueLabelProvider extends StyledLabelProvider {

	private final MaskingTreeView view;

	TechniqueLabelProvider(MaskingTreeView view) {
		this.view = view;
	}

	@Override
	protected StyledString getStyledText(Object element) {
		StyledString text = new StyledString();
		// Anything that is not a MaskingElement has no technique.
		DMConfigurationInfo info = element instanceof MaskingElement ? ((MaskingElement) element).getMethod() : null;
		// When of finds no key, the label stays empty, settings included.
		InitialOperatorSelectionListener key = InitialOperatorSelectionListener.of(info);
		if (key != null) {
			text.append(key.getLabel());
			String settings = describe(info);
			if (!settings.isEmpty()) {
				// Two spaces separate the settings from the label; empty settings add nothing, so
				// techniques that describe does not know show the label alone.
				text.append("  " + settings, StyledString.DECORATIONS_STYLER);
			}
		}
		return text;
	}

	@Override
	public String getToolTipText(Object element) {
		String text = getText(element);
		// Empty text gives null, so rows without a technique have no tooltip.
		return text.isEmpty() ? null : text;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Color getForeground(Object element) {
		// The type column makes the same call, so both columns colour a row alike.
		return (Color) view.highlightFunction.apply(element, null);
	}

	/** The settings of the technique in short, e.g. "4 shown, *". */
	static String describe(DMConfigurationInfo info) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
		if (info instanceof SubstitutionStringInfo) {
			return "\"" + ((SubstitutionStringInfo) info).getSubstitutionStringValue() + "\"";
		} else if (info instanceof ShowFirstCharsInfo) {
			return ((ShowFirstCharsInfo) info).getCharCount() + " shown, " + ((ShowFirstCharsInfo) info).getMaskCharacter();
		} else if (info instanceof ShowLastCharsInfo) {
			return ((ShowLastCharsInfo) info).getCharCount() + " shown, " + ((ShowLastCharsInfo) info).getMaskCharacter();
		} else if (info instanceof RegexValueInfo) {
			// For example, regex \d+ with replacement # reads /\d+/ → "#".
			return "/" + ((RegexValueInfo) info).getRegex() + "/ \u2192 \"" + ((RegexValueInfo) info).getReplacement() + "\"";
		} else if (info instanceof NumericSubstitutionInfo) {
			NumericSubstitutionInfo range = (NumericSubstitutionInfo) info;
			// Without an upper value only the substitution value shows, such as 5; with one it
			// reads as a range, such as 5 to 10.
			return range.getUpperValue() == null ? String.valueOf(range.getSubstitutionValue())
					: range.getSubstitutionValue() + " to " + range.getUpperValue();
		} else if (info instanceof AddNumericValueInfo) {
			return "+" + ((AddNumericValueInfo) info).getValue();
		} else if (info instanceof SubtractNumericValueInfo) {
			// The value is a double, so 3 prints as -3.0.
			return "-" + ((SubtractNumericValueInfo) info).getValue();
		} else if (info instanceof FixedDateInfo) {
			return date.format(((FixedDateInfo) info).getDate());
		} else if (info instanceof RandomDateInfo) {
			return date.format(((RandomDateInfo) info).getStartDate()) + " to " + date.format(((RandomDateInfo) info).getEndDate());
		} else if (info instanceof BooleanSubstitutionInfo) {
			return String.valueOf(((BooleanSubstitutionInfo) info).getSubstitutionValue());
		} else if (info instanceof NegateBoolValInfo) {
			return ((NegateBoolValInfo) info).getRandomnessFactor() + "%";
		}
		// Other techniques, and null, give an empty string.
		return "";
	}
}

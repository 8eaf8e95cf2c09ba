/*
 * Works on JFace StyledStrings: applyStyle turns an SWT StyleRange into a Styler and lays it over
 * a clipped span, and truncate rebuilds a shortened string by sending each original range back
 * through applyStyle.
 */
package t3.utils.swt;

import java.util.Arrays;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.StyledString.Styler;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Helpers for JFace styled strings: applying an SWT style range, comparing, and shortening while
 * keeping the styles of the part that remains.
 */
public final class StyledStringUtils {

	private static final String ELLIPSIS = "...";

	private StyledStringUtils() {
	}

	/**
	 * Applies the attributes of the given range (font, colours, font style, underline, strikeout,
	 * border, rise) to the characters it covers, clipped to the string's length.
	 */
	public static void applyStyle(StyledString text, StyleRange range) {
		if (text == null || range == null) {
			return;
		}
		// Clipping example: on a string of 10 characters, a range from -2 of length 5 styles 0 to
		// 3, and one from 8 of length 5 styles 8 to 10; an empty or outside range is skipped.
		int start = Math.max(0, range.start);
		int end = Math.min(text.length(), range.start + range.length);
		if (end <= start) {
			return;
		}
		text.setStyle(start, end - start, stylerOf(range));
	}

	/**
	 * Tells whether both strings have the same characters and the same styles (null equals null).
	 */
	public static boolean contentEquals(StyledString a, StyledString b) {
		if (a == b) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		return a.getString().equals(b.getString()) && Arrays.equals(a.getStyleRanges(), b.getStyleRanges());
	}

	/**
	 * Returns the string cut to at most {@code maxLength} characters; a longer string keeps its
	 * first {@code maxLength} characters (with their styles) followed by "...". A string that fits,
	 * or a non-positive limit, comes back unchanged.
	 */
	public static StyledString truncate(StyledString text, int maxLength) {
		if (text == null || maxLength <= 0 || text.length() <= maxLength) {
			return text;
		}
		StyledString result = new StyledString(text.getString().substring(0, maxLength) + ELLIPSIS);
		for (StyleRange range : text.getStyleRanges()) {
			StyleRange clipped = (StyleRange) range.clone();
			// Each range is cut at maxLength: with maxLength 5, a range covering 3 to 9 keeps 3 to
			// 5, while one starting at 7 gets a negative length that applyStyle skips. The
			// ellipsis stays unstyled.
			clipped.length = Math.min(range.start + range.length, maxLength) - range.start;
			applyStyle(result, clipped);
		}
		return result;
	}

	private static Styler stylerOf(StyleRange range) {
		return new Styler() {
			@Override
			public void applyStyles(TextStyle style) {
				if (range.font != null) {
					style.font = range.font;
				}
				if (range.foreground != null) {
					style.foreground = range.foreground;
				}
				if (range.background != null) {
					style.background = range.background;
				}
				// Flags are OR-ed and other attributes set only when the range has them, so styles
				// already in place survive wherever this range leaves a field unset.
				style.underline |= range.underline;
				if (range.underline) {
					style.underlineStyle = range.underlineStyle;
					style.underlineColor = range.underlineColor;
				}
				style.strikeout |= range.strikeout;
				if (range.strikeout) {
					style.strikeoutColor = range.strikeoutColor;
				}
				if (range.borderStyle != 0) {
					style.borderStyle = range.borderStyle;
					style.borderColor = range.borderColor;
				}
				if (range.rise != 0) {
					style.rise = range.rise;
				}
				// Font style (bold, italic) exists only on StyleRange, so it is merged only when
				// the target is one.
				if (style instanceof StyleRange target) {
					target.fontStyle |= range.fontStyle;
				}
			}
		};
	}
}

/*
 * Stateless static normaliser working in two steps: it first splits and cleans the lines, then
 * cuts the list down to the outermost marker lines.
 */
package t3.common.licensing.keys;

import java.util.ArrayList;
import java.util.List;

/**
 * Normalises a pasted legacy licence key: line breaks unified, each line trimmed, blank lines
 * dropped, and anything before the first or after the last "---" marker line removed.
 */
public final class LicenseKeyParser {

	/** Lines starting with this mark the start and the end of a key. */
	public static final String MARKER = "---";

	private LicenseKeyParser() {
	}

	/**
	 * @return the key text, markers included, one line per line of the key; "" for no text
	 */
	public static String parse(String text) {
		if (text == null) {
			return "";
		}
		List<String> lines = new ArrayList<>();
		// \r\n is replaced before a lone \r, so a Windows line break becomes one \n rather than
		// two. Blank lines from either case are dropped anyway.
		for (String line : text.replace("\r\n", "\n").replace('\r', '\n').split("\n")) {
			String trimmed = line.strip();
			if (!trimmed.isEmpty()) {
				lines.add(trimmed);
			}
		}
		int first = -1;
		int last = -1;
		for (int i = 0; i < lines.size(); i++) {
			if (lines.get(i).startsWith(MARKER)) {
				if (first < 0) {
					first = i;
				}
				last = i;
			}
		}
		// Trimming needs two marker lines. With none or only one (first equals last), every
		// non-blank line is kept, so text around a key pasted without its end marker stays in.
		if (first >= 0 && last > first) {
			lines = lines.subList(first, last + 1);
		}
		// Null, empty text, or text of only blank lines all give "".
		return String.join("\n", lines);
	}
}

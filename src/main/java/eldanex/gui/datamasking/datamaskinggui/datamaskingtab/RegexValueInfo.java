/*
 * Masks strings by replacing each match of a configured regular expression. An empty or null
 * pattern leaves values unchanged, as do values that are not strings.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;
import java.util.regex.Pattern;

/** Replaces every match of a regular expression in a string with a replacement. */
public class RegexValueInfo extends DMConfigurationInfo {

	private String regex = "";

	private String replacement = "";

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public String getReplacement() {
		return replacement;
	}

	public void setReplacement(String replacement) {
		this.replacement = replacement;
	}

	@Override
	public Object mask(Object original, Random random) {
		if (!(original instanceof String) || regex == null || regex.isEmpty()) {
			return original;
		}
		// The pattern is compiled on every call, so a malformed pattern throws
		// PatternSyntaxException for each string value. The replacement follows Matcher rules:
		// "$1" inserts group 1, and a null replacement deletes the matches.
		return Pattern.compile(regex).matcher((String) original).replaceAll(replacement == null ? "" : replacement);
	}

	@Override
	public String getMethodName() {
		return "Regex replace";
	}
}

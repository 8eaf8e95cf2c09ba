/*
 * Masks strings while keeping their length and shape. Digits become random ASCII digits and
 * letters become random ASCII letters of the same case, while all other characters, such as spaces
 * and punctuation, are kept.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Replaces each letter and digit of a string with a random one of the same kind. */
public class RandomStringInfo extends DMConfigurationInfo {

	@Override
	public Object mask(Object original, Random random) {
		if (!(original instanceof String)) {
			return original;
		}
		String s = (String) original;
		StringBuilder sb = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (Character.isDigit(c)) {
				sb.append((char) ('0' + random.nextInt(10)));
			} else if (Character.isUpperCase(c)) {
				sb.append((char) ('A' + random.nextInt(26)));
			} else if (Character.isLetter(c)) {
				sb.append((char) ('a' + random.nextInt(26)));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	@Override
	public String getMethodName() {
		return "Random string";
	}
}

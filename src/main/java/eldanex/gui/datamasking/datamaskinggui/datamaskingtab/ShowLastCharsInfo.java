/*
 * Masks strings by keeping the last charCount characters, four by default, and putting one copy of
 * the mask string before them for each hidden character.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/** Keeps the last characters of a string and replaces the rest with a mask character. */
public class ShowLastCharsInfo extends DMConfigurationInfo {

	private int charCount = 4;

	private String maskCharacter = "*";

	public int getCharCount() {
		return charCount;
	}

	public void setCharCount(int charCount) {
		this.charCount = charCount;
	}

	public String getMaskCharacter() {
		return maskCharacter;
	}

	public void setMaskCharacter(String maskCharacter) {
		this.maskCharacter = maskCharacter;
	}

	@Override
	public Object mask(Object original, Random random) {
		if (!(original instanceof String)) {
			return original;
		}
		String s = (String) original;
		int keep = Math.max(0, Math.min(charCount, s.length()));
		// With the count clamped to 0..length, "12345678" keeps "5678" and becomes "****5678". A
		// two-character mask string doubles the length of the hidden part.
		return maskCharacter.repeat(s.length() - keep) + s.substring(s.length() - keep);
	}

	@Override
	public String getMethodName() {
		return "Show last characters";
	}
}

package t3.utils.docsview.editor.handler;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 *  Determines whether textual input is {@code 'truthy'} or {@code 'falsy'}.
 * 
 */

final class BooleanParser {
	/**
	 * Matching is exact after lowercasing, with no trimming, so "Yes" matches but " yes" does not.
	 */
	private final List truthyValues = Arrays.asList("1","y","yes","t","true");
	private final List falsyValues = Arrays.asList("0","n","no","f","false");

	/**
	 * @param str the textual input to test
	 * @return true if the input is truthy
	 */
	boolean isTrue(String str) {
		// A null input throws here; callers must pass a non-null string.
		String lowstr = str.toLowerCase();
		return (truthyValues.stream().anyMatch(s -> s.equals(lowstr)));
	}

	/**
	 * @param str the textual input to test
	 * @return true if the input is falsy
	 */	
	boolean isFalse(String str) {
		// Input in neither list makes both isTrue and isFalse return false.
		String lowstr = str.toLowerCase();
		return (falsyValues.stream().anyMatch(s -> s.equals(lowstr)));
	}
	
}

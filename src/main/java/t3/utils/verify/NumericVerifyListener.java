/*
 * A verify listener that vetoes any insertion containing a character that is not a digit.
 */
package t3.utils.verify;

import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;

/**
 * Lets only digits into a text input (skip and limit boxes); other typed or pasted text is refused.
 */
public class NumericVerifyListener implements VerifyListener {

	@Override
	public void verifyText(VerifyEvent event) {
		// Empty text, as sent for deletions, passes because allMatch over no characters is true;
		// Character.isDigit also accepts digits from scripts other than Latin.
		event.doit = event.text.chars().allMatch(Character::isDigit);
	}
}

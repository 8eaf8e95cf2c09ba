/*
 * Exercises each masking technique through its mask(value, random) method. A value of the
 * technique's own kind must come back masked, and a value of any other kind must come back
 * unchanged. Each technique is configured through its setters before mask is called. All tests
 * share one seeded Random, so the random techniques behave the same on every run. The last test
 * saves a MaskingRuleWrapper with toMap, reads it back with fromMap and looks the rule up by its
 * dotted path.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.Random;

import org.junit.jupiter.api.Test;

/** Each masking technique of the rule tree turns values of its type into their masked form and leaves others alone. */
class MaskingTechniquesTest {

	/**
	 * Seed 7 makes the draws repeat from run to run, but the assertions check only ranges and
	 * shapes, never exact drawn values.
	 */
	private final Random random = new Random(7);

	@Test
	void stringTechniques() {
		SubstitutionStringInfo fixed = new SubstitutionStringInfo();
		fixed.setSubstitutionStringValue("X");
		assertEquals("X", fixed.mask("Ann", random));
		// An Integer is not a string, so the string substitution returns it unchanged.
		assertEquals(5, fixed.mask(5, random));

		ShowFirstCharsInfo first = new ShowFirstCharsInfo();
		first.setCharCount(2);
		first.setMaskCharacter("#");
		// Two leading characters are kept and the other four of the six are replaced with the mask
		// character, giving 41 followed by four #.
		assertEquals("41####", first.mask("411122", random));
		ShowLastCharsInfo last = new ShowLastCharsInfo();
		// With default settings the last four of sixteen characters stay and twelve asterisks
		// precede them; a two-character value is returned whole.
		assertEquals("************4444", last.mask("4111222233334444", random));
		assertEquals("12", last.mask("12", random));

		Object scrambled = new RandomStringInfo().mask("Ab-12", random);
		// The pattern checks that each character keeps its class and position: A stays an
		// upper-case letter, b a lower-case one, the hyphen stays and both digits stay digits.
		assertTrue(((String) scrambled).matches("[A-Z][a-z]-[0-9]{2}"), (String) scrambled);

		RegexValueInfo pattern = new RegexValueInfo();
		pattern.setRegex("(\\w+)@\\w+\\.com");
		pattern.setReplacement("$1@example.org");
		// $1 carries the captured local part into the replacement, and the text outside the match,
		// "mail ", is kept.
		assertEquals("mail ann@example.org", pattern.mask("mail ann@corp.com", random));
	}

	@Test
	void numberTechniquesKeepTheNumberType() {
		NumericSubstitutionInfo range = new NumericSubstitutionInfo();
		range.setSubstitutionValue(18);
		range.setUpperValue(20.0);
		// Fifty draws make it likely that a value outside 18 to 20 would show up if the bounds
		// were not kept.
		for (int i = 0; i < 50; i++) {
			// The result is still an Integer for Integer input, even though the upper bound is
			// given as a Double.
			int masked = (Integer) range.mask(41, random);
			assertTrue(masked >= 18 && masked <= 20, String.valueOf(masked));
		}
		double d = (Double) range.mask(1.5, random);
		assertTrue(d >= 18 && d <= 20);
		// With no upper value the technique returns the fixed value 18, converted to a Long for
		// Long input.
		range.setUpperValue(null);
		assertEquals(18L, range.mask(99L, random));

		AddNumericValueInfo add = new AddNumericValueInfo();
		add.setValue(10);
		assertEquals(15, add.mask(5, random));
		SubtractNumericValueInfo subtract = new SubtractNumericValueInfo();
		subtract.setValue(0.5);
		// 1.5 minus 0.5 gives the Double 1.0, so the input's type is kept.
		assertEquals(1.0, subtract.mask(1.5, random));
		// A numeric technique leaves the string "5" as it is.
		assertEquals("5", add.mask("5", random));
	}

	@Test
	void dateAndBooleanTechniques() {
		FixedDateInfo fixed = new FixedDateInfo();
		fixed.setDate(new Date(1000));
		assertEquals(new Date(1000), fixed.mask(new Date(), random));
		RandomDateInfo range = new RandomDateInfo();
		range.setStartDate(new Date(1000));
		range.setEndDate(new Date(2000));
		long time = ((Date) range.mask(new Date(), random)).getTime();
		assertTrue(time >= 1000 && time <= 2000);

		BooleanSubstitutionInfo bool = new BooleanSubstitutionInfo();
		bool.setSubstitutionValue(true);
		assertEquals(true, bool.mask(false, random));
		NegateBoolValInfo negate = new NegateBoolValInfo();
		assertEquals(false, negate.mask(true, random));
		negate.setRandomnessFactor(0);
		assertEquals(true, negate.mask(true, random));
		assertEquals("yes", negate.mask("yes", random));
	}

	@Test
	void rulesSurviveTheSavedForm() {
		MaskingRuleWrapper rules = new MaskingRuleWrapper();
		NumericSubstitutionInfo range = new NumericSubstitutionInfo();
		range.setSubstitutionValue(1);
		range.setUpperValue(9.0);
		rules.setRule("a.b", range);
		MaskingRuleWrapper read = MaskingRuleWrapper.fromMap(rules.toMap());
		assertEquals(range, read.getRule("a.b"));
		assertNotEquals(null, read.find("a.b"));
		assertEquals(range, read.find("a.b").getMethod());
	}
}

/*
 * Masks a Boolean field by flipping it with a chance set as a whole percentage. Values of any
 * other type pass through unchanged.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.Random;

/**
 * Negates boolean values at random: each value is negated with a chance of the randomness factor
 * (a percentage from 0 to 100, 100 by default).
 */
public class NegateBoolValInfo extends DMConfigurationInfo {

	private int randomnessFactor = 100;

	public int getRandomnessFactor() {
		return randomnessFactor;
	}

	public void setRandomnessFactor(int randomnessFactor) {
		this.randomnessFactor = randomnessFactor;
	}

	@Override
	public Object mask(Object original, Random random) {
		if (!(original instanceof Boolean)) {
			return original;
		}
		// nextInt(100) gives 0 to 99. A factor of 100 therefore always negates and 0 never does,
		// while 30 negates when the draw is 0 to 29, a 30% chance.
		return random.nextInt(100) < randomnessFactor ? !((Boolean) original) : original;
	}

	@Override
	public String getMethodName() {
		return "Negate boolean";
	}
}

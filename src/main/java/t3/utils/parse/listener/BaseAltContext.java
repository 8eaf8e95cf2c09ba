/*
 * The shared base class for the alternatives of one grammar rule; each alternative subclass copies
 * its state from this base.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Rule 58 (propertyAssignment) of the shell grammar: the base of its alternatives, which take its state
 * through {@link #copyStateFrom}.
 */
public class BaseAltContext extends ParserRuleContext {

	/**
	 * The no-argument constructor lets alternative subclasses start empty and then fill themselves
	 * through copyStateFrom.
	 */
	public BaseAltContext() {
	}

	public BaseAltContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 58;
	}

	public void copyStateFrom(BaseAltContext ctx) {
		super.copyFrom(ctx);
	}
}

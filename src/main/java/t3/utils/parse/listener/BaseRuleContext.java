/*
 * The shared base class for the alternatives of one grammar rule; each alternative subclass copies
 * its state from this base.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Rule 66 (anonymousFunction) of the shell grammar: the base of its alternatives, which take its state
 * through {@link #copyStateFrom}.
 */
public class BaseRuleContext extends ParserRuleContext {

	/**
	 * The no-argument constructor lets alternative subclasses start empty and then fill themselves
	 * through copyStateFrom.
	 */
	public BaseRuleContext() {
	}

	public BaseRuleContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 66;
	}

	public void copyStateFrom(BaseRuleContext ctx) {
		super.copyFrom(ctx);
	}
}

/*
 * The shared base class for the alternatives of the expression rule; each alternative subclass
 * copies its state from this base.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;

/**
 * Rule 63 (singleExpression) of the shell grammar: the base of its alternatives, which take its state
 * through {@link #copyStateFrom}.
 */
public class BaseExprContext extends ParserRuleContext {

	/**
	 * The no-argument constructor lets alternative subclasses start empty and then fill themselves
	 * through copyStateFrom.
	 */
	public BaseExprContext() {
	}

	public BaseExprContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}

	@Override
	public int getRuleIndex() {
		return 63;
	}

	public void copyStateFrom(BaseExprContext ctx) {
		super.copyFrom(ctx);
	}
}

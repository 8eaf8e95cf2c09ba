/*
 * Labelled expression alternative for a grouped sub-rule that exposes the enclosed rule node and
 * dispatches to the grouped-alternative callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class GroupedAltContext extends BaseExprContext{

	/**
	 * Returns the first child that is a BaseRuleContext, or null when there is none.
	 */
	public BaseRuleContext getInner() {
		return (BaseRuleContext)getRuleContext(BaseRuleContext.class,0);
	}

	/**
	 * Adopts the parse state of ctx through copyStateFrom rather than taking a parent and invoking
	 * state.
	 */
	public GroupedAltContext(BaseExprContext ctx) { copyStateFrom(ctx); }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).enterGroupedAlt(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof ParseListener ) ((ParseListener)listener).exitGroupedAlt(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof ParseVisitor ) return ((ParseVisitor<? extends T>)visitor).visitGroupedAlt(this);
		else return visitor.visitChildren(this);
	}
}

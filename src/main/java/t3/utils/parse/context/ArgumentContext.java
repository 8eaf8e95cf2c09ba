/*
 * Parse-tree node for a grammar rule that holds a TypeContext child; enterRule, exitRule and
 * accept hand the node to AstListener or AstVisitor callbacks when the walker or visitor
 * implements them.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ArgumentContext extends ParserRuleContext {
	public TypeContext getType() {
		// Returns the first TypeContext among the direct children, or null when the rule matched
		// without one.
		return getRuleContext(TypeContext.class,0);
	}
	public ArgumentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 76; }
	@Override
	public void enterRule(ParseTreeListener listener) {
		if ( listener instanceof AstListener ) ((AstListener)listener).enter(this);
	}
	@Override
	public void exitRule(ParseTreeListener listener) {
		if ( listener instanceof AstListener ) ((AstListener)listener).exit(this);
	}
	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if ( visitor instanceof AstVisitor ) return ((AstVisitor<? extends T>)visitor).visit(this);
		else return visitor.visitChildren(this);
	}
}

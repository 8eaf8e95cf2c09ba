/*
 * Parse-tree node wrapping one TypeContext, shaped like ArgumentContext and CastContext but with
 * its own rule number and AstVisitor overload, so a visitor can tell the three apart.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ReturnTypeContext extends ParserRuleContext {
	public TypeContext getType() {
		return getRuleContext(TypeContext.class,0);
	}
	public ReturnTypeContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 90; }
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
		// The unchecked cast holds because an AstVisitor<? extends T> returns a subtype of T from
		// visit.
		if ( visitor instanceof AstVisitor ) return ((AstVisitor<? extends T>)visitor).visit(this);
		else return visitor.visitChildren(this);
	}
}

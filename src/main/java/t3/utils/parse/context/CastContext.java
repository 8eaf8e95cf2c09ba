/*
 * Parse-tree node whose only typed child is a TypeContext, returned by getType or null when
 * absent; it passes itself to AstListener enter and exit callbacks and to the CastContext overload
 * of AstVisitor.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class CastContext extends ParserRuleContext {
	public TypeContext getType() {
		return getRuleContext(TypeContext.class,0);
	}
	public CastContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	/**
	 * Fixed rule number the ANTLR runtime uses to identify this node, for instance to look up its
	 * rule name when printing the tree.
	 */
	@Override public int getRuleIndex() { return 82; }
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

/*
 * Parse-tree node whose optional children are a TableSelectionDialog, an ArgumentContext, an
 * OperandContext and four single tokens, each fetched by type from the node's direct children.
 * Listeners and visitors reach it through the same enterRule, exitRule and accept hooks as the
 * other rule nodes, with AstListener and AstVisitor getting typed callbacks.
 */
package t3.utils.parse.context;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class AssignmentContext extends ParserRuleContext {
	public TableSelectionDialog getPrimary() {
		return getRuleContext(TableSelectionDialog.class,0);
	}
	public ArgumentContext getArgument() {
		return getRuleContext(ArgumentContext.class,0);
	}
	/**
	 * getToken(type, 0) scans the direct children for the first terminal whose token type matches
	 * and returns null if none does, so when this alternative has no such token the getter yields
	 * null rather than failing.
	 */
	public TerminalNode getSeparatorToken() { return getToken(3, 0); }
	public TerminalNode getOpenToken() { return getToken(87, 0); }
	public TerminalNode getCloseToken() { return getToken(42, 0); }
	public OperandContext getOperand() {
		return getRuleContext(OperandContext.class,0);
	}
	public TerminalNode getEqualsToken() { return getToken(104, 0); }
	public AssignmentContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 54; }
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
		// The cast is unchecked but holds because an AstVisitor<? extends T> returns a subtype of
		// T; any other visitor gets visitChildren instead of a typed callback.
		if ( visitor instanceof AstVisitor ) return ((AstVisitor<? extends T>)visitor).visit(this);
		else return visitor.visitChildren(this);
	}
}

/*
 * Parse-tree node that gathers FieldContext and TableModel children as lists or by index, plus
 * single ModifiersContext, DuplicateStageListener and BookmarkSentinel children. Listeners and
 * visitors reach it through enterRule, exitRule and accept, which favour AstListener and
 * AstVisitor over generic ones.
 */
package t3.utils.parse.context;

import java.util.List;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class ClassBodyContext extends ParserRuleContext {
	public List getFields() {
		return getRuleContexts(FieldContext.class);
	}
	/**
	 * Counts FieldContext children only; with three fields, getField(0) to getField(2) return them
	 * in source order and getField(3) returns null.
	 */
	public FieldContext getField(int i) {
		return getRuleContext(FieldContext.class,i);
	}
	public ModifiersContext getModifiers() {
		return getRuleContext(ModifiersContext.class,0);
	}
	public List getMethods() {
		return getRuleContexts(TableModel.class);
	}
	public TableModel getMethod(int i) {
		return getRuleContext(TableModel.class,i);
	}
	/**
	 * Each singular getter takes the first child of its type and returns null when the rule
	 * matched none.
	 */
	public DuplicateStageListener getName() {
		return getRuleContext(DuplicateStageListener.class,0);
	}
	public BookmarkSentinel getBody() {
		return getRuleContext(BookmarkSentinel.class,0);
	}
	public ClassBodyContext(ParserRuleContext parent, int invokingState) {
		super(parent, invokingState);
	}
	@Override public int getRuleIndex() { return 24; }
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
		// A non-AstVisitor visitor falls back to its own visitChildren, so this node gets no
		// dedicated handling from it.
		if ( visitor instanceof AstVisitor ) return ((AstVisitor<? extends T>)visitor).visit(this);
		else return visitor.visitChildren(this);
	}
}

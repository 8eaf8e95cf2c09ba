/*
 * A parse-tree node with a TypeContext, a TreeNode and a BookmarkOwner as children and no token
 * accessors. It dispatches walks to the DeclContext callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

public class DeclContext extends ParserRuleContext {

  public TypeContext getValue() {
    // Each accessor returns the first child of its type or null, so an absent optional part reads
    // as null.
    return (TypeContext) this.getRuleContext(TypeContext.class, 0);
  }

  public TreeNode getTypeSpec() {
    return (TreeNode) this.getRuleContext(TreeNode.class, 0);
  }

  public BookmarkOwner getName() {
    return (BookmarkOwner) this.getRuleContext(BookmarkOwner.class, 0);
  }

  public DeclContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index, which ANTLR uses for rule-name lookups.
    return 64;
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // Fires only for ParseListener implementations; the walker still sends enterEveryRule to
    // others.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterDeclContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitDeclContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Non-ParseVisitor visitors simply descend into the children.
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitDeclContext(this);
    else return visitor.visitChildren(this);
  }
}

/*
 * A parse-tree node offering one accessor per token type, covering 71 through 98, 111 through 120
 * and 123 through 129, plus a BooleanLiteralContext operand. A caller learns which token the node
 * holds by testing the accessors for non-null. The node dispatches walks to the OperatorContext
 * callbacks of ParseListener and ParseVisitor.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;
import org.antlr.v4.runtime.tree.TerminalNode;

public class OperatorContext extends ParserRuleContext {

  public TerminalNode getToken71() {
    // Each getter returns the first child token of its type or null. Each call rescans the child
    // list from the start, so testing many getters in turn repeats the scan.
    return this.getToken(71, 0);
  }

  public TerminalNode getToken72() {
    return this.getToken(72, 0);
  }

  public TerminalNode getToken73() {
    return this.getToken(73, 0);
  }

  public TerminalNode getToken74() {
    return this.getToken(74, 0);
  }

  public TerminalNode getToken75() {
    return this.getToken(75, 0);
  }

  public TerminalNode getToken76() {
    return this.getToken(76, 0);
  }

  public TerminalNode getToken77() {
    return this.getToken(77, 0);
  }

  public TerminalNode getToken78() {
    return this.getToken(78, 0);
  }

  public TerminalNode getToken79() {
    return this.getToken(79, 0);
  }

  public TerminalNode getToken80() {
    return this.getToken(80, 0);
  }

  public TerminalNode getToken81() {
    return this.getToken(81, 0);
  }

  public TerminalNode getToken82() {
    return this.getToken(82, 0);
  }

  public TerminalNode getToken83() {
    return this.getToken(83, 0);
  }

  public TerminalNode getToken84() {
    return this.getToken(84, 0);
  }

  public TerminalNode getToken85() {
    return this.getToken(85, 0);
  }

  public TerminalNode getToken86() {
    return this.getToken(86, 0);
  }

  public TerminalNode getToken87() {
    return this.getToken(87, 0);
  }

  public TerminalNode getToken88() {
    return this.getToken(88, 0);
  }

  public TerminalNode getToken89() {
    return this.getToken(89, 0);
  }

  public TerminalNode getToken90() {
    // If two children share one type, only the first is reachable through these getters, because
    // each passes index 0.
    return this.getToken(90, 0);
  }

  public TerminalNode getToken91() {
    return this.getToken(91, 0);
  }

  public TerminalNode getToken92() {
    return this.getToken(92, 0);
  }

  public TerminalNode getToken93() {
    return this.getToken(93, 0);
  }

  public TerminalNode getToken94() {
    return this.getToken(94, 0);
  }

  public TerminalNode getToken95() {
    return this.getToken(95, 0);
  }

  public TerminalNode getToken96() {
    return this.getToken(96, 0);
  }

  public TerminalNode getToken111() {
    return this.getToken(111, 0);
  }

  public TerminalNode getToken112() {
    return this.getToken(112, 0);
  }

  public TerminalNode getToken113() {
    return this.getToken(113, 0);
  }

  public TerminalNode getToken114() {
    return this.getToken(114, 0);
  }

  public TerminalNode getToken115() {
    return this.getToken(115, 0);
  }

  public TerminalNode getToken116() {
    return this.getToken(116, 0);
  }

  public TerminalNode getToken117() {
    return this.getToken(117, 0);
  }

  public TerminalNode getToken120() {
    return this.getToken(120, 0);
  }

  public BooleanLiteralContext getOperand() {
    // The only rule-context accessor here; it returns null unless a BooleanLiteralContext child is
    // present.
    return (BooleanLiteralContext) this.getRuleContext(BooleanLiteralContext.class, 0);
  }

  public TerminalNode getToken123() {
    return this.getToken(123, 0);
  }

  public TerminalNode getToken124() {
    return this.getToken(124, 0);
  }

  public TerminalNode getToken125() {
    return this.getToken(125, 0);
  }

  public TerminalNode getToken126() {
    return this.getToken(126, 0);
  }

  public TerminalNode getToken127() {
    return this.getToken(127, 0);
  }

  public TerminalNode getToken128() {
    return this.getToken(128, 0);
  }

  public TerminalNode getToken129() {
    return this.getToken(129, 0);
  }

  public TerminalNode getToken118() {
    // The getters for types 118, 119, 98 and 97 come after the higher numbers, so the declaration
    // order does not follow the type numbers. Lookups do not depend on this order.
    return this.getToken(118, 0);
  }

  public TerminalNode getToken119() {
    return this.getToken(119, 0);
  }

  public TerminalNode getToken98() {
    return this.getToken(98, 0);
  }

  public TerminalNode getToken97() {
    return this.getToken(97, 0);
  }

  public OperatorContext(ParserRuleContext parent, int invokingState) {
    super(parent, invokingState);
  }

  @Override
  public int getRuleIndex() {
    // Fixed rule index reported for this node type.
    return 80;
  }

  @Override
  public void enterRule(ParseTreeListener listener) {
    // Only ParseListener implementations receive the operator-specific callback; others get just
    // the walker's generic ones.
    if (listener instanceof ParseListener) ((ParseListener) listener).enterOperatorContext(this);
  }

  @Override
  public void exitRule(ParseTreeListener listener) {
    if (listener instanceof ParseListener) ((ParseListener) listener).exitOperatorContext(this);
  }

  @Override
  public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
    // Any other visitor visits the children instead, which for this node means its token and
    // operand children.
    if (visitor instanceof ParseVisitor)
      return ((ParseVisitor<? extends T>) visitor).visitOperatorContext(this);
    else return visitor.visitChildren(this);
  }
}

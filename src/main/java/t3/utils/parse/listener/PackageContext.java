/*
 * Expression alternative of rule 63, built by copying a BaseExprContext's state. Its overrides
 * send walker and visitor calls to the PackageContext callbacks.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.tree.ParseTreeListener;
import org.antlr.v4.runtime.tree.ParseTreeVisitor;

/** Alternative VoidExpression of rule 63 (singleExpression) of the shell grammar. */
public class PackageContext extends BaseExprContext {

	public PackageContext(BaseExprContext ctx) {
		copyStateFrom(ctx);
	}

	@Override
	public void enterRule(ParseTreeListener listener) {
		// Only ParseListener implementations are notified; other listeners are silently passed
		// over.
		if (listener instanceof ParseListener) ((ParseListener) listener).enterPackageContext(this);
	}

	@Override
	public void exitRule(ParseTreeListener listener) {
		if (listener instanceof ParseListener) ((ParseListener) listener).exitPackageContext(this);
	}

	@Override
	public <T> T accept(ParseTreeVisitor<? extends T> visitor) {
		if (visitor instanceof ParseVisitor) return ((ParseVisitor<? extends T>) visitor).visitPackageContext(this);
		// A non-ParseVisitor visitor visits the children instead.
		return visitor.visitChildren(this);
	}
}

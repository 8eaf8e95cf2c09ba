/*
 * Base parse-tree node with a fixed rule number that lets a new node take over another node's
 * parse state through copyStateFrom.
 */
package t3.utils.parse.listener;

import org.antlr.v4.runtime.ParserRuleContext;

public class CopyableRuleContext extends ParserRuleContext{
    @Override
    public int getRuleIndex() {
        return 21;
    }

    public CopyableRuleContext(ParserRuleContext parent, int invokingState){
        super(parent,invokingState);
    }

    public CopyableRuleContext(){}

    public void copyStateFrom(CopyableRuleContext ctx){
        super.copyFrom(ctx);
    }

}

package t3.utils.explain.ui;

/**
 * Fills a {@link StageSequence} from an explain plan.
 */
public abstract class StageVisitor extends PlanHolder {

    /**
     * Adds stages to the given sequence; it is expected to be empty when called.
     */
    public abstract void visit(StageSequence stages);
}

package t3.utils.explain.ui;

/**
 * Task resolving cells into where and when to draw them
 *
 */
public abstract class Canvas extends PlanHolder {

    /**
     * Called before visiting first cell
     */
    public abstract void visitBegin();

    /**
     * Called after visiting last cell
     */
    public abstract void visitEnd();

    /**
     * Factory method to construct Viewport suitable for drawing by this canvas
     *
     * @param state Cell to create the viewport for
     * @return Viewport state
     */
    public abstract Viewport createState(Cell state);

    /**
     * Draws the hierarchy of the visited cell on this canvas.
     *
     * @param cell Visited cell
     */
    public void visit(Cell cell) {
        // Delegates to the cell, which draws its subtree using viewports from createState.
        cell.draw(this);
    }
}

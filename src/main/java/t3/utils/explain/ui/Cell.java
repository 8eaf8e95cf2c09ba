package t3.utils.explain.ui;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Primary element of the plan tree. Cells are layout logically in hierarchy and can appear partially visible on view
 * port. Cell can have maximum 1 parent and multiple nested children.
 *
 */
public abstract class Cell extends PlanHolder implements PlanProvider {

    /** Parent cell. Cannot be modified directly */
    private Cell parent;

    /** List of nested cells. Front cells are rendered on top of back ones. */
    private List children = new ArrayList<>();

    /** Optional horizontal position in relation to parent cell. */
    private int x = 0;
    /** Optional vertical position in relation to parent cell. */
    private int y = 0;
    /** Optional width of the content. */
    private int width = 0;
    /** Optional height of the content. */
    private int height = 0;

    /**
     * Null until setLocation is called; getBounds dereferences it.
     */
    private Point location = null;

    private Section planOverride = null;

    /**
     * Creates cell
     *
     * @param parent Parent node. All changes in parents position or size affect position of this node
     */
    protected Cell(Cell parent) {
        // The parent is fixed here. This constructor does not add the cell to the parent's
        // children list.
        this.parent = parent;
    }

    /** Parent whose position or size affect position of this cell */
    public Cell getParent() {
        return parent;
    }

    /**
     * Moves cell to front (so it appears visually on top) among it's parents siblings.
     *
     * @param cell Cell which is expected to be child of this cell
     */
    public void moveToFront(Cell cell) {
        // Removing and re-adding puts the cell last, so it is drawn last and hit-tested first. A
        // cell not yet in the list is simply appended.
        children.remove(cell);
        children.add(cell);
    }

    /**
     * Nested cells which position and size is affected by position or size of this cell. List is in drawing
     * order - so first element appear at the back, last element at the front.
     */
    public List getChildren() {
        return children;
    }

    /**
     * Local position on X axe in relation to parent.
     */
    public int getX() {
        return x;
    }

    /**
     * Set local position on X axe.
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Local position of Y axe in relation to parent.
     */
    public int getY() {
        return y;
    }

    /**
     * Set local position on Y axe.
     */
    public void setY(int y) {
        this.y = y;
    }

    public int getOriginX() {
        return x;
    }

    public void setOriginX(int x) {
        this.x = x;
    }

    public int getOriginY() {
        return y;
    }

    public void setOriginY(int y) {
        this.y = y;
    }

    /**
     * Width of cell. Value may be usable for children.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Set width of cell. Value may be usable for children.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Height of cell. Value may be usable for children.
     */
    public int getHeight() {
        return height;
    }

    /**
     * Set height of cell. Value may be usable for children.
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Local coordinate of the rightmost point of this cell in parent coordination system.
     */
    public int getRight() {
        // Right edge in parent coordinates, e.g. x 10 and width 30 give 40.
        return x + width;
    }

    /**
     * Local coordinate of the bottom most point of this cell in parent coordination system.
     */
    public int getBottom() {
        return y + height;
    }

    public int getEndX() {
        return getRight();
    }

    public int getEndY() {
        return getBottom();
    }

    /**
     * Draw entire hierarchy
     *
     * @param canvas Use this canvas to draw
     */
    public final void draw(Canvas canvas) {
        drawTree(canvas.createState(this));
    }

    /**
     * Draw entire hierarchy
     *
     * @param viewport Viewport of this cell
     */
    private final void drawTree(Viewport viewport) {
        paint(viewport);
        // The cell is drawn before its children, so children paint over it. Each child's viewport
        // is derived from this cell's viewport.
        for (Cell child : (List<Cell>) children)
            child.drawTree(viewport.forPlan(child));
    }

    /**
     * Draw single cell
     *
     * @param viewport Plan viewport for current cell
     */
    protected abstract void paint(Viewport viewport);

    /**
     * Search for graphical element on specified coordinates. If no entry were found the null is returned.
     *
     * @param canvas Use canvas associated with the tree
     * @param x X-coordinate (in canvas)
     * @param y Y-coordinate (in canvas)
     * @return First cell on the cell hit by coordinates (x, y)
     */
    public final Cell findCellAt(Canvas canvas, int x, int y) {
        return findCellInViewport(canvas.createState(this), x, y);
    }

    /**
     * Search for cell matching coordinates
     *
     * @param viewport View port of searched cell
     * @param x X-coordinate (in current view-port)
     * @param y Y-coordinate (in current view-port)
     * @return cell under specified coordinates
     */
    private final Cell findCellInViewport(Viewport viewport,
            int x,
            int y) {
        // Reverse drawing order, so the frontmost child wins. Children are tested before this
        // cell, so nested cells take precedence over their container.
        for (Cell child : (List<Cell>) Lists.reverse(children)) {
            final Cell found =
                    child.findCellInViewport(viewport.forPlan(child), x, y);
            if (found != null)
                return found;
        }

        try {
            // A ViewportException from coordinate conversion is treated as a miss.
            return hasCell(viewport, viewport.toRelativeX(x), viewport.toRelativeY(y)) ? this : null;
        } catch(ViewportException e) {
            return null;
        }
    }

    /** Expands width and height in accord to rightmost or bottom most point of any children */
    public void fitToChildren() {
        // Only grows: the result is the larger of the current size and each child's right or
        // bottom edge. Example: width 20 and a child at x 10 with width 30 give width 40.
        int width = getWidth();
        int height = getHeight();
        for (Cell child : (List<Cell>) getChildren()) {
            width = Math.max(width, child.getRight());
            height = Math.max(height, child.getBottom());
        }
        setWidth(width);
        setHeight(height);
    }

    /** Checks if coordinates (x, y) in focus of this cell */
    protected boolean hasCell(Viewport viewport, int x, int y) {
        // The default accepts every point. Without an override, the search returns this cell when
        // no child matched.
        return true;
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public Rectangle getBounds() {
        return new Rectangle(location.x, location.y, width, height);
    }

    @Override
    public Section getSection() {
        // The override wins, then the nearest ancestor's section. A root without an override
        // yields null.
        if (planOverride != null) {
            return planOverride;
        }
        if (parent != null) {
            return parent.getSection();
        }
        return null;
    }

    public void setPlanOverride(Section es) {
        planOverride = es;
    }

    public Cell self() {
        return this;
    }

    /** Appends a child cell; it is drawn after (on top of) the existing children. */
    public void addCell(Cell element) {
        children.add(element);
    }

    /** The cell new elements are created in. */
    public Cell currentCell() {
        return this;
    }
}

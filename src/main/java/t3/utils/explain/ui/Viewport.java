package t3.utils.explain.ui;

/**
 * Represents an x, y coordinate system.
 */
public abstract class Viewport {
    private final Canvas owner;
    private final int originX;
    private final int originY;
    private final int width;
    private final int height;
    
    protected Viewport(Canvas owner, int originX, int originY, int width, int height) {
        this.owner = owner;
        this.originX = originX;
        this.originY = originY;
        this.width = width;
        this.height = height;
    }

    protected Canvas getOwner() {
        return owner;
    }
    
    protected int getOriginX() {
        return originX;
    }
    
    protected int getOriginY() {
        return originY;
    }
    
    public int getWidth() {
        return width;
    }
    
    public int getHeight() {
        return height;
    }
    
    /**
     * Calculate a successor viewport from this viewport for the specified element.
     * 
     * @param element the element for which to create a successor viewport.
     * @return the new viewport.
     */
    public abstract Viewport forPlan(Cell element);
    
    /**
     * Convert an x coordinate local to this viewport into the coordinate system
     * of the output device.
     * 
     * @param x the x coordinate, with 0 being the start of this viewport.
     * @return the absolute value of x.
     */
    protected int toAbsoluteX(int x) {
        // Bounds are half-open: 0 is inside and width is outside, so a width of 10 accepts 0 to 9.
        if (x < 0 || x >= width) {
            throw new ViewportException("x coordinate outside the viewport");
        }
        // For example, origin 5 and local 3 give absolute 8.
        return originX + x;
    }
    
    /**
     * Convert a y coordinate local to this viewport into the coordinate system
     * of the output device.
     * 
     * @param y the y coordinate, with 0 being the start of this viewport.
     * @return the absolute value of y.
     */
    protected int toAbsoluteY(int y) {
        if (y < 0 || y >= height) {
            throw new ViewportException("y coordinate outside the viewport");
        }
        return originY + y;
    }
    
    
    /**
     * Convert an absolute x coordinate into a coordinate inside this viewport.
     * 
     * @param x the absolute x coordinate.
     * @return the x coordinate, with zero being the origin of the viewport.
     * @throws ViewportException if the absolute coordinate is outside the viewport's region
     */
    protected int toRelativeX(int x) {
        // This is the inverse of toAbsoluteX, with the same half-open bounds shifted by the
        // origin; origin 5 and width 10 accept 5 to 14.
        if (x < originX || x >= originX+width) {
            throw new ViewportException("x coordinate outside the viewport");
        }
        return x - originX;
    }
    
    
    /**
     * Convert an absolute y coordinate into a coordinate inside this viewport.
     * 
     * @param y the absolute y coordinate.
     * @return the y coordinate, with zero being the origin of the viewport.
     * @throws ViewportException if the absolute coordinate is outside the viewport's region
     */
    protected int toRelativeY(int y) {
        // originY+height can overflow int for extreme values, which would make the check reject
        // every coordinate.
        if (y < originY || y >= originY+height) {
            throw new ViewportException("y coordinate outside the viewport");
        }
        return y - originY;
    }
}

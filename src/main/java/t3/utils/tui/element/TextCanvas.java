package t3.utils.tui.element;

import t3.utils.explain.ui.Canvas;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;

/**
 * Renders text in a sub-region of an AppWindow
 */
public class TextCanvas extends Viewport
{

    public TextCanvas(AppWindow appWindow, int x, int y, int width, int height)
    {
        super(appWindow, x, y, width, height);
    }

    protected AppWindow canvas()
    {
        // The owner passed to the constructor is always an AppWindow, so this cast holds for every
        // instance built here.
        return (AppWindow) super.getOwner();
    }

    /**
     * Draw a single character on the sub-region's canvas
     */
    public boolean putChar(int xOffset, int yOffset, Character c)
    {
        // Offsets are relative to this region's origin and are converted to absolute window
        // coordinates before drawing; the result of the window's putChar is passed back unchanged.
        return canvas().putChar( toAbsoluteX(xOffset), toAbsoluteY(yOffset), c );
    }

    /**
     * Draw string one character at a time, each at successive X-offsets from a base Y-offset
     */
    public void putString(int xOffset, int yOffset, String s)
    {
        // Characters are drawn from last to first; each still lands at xOffset + i, so "ab" at
        // xOffset 3 puts 'a' at 3 and 'b' at 4.
        for ( int i = s.length() - 1; i >= 0; --i )
        {
            int xoff = xOffset + i;
            int yoff = yOffset;
            putChar( xoff, yoff, s.charAt( i ) );
        }
    }

    /**
     * The new region's origin is this region's origin plus the cell's origin, so nested regions
     * accumulate offsets; width and height come from the cell alone.
     */
    public TextCanvas subRegion(Cell region)
    {
            return new TextCanvas(canvas(),
                                  getOriginX() + region.getOriginX(),
                                  getOriginY() + region.getOriginY(),
                                  region.getWidth(),
                                  region.getHeight());
    }

    @Override
    public Viewport forPlan(Cell plan)
    {
        return subRegion(plan);
    }

    @Override
    protected Canvas getOwner()
    {
        return canvas();
    }

}

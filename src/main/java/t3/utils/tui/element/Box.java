package t3.utils.tui.element;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

import t3.utils.explain.ui.Cell;

public interface Box extends ElementBuilder
{

    int getWidth();
    void setWidth(int w);

    int getHeight();
    void setHeight(int h);

    List getChildren();

    void fitToChildren();

    /**
     * Lay elements out vertically, leaving room for the border around the box.
     * @param minWidth minimum width of the box
     */
    default void layout(int minWidth)
    {
        fitToChildren();
        // Children are shifted down one row to clear the top border; with height 3, the box
        // becomes 5 rows tall.
        setHeight( getHeight() + 2 ); // account for top and bottom border
        for ( Cell region: (List<Cell>) getChildren() )
        {
            region.setOriginY(region.getOriginY() + 1);
        }
        // Four extra columns allow for the two border characters plus one space of padding on each
        // side; width 10 with minWidth 12 gives 14.
        setWidth( Math.max(minWidth, getWidth()+4) );
        // Centering must follow the width change, because it reads the final width.
        centerChildren();
    }

    /**
     * Center each child of the box horizontally about the box's center
     */
    default void centerChildren()
    {
        for ( Cell region: (List<Cell>) getChildren() )
        {
            // Integer division rounds the left margin down, so an odd leftover column goes to the
            // right; a box of width 14 with a child of width 9 gives origin 2.
            region.setOriginX((getWidth() - region.getWidth() ) / 2);
        }
    }

    /**
     * Draw a single-character border around the box's sides and blank its interior
     */
    default void draw(TextCanvas ctx)
    {
        // Every row is getWidth() columns wide: two corner or side characters plus getWidth() - 2
        // fill characters.
        ctx.putString( 0, 0,                     "\u250C" + StringUtils.repeat( '\u2500', getWidth() - 2 ) + "\u2510" );
        for ( int y = 0; y < getHeight() - 2; ++y )
            ctx.putString (0, y + 1,             "\u2502" + StringUtils.repeat( ' ',      getWidth() - 2 ) + "\u2502" );
        ctx.putString( 0, getHeight() - 1,       "\u2514" + StringUtils.repeat( '\u2500', getWidth() - 2 ) + "\u2518" );
    }

}

package t3.utils.tui.element;

import java.util.Map;
import java.util.TreeMap;

import t3.utils.explain.ui.Canvas;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.Viewport;

/**
 * Character grid the text plan is drawn on; when drawing ends the grid is written as text into the
 * presenter's widget.
 */
public class AppWindow extends Canvas
{
    /** Rows by y, each row's characters by x. */
    private final Map<Integer, Map<Integer, Character>> rows = new TreeMap<>();

    @Override
    public void visitBegin()
    {
        rows.clear();
    }

    @Override
    public void visitEnd()
    {
        if ( getPresenter() != null && getPresenter().getWidget() instanceof TooltipTextView )
            ((TooltipTextView) getPresenter().getWidget()).setText( getText() );
    }

    @Override
    public Viewport createState(Cell cell)
    {
        return new TextCanvas( this, cell.getOriginX(), cell.getOriginY(), cell.getWidth(), cell.getHeight() );
    }

    /**
     * Puts a character at absolute coordinates.
     *
     * @return true when a character was already there
     */
    public boolean putChar(int x, int y, Character c)
    {
        return rows.computeIfAbsent( y, k -> new TreeMap<>() ).put( x, c ) != null;
    }

    /**
     * The grid as lines of text; gaps are filled with spaces.
     */
    public String getText()
    {
        StringBuilder sb = new StringBuilder();
        if ( rows.isEmpty() )
            return "";
        int last = ((TreeMap<Integer, Map<Integer, Character>>) rows).lastKey();
        for ( int y = 0; y <= last; ++y )
        {
            Map<Integer, Character> row = rows.get( y );
            if ( row != null )
            {
                int col = 0;
                for ( Map.Entry<Integer, Character> e : row.entrySet() )
                {
                    if ( e.getKey() < 0 )
                        continue;
                    while ( col < e.getKey() )
                    {
                        sb.append( ' ' );
                        ++col;
                    }
                    sb.append( e.getValue() );
                    ++col;
                }
            }
            if ( y < last )
                sb.append( '\n' );
        }
        return sb.toString();
    }
}

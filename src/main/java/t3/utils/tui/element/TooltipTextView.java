/*
 * Shows a plan's text in an editor panel and, when the mouse hovers, opens a popup with the title
 * and text of the plan element under the pointer. HoverListener calls showHoverInfo, which closes
 * any previous popup, maps the pointer to a column and line through cellAt and looks up the
 * element there. dispose closes the current popup.
 */
package t3.utils.tui.element;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import t3.utils.editor.text.EditorTextPanel;
import t3.utils.explain.ui.Cell;
import t3.utils.explain.ui.TitledSection;
import t3.utils.explain.ui.PlanWidget;
import t3.utils.explain.ui.Section;
import t3.utils.gui.PopupWindow;
import t3.utils.swt.GridDataBuilder;

/**
 * Text view of a plan that shows the details of the element under the mouse in a popup
 */
public class TooltipTextView extends PlanWidget
{

    public TooltipTextView(Composite parent)
    {
        super( parent );

        // With a null parent the widget builds no text panel, and textView stays null.
        if (parent == null)
            return;

        textView = new EditorTextPanel(parent, SWT.BORDER);

        textView.setLayoutData( GridDataBuilder.create()
                                               .align( SWT.FILL, SWT.FILL )
                                               .span( 1, 1 )
                                               .grab( true, true )
                                               .build() );

        textView.getSourceViewer().getControl().addMouseTrackListener(new HoverListener(this));
    }

    public void setText(String text)
    {
        textView.setText( text );
    }

    final void showHoverInfo(int x, int y)
    {
        // At most one popup is open at a time: the previous one closes before the lookup, even
        // when nothing is found.
        if ( popup != null )
            popup.close( );
        Cell region = cellAt( x, y );
        if (region == null) return;
        Section section = region.getSection();
        // Only elements carrying a TitledSection have a title and text to show.
        if (!(section instanceof TitledSection)) return;
        // The popup opens 5 pixels right of and 10 below the pointer in display coordinates, and
        // this::dispose is passed as a callback, which clears the popup field.
        popup = new PopupWindow( textView.toDisplay( x + 5, y + 10 ),
                                 textView.getShell(),
                                 textView,
                                 null,
                                 this::dispose,
                                 false,
                                 false,
                                 ((TitledSection)section).getTitle() );
        popup.setText( ((TitledSection)section).getText());
        popup.setVisible( true );
    }

    private Cell cellAt(int x, int y)
    {
        StyledText textWidget = textView.getSourceViewer().getTextWidget( );
        // x is moved 5 pixels left, clamped at 0, before the hit test.
        Point p = new Point( Math.max( 0, x - 5 ), y );
        int offset;
        int line;
        // getOffsetAtLocation throws IllegalArgumentException when the point is not over a
        // character, and that case yields no cell.
        try
        {
            offset = textWidget.getOffsetAtLocation( p );
            line = textWidget.getLineAtOffset( offset );
            // turn the widget offset into a column within its line
            for (int i = 0; i < line; ++i)
                offset -= (textWidget.getLine( i ).length() + 1);
        } catch (IllegalArgumentException e)
        {
            return null;
        }
        // The column and line are matched against the presenter's stages within its plan view.
        return getPresenter().getStages().findStageAt(getPresenter().getPlanView(), offset, line);
    }

    @Override
    public void dispose()
    {
        if ( popup != null )
            popup.dispose( );
        popup = null;
    }

    private EditorTextPanel textView = null;
    private PopupWindow popup;

}

package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class BookmarkComboListener extends SelectionAdapter {
    final AggregationPane owner;

    BookmarkComboListener( AggregationPane queryDetailsPanel ) {
        owner = queryDetailsPanel;
    }

    /**
     * The combo's text is compared with the display-mode names; choosing CUSTOM or EMPTY leaves
     * the stage unchanged.
     */
    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        // Get name from the event
        Combo control = (Combo) selectionEvent.getSource();
        String name = control.getText();

        // Do nothing if custom or empty has been chosen
        if (name.equals(DisplayMode.CUSTOM.toString()) ||
                name.equals(DisplayMode.EMPTY.toString())) {
            return;
        }

        // Otherwise do the usual
        owner.pipelineEditor.setModified(true);

        owner.applyBookmark( name );

        owner.pipelineEditor.updateStage(owner.stage.getIndex(), false);
    }
}

/*
 * Drives a guided tour of the Collection Viewer through six show methods for steps 0 through 5, as
 * one shared instance over the main shell. Each show method acts only when the card's current step
 * equals its own index and the tour is not closed. It then sets the card text, computes a target
 * rectangle in display coordinates, cuts that rectangle out of the overlay with updateRegion and
 * places the card with showAt. The welcome and final steps center the card and cut a 1×1 hole
 * instead, and only the welcome step opens the windows.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

public class CollectionTour extends TourOverlay {

    /**
     * Set once by initialize and never reset; getInstance returns null until initialize has run.
     */
    private static CollectionTour instance;

    /**
     * Later calls keep the first instance, so a different shell passed afterwards is ignored.
     */
    public static void initialize(Shell shell) {
        if (instance == null) {
            instance = new CollectionTour(shell);
        }
    }

    public static CollectionTour getInstance() {
        return instance;
    }

    private CollectionTour(Shell shell) {
        // Five becomes stepIndex, the index showFinalStep waits for. The two strings become the
        // card's initial title and description, and the URL goes to its learn-more action.
        super(shell, 5, IconName.GlobalToolBarCollection,
                "Start querying",
                "Welcome to the Collection Viewer",
                ExternalLinks.COLLECTION_VIEWER.getUrl());
    }

    public void showWelcome() {
        // This guard runs on the caller's thread before anything is queued, so a call at any other
        // step, or after close, does nothing.
        if (getStep() != 0 || closed) {
            return;
        }
        SwtUtils.runAsync(() -> {
            // open is guarded by its opened flag, so a repeated welcome does not open the windows
            // again.
            open();
            tourPanel.setTitle("Welcome to the Collection Viewer");
            tourPanel.setDescription("Learn how to explore collections and" +
                    " manage your data in four short steps.");
            Rectangle parentBounds = shell.getBounds();
            // The card is centered on the parent: parent x 100, width 1000 and card width 400 give
            // x = 100 + 500 − 200 = 400; y is computed the same way from the heights.
            Rectangle tourBounds = new Rectangle(parentBounds.x + (parentBounds.width / 2) - (tourPanel.width / 2),
                    parentBounds.y + (parentBounds.height / 2) - (tourPanel.height / 2),
                    tourPanel.width, tourPanel.height);
            // A 1×1 hole at the parent's center keeps nearly the whole window covered, and NONE
            // hides the backdrop because there is no control to point at.
            updateRegion(new Rectangle(parentBounds.x + (parentBounds.width / 2),
                    parentBounds.y + (parentBounds.height / 2), 1, 1));
            showAt(tourBounds, TooltipPosition.NONE);
        });
    }

    public void showFilterStep(Composite filterBanner) {
        // Opens no windows; it relies on showWelcome having opened them at step 0.
        if (getStep() != 1 || closed) {
            return;
        }
        // The text is set at once on the caller's thread, while the placement below waits for
        // runForControl.
        tourPanel.setTitle("Filter your data");
        tourPanel.setDescription("Browse the entire collection, or write your own query " +
                "to filter the data you need. Custom JavaScript and parameters are supported for " +
                "advanced use.");
        SwtUtils.runForControl(filterBanner, (Runnable) () -> {
            Point loc = filterBanner.toDisplay(0, 0);
            Rectangle bounds = filterBanner.getBounds();
            // The control grows by one pixel on each side: at display (200, 300) with size 500×40
            // the target is (199, 299, 502, 42).
            Rectangle targetBounds = new Rectangle(loc.x - 1, loc.y - 1,
                    bounds.width + 2, bounds.height + 2);
            updateRegion(targetBounds);
            showAt(targetBounds, TooltipPosition.BOTTOM);
        });
    }

    public void showBuilderStep(Composite queryBuilder) {
        if (getStep() != 2 || closed) {
            return;
        }
        tourPanel.setTitle("Create and run complex queries in minutes");
        tourPanel.setDescription("Visual Query Builder helps you to " +
                "create complex queries in minutes.");
        SwtUtils.runForControl(queryBuilder, (Runnable) () -> {
            Point loc = queryBuilder.toDisplay(0, 0);
            Rectangle bounds = queryBuilder.getBounds();
            // Only the left and top edges move out and the width stays, so a builder at x 200 with
            // width 300 gives a target spanning 199 to 499, while the height grows by 2.
            Rectangle targetBounds = new Rectangle(loc.x - 1, loc.y - 1,
                    bounds.width, bounds.height + 2);
            updateRegion(targetBounds);
            showAt(targetBounds, TooltipPosition.BOTTOM_RIGHT);
        });
    }

    public void showToolbarStep(ToolBar toolBar) {
        if (getStep() != 3 || closed) {
            return;
        }
        tourPanel.setTitle("Run, save, and manage your queries");
        tourPanel.setDescription("Run your queries, save, and load your most used queries, " +
                "and copy and paste them for use in other tools.");
        SwtUtils.runForControl(toolBar, (Runnable) () -> {
            Point loc = toolBar.toDisplay(0, 0);
            // The width is the sum of the item widths, not the toolbar's, so three 24-pixel items
            // give a target 74 pixels wide while the height follows the whole toolbar.
            int toolbarHeight = toolBar.getBounds().height;
            int buttonsWidth = 0;
            for (ToolItem item : toolBar.getItems()) {
                buttonsWidth += item.getBounds().width;
            }
            Rectangle targetBounds = new Rectangle(loc.x - 1, loc.y - 1,
                    buttonsWidth + 2, toolbarHeight + 2);
            updateRegion(targetBounds);
            showAt(targetBounds, TooltipPosition.BOTTOM);
        });
    }

    public void showResultsStep(Composite resultsPanel) {
        if (getStep() != 4 || closed) {
            return;
        }
        tourPanel.setTitle("Explore the results");
        tourPanel.setDescription("Explore your data and customize the way you browse it. " +
                "Add data, remove data, or edit data. Access data using ready-made code for the " +
                "most popular scripting languages.");
        SwtUtils.runForControl(resultsPanel, (Runnable) () -> {
            Point loc = resultsPanel.toDisplay(0, 0);
            Rectangle bounds = resultsPanel.getBounds();
            Rectangle targetBounds = new Rectangle(loc.x - 1, loc.y - 1,
                    bounds.width + 2, bounds.height + 2);
            updateRegion(targetBounds);
            showAt(targetBounds, TooltipPosition.TOP);
        });
    }

    public void showFinalStep() {
        // The final step is identified by stepIndex, 5 here, rather than by a literal.
        if (getStep() != stepIndex || closed) {
            return;
        }
        SwtUtils.runAsync(() -> {
            tourPanel.setTitle("All set!");
            tourPanel.setDescription("You are ready to start querying. " +
                    "Learn more about how to use this tool " +
                    "in our Knowledge Base.");
            // Uses the same centering and 1×1 hole as the welcome step, but unlike it this does
            // not call open.
            Rectangle parentBounds = shell.getBounds();
            Rectangle tourBounds = new Rectangle(
                    parentBounds.x + (parentBounds.width / 2) - (tourPanel.width / 2),
                    parentBounds.y + (parentBounds.height / 2) - (tourPanel.height / 2),
                    tourPanel.width, tourPanel.height);
            updateRegion(new Rectangle(parentBounds.x + (parentBounds.width / 2),
                    parentBounds.y + (parentBounds.height / 2), 1, 1));
            showAt(tourBounds, TooltipPosition.NONE);
        });
    }

    @Override
    public WorkspaceMode getKind() {
        return WorkspaceMode.COLLECTION;
    }
}

/*
 * Singleton guided tour of the scripting workspace, built on TourOverlay. Each show or highlight
 * method acts only when the tour's current step matches its own and the tour is still open. It
 * then defers the UI work through SwtUtils.asyncExec, sets the panel title and description, cuts
 * the highlight region with updateRegion and places the bubble with showAt. The welcome and finish
 * steps centre the bubble on the shell with a 1×1 highlight. The other steps frame a control 1px
 * outside its screen bounds. createInstance must run before getInstance returns anything but null.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

public class LayoutManager extends TourOverlay{
	
	/**
	 * Null until createInstance runs and never reset here, so a later createInstance with another
	 * shell keeps the first instance.
	 */
	private static LayoutManager INSTANCE;
	
	public static void createInstance(Shell mainShell) {
		if(INSTANCE == null) {
			INSTANCE = new LayoutManager(mainShell);
		}
	}
	
	public static LayoutManager getInstance() {
		return INSTANCE;
	}
	
	private LayoutManager(final Shell mainShell) {
		// Initialize with welcome
		super(mainShell,
			6, 
			IconName.GlobalToolBarIntelliShell,
			"Start scripting", 
			"Welcome to IntelliShell",
			ExternalLinks.INTELLISHELL_GUIDE.toAction()
		);
	}
	
	public void showWelcomeStep() {
		// Acts only on step 0 of an open tour; repeated calls on other steps do nothing.
		if(getStep() != 0 || closed) return;
		SwtUtils.asyncExec(() -> {
			// Only the welcome step opens the overlay; the later steps assume it is already
			// showing.
			open();
			tourPanel.setTitle("Welcome to IntelliShell");
			tourPanel.setDescription(
				"Learn how to master the most powerful custom MongoDB shell in five short steps."
			);

			Rectangle bounds = shell.getBounds();
			// Centres the bubble on the shell. For a shell at x=100 that is 1000 wide and a panel
			// 354 wide, x = 100 + 500 − 177 = 423.
			Rectangle bubbleBounds = new Rectangle(
				bounds.x + (bounds.width / 2) - (tourPanel.width / 2),
				bounds.y + (bounds.height / 2) - (tourPanel.height / 2),
				tourPanel.width,
				tourPanel.height
			);
			// A 1×1 highlight at the shell centre, inside the bubble's area, so no control is
			// spotlighted on this screen.
			Rectangle highlightBounds = new Rectangle(
				bounds.x + (bounds.width / 2),
				bounds.y + (bounds.height / 2),
				1,
				1
			);
			updateRegion(highlightBounds);
			showAt(
				bubbleBounds, 
				TooltipPosition.NONE
			);	
		});
	}
	
	public void showWriteScriptsStep(final Composite editor) {
		if (getStep() != 1 || closed) return;
		SwtUtils.asyncExec(() -> {
			tourPanel.setTitle("Write powerful scripts");
			tourPanel.setDescription("Create powerful scripts to browse and edit the data stored in your MongoDB database. " + 
					"Formatting options, powerful autocompletion, and a syntax guide to get you started are available at a glance.");
			// toDisplay(0, 0) gives the editor's top-left corner in screen coordinates, and the
			// frame grows 1px on each side. A 400×300 editor at (50,80) gives (49,79,402,302).
			org.eclipse.swt.graphics.Point topLeft = editor.toDisplay(0, 0);
			Rectangle editorBounds = editor.getBounds();
			Rectangle bounds = new Rectangle(
		    topLeft.x - 1, topLeft.y - 1,
					editorBounds.width + 2, editorBounds.height + 2
		    );

			updateRegion(bounds);
			showAt(bounds, TooltipPosition.BOTTOM);
		});
	}
	
	public void showVisualBuilderStep(final ToolBar toolbar, final ToolItem button) {
		if (getStep() != 2 || closed) return;
		SwtUtils.asyncExec(() -> {	
			tourPanel.setTitle("Create powerful scripts in a visual way");
			tourPanel.setDescription("Visual Query Builder helps you to create complex scripts in minutes.");
			org.eclipse.swt.graphics.Point topLeft = toolbar.toDisplay(0, 0);
			Rectangle buttonBounds = button.getBounds();
			// The item's x offset is added to the toolbar's screen origin. The frame starts 1px
			// up, its width is 2px less than the item and its height 2px more.
			Rectangle bounds = new Rectangle(
				topLeft.x + buttonBounds.x - 1, topLeft.y - 1,
				buttonBounds.width - 2, buttonBounds.height + 2
			);
			
			updateRegion(bounds);
			showAt(bounds, TooltipPosition.BOTTOM_RIGHT);
		});
	}

	public void showAutoGenerateStep(final ToolBar toolbar, final ToolItem button) {
		if (getStep() != 3 || closed) return;
		SwtUtils.asyncExec(() -> {	
			tourPanel.setTitle("Automatically generate scripts using natural language");
			tourPanel.setDescription("Leverage the power of OpenAI\u2019s GPT technology to automatically generate the code you need using natural language.");
			org.eclipse.swt.graphics.Point topLeft = toolbar.toDisplay(0, 0);
			Rectangle buttonBounds = button.getBounds();
			// Unlike step 2, the item's x offset is not added, so the frame starts at the
			// toolbar's left edge and takes the item's width.
			Rectangle bounds = new Rectangle(
				topLeft.x - 1, topLeft.y - 1,
				buttonBounds.width, buttonBounds.height + 2
			);
			
			updateRegion(bounds);
			showAt(bounds, TooltipPosition.BOTTOM_RIGHT);
		});
	}
	
	public void showRunStep(final ToolBar toolbar) {
		if (getStep() != 4 || closed) return;
		SwtUtils.asyncExec(() -> {
			tourPanel.setTitle("Run, save, and manage your scripts");
			tourPanel.setDescription("Run your scripts, save, and load your most used scripts. Query Assist augments your queries and allows for much better management of the results.");
			org.eclipse.swt.graphics.Point topLeft = toolbar.toDisplay(0, 0);
			Rectangle toolbarBounds = toolbar.getBounds();
			Rectangle bounds = new Rectangle(
				topLeft.x - 1, topLeft.y - 1,
				toolbarBounds.width + 2, toolbarBounds.height + 2
			);
			
			updateRegion(bounds);
			showAt(bounds, TooltipPosition.BOTTOM);
		});
	}
	
	public void showExploreStep(final Composite resultsPanel) {
		if (getStep() != 5 || closed) return;
		SwtUtils.asyncExec(() -> {
			tourPanel.setTitle("Explore the results");
			tourPanel.setDescription("Explore the data returned by the MongoDB Shell. By running your queries with Query Assist, get an enhanced view of your data in table, tree, and JSON format.");
			org.eclipse.swt.graphics.Point topLeft = resultsPanel.toDisplay(0, 0);
			Rectangle topPanelBounds = resultsPanel.getBounds();
			Rectangle bounds = new Rectangle(
				topLeft.x - 1, topLeft.y - 1,
				topPanelBounds.width + 2, topPanelBounds.height + 2
			);
			
			updateRegion(bounds);
			showAt(bounds, TooltipPosition.TOP);
		});
	}
	
	public void showFinishStep() {
		// Matches the inherited stepIndex rather than a fixed number, so the finish screen follows
		// whatever final step the overlay uses.
		if (getStep() != stepIndex || closed) return;
		SwtUtils.asyncExec(() -> {
			tourPanel.setTitle("All set!");
			tourPanel.setDescription("You are ready to start writing scripts. Learn more about how to use this tool in our Knowledge Base.");
			Rectangle bounds = shell.getBounds();
			Rectangle bubbleBounds = new Rectangle(
				bounds.x + (bounds.width / 2) - (tourPanel.width / 2),
				bounds.y + (bounds.height / 2) - (tourPanel.height / 2),
				tourPanel.width,
				tourPanel.height
			);
			Rectangle highlightBounds = new Rectangle(
				bounds.x + (bounds.width / 2),
				bounds.y + (bounds.height / 2),
				1,
				1
			);
			updateRegion(highlightBounds);
			showAt(
				bubbleBounds, 
				TooltipPosition.NONE
			);	
		});
	}
	
	/**
	 * Same as {@link #createInstance(Shell)}: starts the tour on the shell unless it exists.
	 */
	public static void startTour(Shell mainShell) {
		createInstance(mainShell);
	}

	/**
	 * Same as {@link #getInstance()}.
	 */
	public static LayoutManager instance() {
		return getInstance();
	}

	/**
	 * Sets what a step shows; disposing the target ends the tour.
	 */
	public void addStep(int step, Runnable action, Control target) {
		// The step's action is registered with null as the third argument; the target is used only
		// to end the tour.
		registerAction(step, action, null);
		// A target that is already disposed gets no listener, so its disposal cannot close the
		// tour.
		if (target != null && !target.isDisposed()) {
			target.addDisposeListener(event -> close());
		}
	}

	/**
	 * Shows the current step: the welcome screen on step 0, otherwise the step's action.
	 */
	public void showCurrent() {
		if (getStep() == 0) {
			showWelcomeStep();
		} else {
			runAction(getStep());
		}
	}

	/**
	 * Step 1: highlights the script editor.
	 */
	public void highlightText(Composite editor) {
		showWriteScriptsStep(editor);
	}

	/**
	 * Step 2: highlights the editor and its run controls.
	 */
	public void highlightSource(Control editor, Control controls) {
		// union returns null if either control is disposed, and highlightStep then does nothing.
		highlightStep(2, "Create powerful scripts in a visual way",
				"Write and run your scripts with the editor and its toolbar.",
				union(editor, controls), TooltipPosition.BOTTOM);
	}

	/**
	 * Step 3: highlights the editor down to its footer.
	 */
	public void highlightRange(Control editor, Control footer) {
		highlightStep(3, "Keep track of your connection",
				"The footer shows the connection and database your script runs on, and notices about the editor.",
				union(editor, footer), TooltipPosition.BOTTOM);
	}

	/**
	 * Step 4: highlights the controls to run, save and manage scripts.
	 */
	public void highlightSave(Control toolbar) {
		highlightStep(4, "Run, save, and manage your scripts",
				"Run your scripts, save, and load your most used scripts. Query Assist augments your queries and allows for much better management of the results.",
				union(toolbar, toolbar), TooltipPosition.BOTTOM);
	}

	/**
	 * Step 5: highlights the results.
	 */
	public void highlightResults(Composite resultsPanel) {
		showExploreStep(resultsPanel);
	}

	/**
	 * The last step: the finish screen.
	 */
	public void finishTour() {
		showFinishStep();
	}

	private void highlightStep(int step, String title, String description, Rectangle bounds, TooltipPosition position) {
		// Uses the same guard as the show methods plus a null check. The bounds were computed on
		// the caller's thread before the UI work is deferred.
		if (getStep() != step || closed || bounds == null) return;
		SwtUtils.asyncExec(() -> {
			tourPanel.setTitle(title);
			tourPanel.setDescription(description);
			updateRegion(bounds);
			showAt(bounds, position);
		});
	}

	/**
	 * Returns the display bounds covering both controls, 1px larger on each side; null when one is
	 * disposed.
	 */
	private static Rectangle union(Control first, Control second) {
		if (SwtUtils.isNullOrDisposed(first) || SwtUtils.isNullOrDisposed(second)) {
			return null;
		}
		org.eclipse.swt.graphics.Point a = first.toDisplay(0, 0);
		org.eclipse.swt.graphics.Point b = second.toDisplay(0, 0);
		// Uses getSize with the screen origin, because getBounds would be relative to the parent.
		Rectangle firstBounds = new Rectangle(a.x, a.y, first.getSize().x, first.getSize().y);
		Rectangle secondBounds = new Rectangle(b.x, b.y, second.getSize().x, second.getSize().y);
		// Example: an editor at (10,20) sized 300×200 and a footer at (10,220) sized 300×20 give a
		// union of (10,20,300,220), returned as (9,19,302,222).
		Rectangle all = firstBounds.union(secondBounds);
		return new Rectangle(all.x - 1, all.y - 1, all.width + 2, all.height + 2);
	}

	/**
	 * Reported to telemetry, together with the per-step times, when the tour window closes.
	 */
	@Override
	public WorkspaceMode getKind() {
		return WorkspaceMode.INTELLISHELL;
	}
	
}

/*
 * Drives a step-by-step tour of the aggregation editor as one shared overlay. Each show method
 * acts only when the overlay's current step matches its own and the tour is not closed, so callers
 * can invoke them freely and only the right one takes effect. The welcome and finish views center
 * the panel on the shell around a 1x1 hole, while the hint views wait for their widget, cut a hole
 * one pixel larger than it and place the panel beside it. Closing also opens the in-app
 * aggregation tutorial on the active editor's shell when one exists.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.AppWindow;
import app.utils.ExternalLinks;
import t3.utils.tutorial.TutorialType;
import t3.utils.widgets.ExtendedTabFolder;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.icons.IconName;

public class AggregationTutorial extends TourOverlay {
	/**
	 * Shared by create and getInstance; getInstance returns null until create has run.
	 */
	private static AggregationTutorial instance;
	
	public static void create(Shell parent) {
		// Later calls keep the first instance, even when given a different parent shell.
		if (instance == null) {
			instance = new AggregationTutorial(parent);
		}
	}
	
	public static AggregationTutorial getInstance() {
		return instance;
	}

	@Override
	public void close() {
		// Guard keeps a repeated close from closing again or opening the follow-up tutorial twice.
		if (closed)
			return;
		
		super.close();
		// Each link of the active view, editor and shell chain is checked, so the follow-up
		// tutorial opens only when an editor shell exists.
		if (AppWindow.getInstance().getActiveView() == null || AppWindow.getInstance().getActiveView().getEditor() == null
				|| AppWindow.getInstance().getActiveView().getEditor().getShell() == null)
			return;
		
		TutorialType.AGGREGATION.getInAppTutorial(AppWindow.getInstance().getActiveView().getEditor().getShell());
	}

	private AggregationTutorial(Shell parent) {
		super(parent, 5, IconName.GlobalToolBarAggregation, "Get started", "Welcome to the Aggregation Editor", ExternalLinks.AGGREGATION_EDITOR.getUrl());		
	}
	
	public void showWelcome() {
		// Runs only at step 0 and while open; out-of-order calls return without effect, as in
		// every show method here.
		if (getStep() != 0 || closed)
			return;
		
		// open and the placing run inside the same runAsync callback, so the shell bounds are read
		// after open.
		SwtUtils.runAsync(() -> {
			open();
			tourPanel.setTitle("Welcome to the Aggregation Editor");
			tourPanel.setDescription("Learn to write complex aggregate queries with greater confidence and accuracy in just 4 steps.");
			
			Rectangle area = shell.getBounds();
			// Centers the panel on the shell: a 1000x800 shell at 0,0 with a 400x200 panel puts
			// the panel at 300,300.
			Rectangle tutArea = new Rectangle(
					area.x + area.width / 2 - tourPanel.width / 2, 
					area.y + area.height / 2 - tourPanel.height / 2,
					tourPanel.width, tourPanel.height);
			// A 1x1 hole at the shell's center, so no widget is singled out.
			Rectangle holeArea = new Rectangle(area.x + area.width / 2, area.y + area.height / 2, 1, 1);
			updateRegion(holeArea);
			showAt(tutArea, TooltipPosition.NONE);
		});
	}
	
	public void showEditorHint(Composite transformButton) {
		if (getStep() != 1 || closed) 
			return;
			
		// Title and description are set at once; only measuring and placing wait for the button in
		// runWhenReady.
		tourPanel.setTitle("Set the operator and write your query");
		tourPanel.setDescription("Select the stage operator and create queries that benefit from powerful autocompletion and advanced editing options. A guide to get you started is available at a glance.");
		SwtUtils.runWhenReady(transformButton, () -> {
			Point loc = transformButton.toDisplay(0, 0);
			Rectangle buttonSize = transformButton.getBounds();
			// The hole is the button's display area grown by one pixel on each side: a 100x30
			// button at 200,50 gives 199,49 sized 102x32.
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, buttonSize.width + 2, buttonSize.height + 2); 
			
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.BOTTOM);
		});
	}
	
	public void showDebugHint(Composite output) {
		if (getStep() != 2 || closed) 
			return;
			
		tourPanel.setTitle("Make debugging easy");
		tourPanel.setDescription("Check the input and output of each stage, so that you\u2019re sure your MongoDB aggregation query is on track.");
		SwtUtils.runWhenReady(output, () -> {
			Point loc = output.toDisplay(0, 0);
			Rectangle size = output.getBounds();
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2); 
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.TOP);
		});
	}

	public void showPipelineHint(ExtendedTabFolder pipeline) {
		if (getStep() != 3 || closed) 
			return;
			
		tourPanel.setTitle("Get the full picture");
		tourPanel.setDescription("Get a full overview of the pipeline you are building. Manage queries one stage at a time, see how they are processed in that stage, and export your aggregation in multiple scripting languages.");
		SwtUtils.runWhenReady(pipeline, () -> {
			Point loc = pipeline.toDisplay(0, 0);
			// Width reaches the last tab's right edge rather than the folder's: a last tab at x
			// 300 and 80 wide gives a hole 383 wide, as tall as that tab plus 2.
			Rectangle size = pipeline.getItem(pipeline.getItemCount() - 1).getBounds();
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, size.x + size.width + 3, size.height + 2); 
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.BOTTOM);
		});
	}

	public void showRunHint(Composite runBar) {
		if (getStep() != 4 || closed)
			return;
				
		tourPanel.setTitle("Run and manage your aggregation");
		tourPanel.setDescription("Run and manage your pipeline, save, and load your most used queries.");
		SwtUtils.runWhenReady(runBar, () -> {
			Point loc = runBar.toDisplay(0, 0);
			Rectangle size = runBar.getBounds();
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2); 
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.BOTTOM);
		});
	}

	public void showFinished() {
		// Shows only when the current step equals stepIndex from TourOverlay.
		if (getStep() != stepIndex || closed)
			return;
		
		// Unlike showWelcome this does not call open; the centering and 1x1 hole match the welcome
		// view.
		SwtUtils.runAsync(() -> {
			tourPanel.setTitle("All set!");
			tourPanel.setDescription("You are ready to master aggregate queries. Learn more about how to use this tool in our Knowledge Base.");
			
			Rectangle area = shell.getBounds();
			Rectangle tutArea = new Rectangle(
					area.x + area.width / 2 - tourPanel.width / 2, 
					area.y + area.height / 2 - tourPanel.height / 2,
					tourPanel.width, tourPanel.height);
			Rectangle holeArea = new Rectangle(area.x + area.width / 2, area.y + area.height / 2, 1, 1);
			updateRegion(holeArea);
			showAt(tutArea, TooltipPosition.NONE);
		});
	}


	@Override
	public WorkspaceMode getKind() {
		return WorkspaceMode.AGGREGATION;
	}
	
}

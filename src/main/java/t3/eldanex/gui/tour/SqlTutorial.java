/*
 * Drives a step-by-step tour of the SQL query tool as one shared overlay created once per run.
 * Each show method acts only when the current step matches its own and the tour is not closed. The
 * welcome and finish views center the panel on the shell around a 1x1 hole. The hint views wait
 * for their widget to be ready, cut a hole one pixel larger than it on each side, and place the
 * panel below or above it.
 */
package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import app.utils.ExternalLinks;
import t3.utils.swt.SwtUtils;
import t3.utils.gui.icons.IconName;

public class SqlTutorial extends TourOverlay {
	private static SqlTutorial instance;
	
	public static void create(Shell parent) {
		// Later calls keep the first instance; getInstance returns null until this has run.
		if (instance == null) {
			instance = new SqlTutorial(parent);
		}
	}
	
	public static SqlTutorial getInstance() {
		return instance;
	}

	private SqlTutorial(Shell parent) {
		super(parent, 4, IconName.GlobalToolBarSQL, "Start querying", "Welcome to the SQL Query tool", ExternalLinks.SQL_QUERY.getUrl());		
	}
	
	public void showWelcome() {
		// Runs only at step 0 and while open; open and the layout both run in the runAsync
		// callback, so the shell bounds are read after open.
		if (getStep() != 0 || closed)
			return;
		
		SwtUtils.runAsync(() -> {
			open();
			tourPanel.setTitle("Welcome to the SQL Query tool");
			tourPanel.setDescription("Write queries using familiar SQL syntax to browse and manage your MongoDB database.");
			
			Rectangle area = shell.getBounds();
			// A 1000x800 shell at 0,0 and a 400x200 panel put the panel at 300,300.
			Rectangle tutArea = new Rectangle(
					area.x + area.width / 2 - tourPanel.width / 2, 
					area.y + area.height / 2 - tourPanel.height / 2,
					tourPanel.width, tourPanel.height);
			Rectangle holeArea = new Rectangle(area.x + area.width / 2, area.y + area.height / 2, 1, 1);
			updateRegion(holeArea);
			showAt(tutArea, TooltipPosition.NONE);
		});
	}
	
	public void showEditorHint(Composite transformButton) {
		if (getStep() != 1 || closed) 
			return;
			
		// Text is set at once; only the measuring and placing wait for runWhenReady.
		tourPanel.setTitle("Write your SQL statements");
		tourPanel.setDescription("If you're new to MongoDB but are familiar with SQL, the SQL editor translates SQL into MongoDB queries. Get autocompletion, formatting options, and a syntax guide at a glance.");
		SwtUtils.runWhenReady(transformButton, () -> {
			Point loc = transformButton.toDisplay(0, 0);
			Rectangle buttonSize = transformButton.getBounds();
			// A 100x30 widget at 200,50 gives a hole at 199,49 sized 102x32.
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, buttonSize.width + 2, buttonSize.height + 2); 
			
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.BOTTOM);
		});
	}
	
	public void showToolbarHint(ToolBar toolBar) {
		if (getStep() != 2 || closed) 
			return;
			
		tourPanel.setTitle("Run, save, and manage your statements");
		tourPanel.setDescription("Run your SQL queries, save, and load your most used queries. Please note, you can only run one SQL query at a time.");
		SwtUtils.runWhenReady(toolBar, () -> {
			Point loc = toolBar.toDisplay(0, 0);
			Rectangle size = toolBar.getBounds();
			// Covers the whole toolbar, one pixel wider on each side.
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2); 
			updateRegion(holeArea);
			showAt(holeArea, TooltipPosition.BOTTOM);
		});
	}

	public void showResultsHint(Composite resultsPart) {
		if (getStep() != 3 || closed) 
			return;
			
		tourPanel.setTitle("Explore the results");
		tourPanel.setDescription("Explore your data, see how it\u2019s parsed into MongoDB query format, and export ready to use code in multiple scripting languages.");
		SwtUtils.runWhenReady(resultsPart, () -> {
			Point loc = resultsPart.toDisplay(0, 0);
			Rectangle size = resultsPart.getBounds();
			Rectangle holeArea = new Rectangle(loc.x - 1, loc.y - 1, size.width + 2, size.height + 2); 
			updateRegion(holeArea);
			// TOP places the panel above the results area rather than below.
			showAt(holeArea, TooltipPosition.TOP);
		});
	}

	public void showFinished() {
		// Shows only when the current step equals stepIndex from TourOverlay; open is not called
		// here.
		if (getStep() != stepIndex || closed)
			return;
		
		SwtUtils.runAsync(() -> {
			tourPanel.setTitle("All set!");
			tourPanel.setDescription("You are ready to query your MongoDB database using SQL syntax. Learn more about how to use this tool in our Knowledge Base.");
			
			Rectangle area = shell.getBounds();
			Rectangle tutArea = new Rectangle(
					area.x + area.width / 2 - tourPanel.width / 2, 
					area.y + area.height / 2 - tourPanel.height / 2,
					tourPanel.width, tourPanel.height);
			Rectangle holeArea = new Rectangle(area.x + area.width / 2, area.y + area.height / 2, 1, 1);
			updateRegion(holeArea);
			showAt(tutArea, TooltipPosition.NONE);
			// Runs after showAt, so the panel is refitted once placed with the finish text.
			tourPanel.resizeToFit();
		});
	}


	@Override
	public WorkspaceMode getKind() {
		return WorkspaceMode.SQL;
	}
	
}

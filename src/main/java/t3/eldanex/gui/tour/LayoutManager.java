package t3.eldanex.gui.tour;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.ExternalLinks;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.SwtUtils;

/**
 * IntelliShell feature tour, kept as a single instance. Each show*Step method acts only when the
 * tour is on that step's index and not closed, so callers can invoke them without checking.
 */
public class LayoutManager extends TourOverlay{
	
	private static LayoutManager INSTANCE;
	
	/**
	 * Only the first call creates the instance. Later calls are ignored, even if they pass a
	 * different shell.
	 */
	public static void createInstance(Shell mainShell) {
		if(INSTANCE == null) {
			INSTANCE = new LayoutManager(mainShell);
		}
	}
	
	/**
	 * Returns null until createInstance has run.
	 */
	public static LayoutManager getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Six steps: welcome at 0, feature steps 1 to 5, and the finish screen when the step equals
	 * stepCount.
	 */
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
		if(getStep() != 0 || closed) return;
		SwtUtils.asyncExec(() -> {
			open();
			tourPanel.setTitle("Welcome to IntelliShell");
			tourPanel.setDescription(
				"Learn how to master the most powerful custom MongoDB shell in five short steps."
			);

			// Centres the bubble over the shell. For example, shell x=100, width=800, bubble
			// width=354 gives 100 + 400 - 177 = 323.
			Rectangle bounds = shell.getBounds();
			Rectangle bubbleBounds = new Rectangle(
				bounds.x + (bounds.width / 2) - (tourPanel.width / 2),
				bounds.y + (bounds.height / 2) - (tourPanel.height / 2),
				tourPanel.width,
				tourPanel.height
			);
			// A 1x1 highlight at the shell centre leaves nothing visibly highlighted while the
			// welcome bubble shows.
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
			org.eclipse.swt.graphics.Point topLeft = editor.toDisplay(0, 0);
			Rectangle editorBounds = editor.getBounds();
			// toDisplay(0, 0) gives the editor's origin in display coordinates. The highlight
			// extends 1px beyond each edge.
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
			// Button bounds are relative to the toolbar, so the toolbar's display origin is added
			// to them.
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
		// The finish screen is tied to stepCount rather than a fixed index, so it follows the
		// count passed to the superclass.
		if (getStep() != stepCount || closed) return;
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
	
	@Override
	public WorkspaceMode getKind() {
		return WorkspaceMode.INTELLISHELL;
	}
	
}

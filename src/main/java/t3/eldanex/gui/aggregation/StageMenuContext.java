/*
 * Builds the stage list's context menu from scratch on every show. All old items are disposed,
 * then the selected stage's actions (when a stage is selected) and the pipeline actions are added.
 * Each item is enabled from the editor's current permissions. Each item's listener gets this
 * context, and the stage where there is one, and reaches the list and the editor through its
 * fields.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Context menu of the stage list: rebuilt each time it opens, with the actions on the selected
 * stage (enable or disable, show its output, run up to it, add after it, remove it) and the
 * actions on the whole pipeline.
 */
class StageMenuContext implements MenuListener {

	/** The stage list the menu belongs to (callers use several names for it). */
	final StageListPanel host;
	/**
	 * The same list as host, under the other names the listeners use.
	 */
	final StageListPanel stagesPanel;
	final StageListPanel stagePanel;
	final StageListPanel stageList;

	/** The editor the stage list belongs to, as seen by the stage actions. */
	final EditorRef panel;

	final Menu menu;

	StageMenuContext(StageListPanel stageListPanel, Menu menu) {
		this.host = stageListPanel;
		this.stagesPanel = stageListPanel;
		this.stagePanel = stageListPanel;
		this.stageList = stageListPanel;
		this.panel = new EditorRef(stageListPanel.aggregationTab);
		this.menu = menu;
	}

	@Override
	public void menuShown(MenuEvent e) {
		// Disposing every item first keeps repeated shows from piling up copies.
		for (MenuItem item : menu.getItems()) {
			item.dispose();
		}
		AggregationController editor = host.aggregationTab;
		StageEntry stage = host.getSelectedStage();
		// Read once per show. Toggling, adding and enabling all stages depend on it, while
		// deleting depends on canRemoveStages instead.
		boolean modifiable = editor.canModifyStages();
		if (stage != null) {
			item(stage.isEnabled() ? "&Disable Stage" : "&Enable Stage", new StageEnabledToggleListener(this, stage), modifiable);
			// Showing a stage's output needs the stage enabled; running up to it is always
			// allowed.
			item("Show &Output From This Stage", new ShowOutputMenuListener(this, stage), stage.isEnabled());
			item("&Run Pipeline Up To This Stage", new StageCommandAdapter(this, stage), true);
			new MenuItem(menu, SWT.SEPARATOR);
			item("Add New Stage A&fter This Stage", new StageGoToNextAdapter(this, stage), modifiable);
			item("Dele&te This Stage", new StageRemoveAdapter(this, stage), editor.canRemoveStages());
			new MenuItem(menu, SWT.SEPARATOR);
		}
		item("&Add New Stage", new StagesAprAdapter(this), modifiable);
		item("Enable A&ll Stages", new StagesEnableAdapter(this), modifiable);
		new MenuItem(menu, SWT.SEPARATOR);
		item("Re&fresh Results", new ToolItemSelectionListener(this), true);
	}

	/**
	 * Appends one push item at the end of the menu with its text, enabled state and listener.
	 */
	private void item(String text, SelectionListener listener, boolean enabled) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addSelectionListener(listener);
	}

	@Override
	public void menuHidden(MenuEvent e) {
	}

	/** The editor of the stage list, reached as {@code panel.host}. */
	static final class EditorRef {
		final AggregationController host;

		EditorRef(AggregationController host) {
			this.host = host;
		}
	}
}

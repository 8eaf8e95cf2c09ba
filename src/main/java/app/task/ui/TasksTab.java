/*
 * A tab view that hosts one TasksPanel and forwards filter, reload and refresh calls to it. While
 * it exists it is registered as a refresh listener of the application window. Its saved state is a
 * LocalTasksTabDescriptor carrying the panel and the tab name.
 */
package app.task.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.AppWindow;
import app.task.Task;
import app.utils.Refreshable;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.tabs.ActiveView;

public class TasksTab extends ActiveView implements Refreshable {

	private TasksPanel editor = null;

	private static final String tabName = "TasksTab"; 
	
	/**
	 * Builds the tab and then calls initialize, which the constructor alone does not call.
	 */
	public static TasksTab create(Composite parent) {
		TasksTab result = new TasksTab(parent);
		
		result.initialize();
		
		return result;
	}
	
	public TasksTab(Composite parent) {
		super(parent, SWT.NONE);

		layoutTab(this);
		
		Refreshable cmd = this;
		AppWindow.getInstance().addRefreshListener(cmd);
		
		// The same cmd reference is removed on dispose, so the window stops refreshing a disposed
		// tab.
		addDisposeListener(v -> AppWindow.getInstance().removeRefreshListener(cmd));
	}
	
	// Created from a map of named arguments
	public TasksTab(LocalTasksTabDescriptor popup, ArgumentMap args) {
		this((Composite) args.get("parent"));

		// Unlike create, this path calls initRestoredView rather than initialize.
		initRestoredView();
	}
	
	@Override
	public boolean isDirty() {
		return false;
	}

	public void layoutTab(Composite tab) {
		tab.setLayoutData(
				GridDataBuilder
					.fillDefaults()
					.align(GridData.FILL, GridData.FILL)
					.grab(true, true)
					.create());
		tab.setLayout(
				GridLayoutBuilder
					.fillDefaults()
					.margins(0,0)
					.create());
		
		// editor stays null until this line, which runs during construction, before any forwarding
		// method is called.
		editor = TasksPanel.create(this);
	}
	
	public void setFilter(Task f) {
		editor.setFilter(f);
	}
	
	public void reloadTasks() {
		editor.reloadTasks();
	}
	
	public void refreshTasks() {
		editor.refreshTasks();
	}

	@Override
	public void refresh() {
		refreshTasks();
	}
	
	public TasksPanel getEditor() {
		return editor;
	}
	
	/**
	 * Puts the panel and the tab name into a new descriptor; getTasks returns this descriptor as
	 * the component state.
	 */
	public LocalTasksTabDescriptor buildTasks() {
		LocalTasksTabDescriptor result = new LocalTasksTabDescriptor();
		
		result.setPanelHost(getEditor());

		saveState(result);
		
		return result;
	}
	
	@Override
	public ComponentState getTasks() {
		return buildTasks();
	}

	/** Records which tab the state belongs to. */
	private void saveState(ComponentState state) {
		state.put("name", tabName);
	}
	
}

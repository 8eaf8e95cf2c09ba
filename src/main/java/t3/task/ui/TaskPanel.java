package t3.task.ui;

/**
 * A tab that shows the settings of a saved task. When the task's data changes outside the tab,
 * {@code OpenItemTabs.refresh(Task)} tells the open tab through {@link #onDataChanged()}.
 */
public interface TaskPanel {

	/** The task this panel shows has changed. */
	void onDataChanged();
}

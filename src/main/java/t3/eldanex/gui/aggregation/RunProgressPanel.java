/*
 * Docs view shown while an aggregation runs: its body holds a ProgressPanel that receives the run
 * action, and the toolbar is disabled along with its Execute button. updateTime forwards a
 * timestamp to that progress panel.
 */
package t3.eldanex.gui.aggregation;

import java.time.LocalDateTime;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.ProgressPanel;

public class RunProgressPanel extends DocsViewBase {
	protected Runnable runAction;
	private ProgressPanel progressPanel;

	public RunProgressPanel(Composite parent, Runnable action) {
		super(parent, false);
		// runAction is assigned before createContents runs, because the ProgressPanel captures the
		// action when it is created.
		runAction = action;
		createContents();
	}

	@Override
	protected void createContents() {
		body.setLayout(GridLayoutBuilder.createCompact().spacing(0, 0).columns(1).build());

		progressPanel = new ProgressPanel(body, SWT.NONE, true, true, runAction);
		toolBar.setEnabled(false);
	}

	@Override
	protected void createToolbar() {
		ToolItem item = new ToolItem(toolBar, SWT.PUSH);
		item.setImage(IconFactory.load(IconName.Run));
		item.setToolTipText("Execute");
        item.setEnabled(false);

		super.createToolbar();
	}

	public void updateTime(LocalDateTime time) {
		progressPanel.setTime(time);
	}
}

/*
 * Tab folder that serves as the side-pane container. showPane finds or creates the tab for a pane
 * and selects it. When the pane needs more width, it moves sash weight from the second pane of the
 * parent SashForm to the last. hidePane removes the tab and restores the weights saved at the
 * first widening. Both end in refresh, which lays out again unless the folder is disposed.
 */
package app.eldanex.gui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.panes.ResizablePane;
import t3.eldanex.gui.panes.SidebarContainer;

/**
 * The tab folder of the side panes on the right of the main window. {@link #refresh()} lays it
 * out again after the window's chrome (for example the global toolbar) changed size.
 */
public class SideBar extends CTabFolder implements SidebarContainer {

	/** The weights of the window's panes before {@link #showPane} widened the side bar; null when it did not. */
	int[] weightsBeforePane;

	public SideBar(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Lays out and repaints the side panes.
	 */
	public void refresh() {
		if (isDisposed()) {
			return;
		}
		layout(true, true);
		redraw();
	}

	/**
	 * Returns the area that holds the side panes' tabs.
	 */
	public CTabFolder getPanelTabArea() {
		return this;
	}

	/**
	 * The side panes are shown in this folder; a pane must be made with it as parent.
	 */
	@Override
	public Composite getPaneArea() {
		return this;
	}

	/**
	 * Selects the tab that shows the pane, adding one titled with the pane's title when there is
	 * none.
	 */
	@Override
	public void showPane(ResizablePane pane) {
		if (isDisposed() || pane == null || pane.isDisposed()) {
			return;
		}
		CTabItem shown = null;
		// When several tabs hold the pane, the last one found is selected.
		for (CTabItem item : getItems()) {
			if (item.getControl() == pane) {
				shown = item;
			}
		}
		if (shown == null) {
			shown = new CTabItem(this, SWT.NONE);
			shown.setText(pane.getTitle());
			shown.setControl(pane);
		}
		pane.setVisible(true);
		setSelection(shown);
		// A pane narrower than it asks to be takes the rest from the tab area (the AI helper's chat
		// bubbles are at least 300 px wide, more than the side bar's default share).
		int missing = pane.computeSize(SWT.DEFAULT, SWT.DEFAULT).x - getClientArea().width;
		// A zero client width is skipped so the division below cannot divide by zero before the
		// sash is laid out; the sash needs at least two weights.
		if (missing > 0 && getParent() instanceof SashForm sash && sash.getClientArea().width > 0) {
			int[] weights = sash.getWeights();
			// Only the first saved weights are kept, so after several widenings hidePane still
			// restores the layout from before any of them.
			weightsBeforePane = weightsBeforePane == null ? weights.clone() : weightsBeforePane;
			// Turns the missing pixels into weight units, adds one to round up, and caps the
			// result at half the second weight. Example: weights 20,60,20 in a 1000 px sash with
			// 150 px missing give 150*100/1000+1 = 16, which is below 30, so the weights become
			// 20,44,36.
			int moved = Math.min(weights[1] / 2, missing * Arrays.stream(weights).sum() / sash.getClientArea().width + 1);
			weights[1] -= moved;
			weights[weights.length - 1] += moved;
			sash.setWeights(weights);
		}
		refresh();
	}

	/**
	 * Removes the tab that shows the pane; the pane is hidden, not disposed.
	 */
	@Override
	public void hidePane(ResizablePane pane) {
		if (isDisposed() || pane == null) {
			return;
		}
		for (CTabItem item : getItems()) {
			if (item.getControl() == pane) {
				item.dispose();
			}
		}
		if (!pane.isDisposed()) {
			pane.setVisible(false);
		}
		// The side bar goes back to the width it had before a pane widened it.
		if (weightsBeforePane != null && getParent() instanceof SashForm sash) {
			sash.setWeights(weightsBeforePane);
			weightsBeforePane = null;
		}
		refresh();
	}

	/**
	 * SWT rejects subclasses of its widgets unless checkSubclass is overridden.
	 */
	@Override
	protected void checkSubclass() {
		// A plain extension that adds behaviour only.
	}
}

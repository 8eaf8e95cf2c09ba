/*
 * Paints a tree view's image with SWT: it fills the whole area with the given background, sets the
 * view's text colour and antialiasing, and hands the GC to the presenter's plan view when there is
 * one.
 */
package t3.utils.tree.ui;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.ImageGcDrawer;

import t3.utils.explain.ui.Canvas;

/**
 * Draws the plan of a tree view into the view's image: the background first, then the stages.
 */
class PlanImageDrawer implements ImageGcDrawer {

	private final TreeView view;
	private final Color background;

	PlanImageDrawer(TreeView view, Color background) {
		this.view = view;
		this.background = background;
	}

	@Override
	public void drawOn(GC gc, int width, int height) {
		gc.setBackground(background);
		gc.setForeground(view.textColor);
		gc.fillRectangle(0, 0, width, height);
		gc.setAntialias(org.eclipse.swt.SWT.ON);
		// With no presenter, or a plan view of another type, only the filled background is drawn.
		Canvas planView = view.getPresenter() == null ? null : view.getPresenter().getPlanView();
		if (planView instanceof AppWindow)
			((AppWindow) planView).drawAll(gc);
	}
}

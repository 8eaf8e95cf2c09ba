/*
 * Pairs a settings control with its page content and a flag telling whether the search filter
 * currently matches it. The constructor hooks a paint listener onto the control's parent that
 * draws the frame while the flag is set, and removes that listener once the control is disposed.
 * setShown only flips the flag, so nothing changes on screen until the parent repaints.
 */
package t3.utils.gui.dialogs.settings.model;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

/**
 * A control of a settings page that the page's search filter can mark: while shown as a match, a
 * rounded highlight frame is painted around it on its parent.
 */
public class ProxyItem {

	private final Control control;
	private final Composite content;
	private boolean shown;

	/**
	 * @param control the control to mark
	 * @param content the content of the page the control belongs to
	 */
	public ProxyItem(Control control, Composite content) {
		this.control = control;
		this.content = content;
		Composite parent = control.getParent();
		PaintListener painter = e -> {
			if (!shown || control.isDisposed() || !control.isVisible()) {
				return;
			}
			Rectangle bounds = control.getBounds();
			e.gc.setAntialias(SWT.ON);
			e.gc.setLineWidth(2);
			e.gc.setForeground(Theme.getColor("search-match-border", ColorFactory.rgb(255, 170, 0)));
			// The frame sits 2 pixels outside the control on every side: a control at (10, 20)
			// sized 100x30 gets a frame at (8, 18) sized 104x34, with corner arcs of 6.
			e.gc.drawRoundRectangle(bounds.x - 2, bounds.y - 2, bounds.width + 4, bounds.height + 4, 6, 6);
		};
		parent.addPaintListener(painter);
		control.addDisposeListener(e -> {
			if (!parent.isDisposed()) {
				parent.removePaintListener(painter);
			}
		});
	}

	public Control getControl() {
		return control;
	}

	/** The content of the page the control belongs to. */
	public Composite getContent() {
		return content;
	}

	/** True while the control is marked as a match of the filter. */
	public boolean isShown() {
		return shown;
	}

	/** Marks or unmarks the control; the caller redraws its parent. */
	public void setShown(boolean shown) {
		this.shown = shown;
	}
}

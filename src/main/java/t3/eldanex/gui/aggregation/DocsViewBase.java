/*
 * Lays out an output pane as two grid columns: a flat vertical tool bar that keeps its width and a
 * body that takes the rest. The constructor builds the tool bar, calls createToolbar, then makes
 * the body and fills it only when buildNow is true. setBackground passes the colour on to both
 * parts.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

/**
 * Base of the panes an output panel shows in place of documents: a tool bar on the left and a
 * body; {@code buildNow} builds the body's contents at once, otherwise the subclass calls
 * {@link #createContents()} when it is ready.
 */
public abstract class DocsViewBase extends Composite {

	protected final ToolBar toolBar;
	protected final Composite body;

	protected DocsViewBase(Composite parent, boolean buildNow) {
		super(parent, SWT.NONE);
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		setLayout(layout);
		toolBar = new ToolBar(this, SWT.FLAT | SWT.VERTICAL);
		toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.FILL, false, true));
		// Runs from the constructor before body exists and before any subclass field is set, so an
		// override must use neither.
		createToolbar();
		body = new Composite(this, SWT.NONE);
		body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		if (buildNow) {
			createContents();
		}
	}

	/** Fills {@link #body}. */
	protected abstract void createContents();

	/** Fills {@link #toolBar}; none by default. */
	protected void createToolbar() {
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		toolBar.setBackground(color);
		body.setBackground(color);
	}
}

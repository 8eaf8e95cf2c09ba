/*
 * Adds nothing of its own: it builds a SashPanel with the given parent and style.
 */
package app.utils.widgets;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.SashPanel;

/**
 * Two or more panes split by a movable sash.
 */
public class SplitPane extends SashPanel {

	public SplitPane(Composite parent, int style) {
		super(parent, style);
	}
}

/*
 * Offers shorthand for grid layouts by column count and builds two kinds of borderless tip shell.
 * createPopup returns an empty styled shell that the caller fills and shows. tooltipShell builds a
 * complete read-only text tip that disposes itself on Escape or when it is deactivated.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridLayoutBuilder;

/**
 * Small layout helpers: plain grid layouts by column count, and the borderless popup shells used
 * for tips next to a control.
 */
public final class GridLayouts {

	private GridLayouts() {
	}


	/**
	 * A grid layout with the given number of columns and SWT's margins and spacing.
	 */
	public static GridLayout columns(int numColumns) {
		return GridLayoutBuilder.create().setNumColumns(numColumns).build();
	}


	public static GridLayout withColumns(int numColumns) {
		return columns(numColumns);
	}


	/**
	 * An empty tip shell in the tooltip colours at (x, y) on the display, width pixels wide,
	 * with a one-column grid layout whose margins are {@code margin}. The caller adds the
	 * content, packs the shell and makes it visible. Without {@code takeFocus} the tip never
	 * takes the focus from the control it belongs to.
	 */
	public static Composite createPopup(Shell parent, int x, int y, int width, int margin, boolean takeFocus) {
		// SWT.NO_FOCUS keeps the keyboard focus on the control the tip belongs to.
		Shell popup = new Shell(parent, SWT.TOOL | SWT.ON_TOP | (takeFocus ? SWT.NONE : SWT.NO_FOCUS));
		Display display = popup.getDisplay();
		popup.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		popup.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// INHERIT_DEFAULT lets the content the caller adds take on the tooltip background.
		popup.setBackgroundMode(SWT.INHERIT_DEFAULT);
		popup.setLayout(GridLayoutBuilder.create().setMargins(margin, margin).build());
		// This fixes the width to the one given, but the height covers only the still-empty
		// layout, so the caller packs again after adding content.
		Point size = popup.computeSize(width, SWT.DEFAULT);
		popup.setBounds(x, y, size.x, size.y);
		return popup;
	}


	/**
	 * A tip shell of width by height showing {@code text} in a scrollable read-only area, placed
	 * just below {@code anchor}. It closes when it loses the focus or on Escape. The caller
	 * makes it visible.
	 */
	public static Shell tooltipShell(Shell parent, String text, int width, int height, Label anchor) {
		Shell tip = new Shell(parent, SWT.TOOL | SWT.ON_TOP | SWT.BORDER);
		Display display = tip.getDisplay();
		tip.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		FillLayout layout = new FillLayout();
		layout.marginWidth = 5;
		layout.marginHeight = 5;
		tip.setLayout(layout);

		Text content = new Text(tip, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
		content.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		content.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		// Null text shows as an empty area, because Text.setText rejects null.
		content.setText(text == null ? "" : text);
		content.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_ESCAPE) {
				// Clearing doit stops the default Escape traversal before the tip is disposed.
				e.doit = false;
				tip.dispose();
			}
		});

		tip.addListener(SWT.Deactivate, e -> {
			// Skips the dispose when the shell is already gone.
			if (!tip.isDisposed()) {
				tip.dispose();
			}
		});

		// This is the point just below the anchor's bottom-left corner, in display coordinates. An
		// anchor at (100, 50) that is 20 pixels high puts the tip at (100, 70).
		Point below = anchor.toDisplay(0, anchor.getSize().y);
		tip.setBounds(below.x, below.y, width, height);
		return tip;
	}
}

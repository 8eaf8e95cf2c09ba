/*
 * Pairs each status level with an SWT system colour constant, which StatusBar.setStatus resolves
 * through the display.
 */
package t3.eldanex.gui.index;

import org.eclipse.swt.SWT;

/**
 * Kinds of message in the status line of the index manager, with their colours.
 */
public enum StatusLevel {
	INFO(SWT.COLOR_WIDGET_FOREGROUND), SUCCESS(SWT.COLOR_DARK_GREEN), ERROR(SWT.COLOR_DARK_RED);

	final int color;

	StatusLevel(int color) {
		this.color = color;
	}
}

/*
 * Lists the legend rows in the order the dialog shows them, each pairing a label with a DiffKind
 * whose sync colour fills the swatch. MATCH_FIELDS has no kind, so getColour falls back to the
 * system black for it.
 */
package t3.compare.sync;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import dbdoc.utils.document.DiffKind;

/**
 * An entry of the compare view's legend: a colour and what it means.
 */
public enum LegendItem {
	NO_DIFF("Equal on both sides", DiffKind.IDENTICAL),
	DIFFERING("Different value", DiffKind.DIFFERING),
	MATCH_FIELDS("Match field (pairs the documents; no connector)", null),
	SOURCE_ONLY("Only in the source", DiffKind.SOURCE_ONLY),
	TARGET_ONLY("Only in the target", DiffKind.TARGET_ONLY);

	private final String text;
	private final DiffKind kind;

	LegendItem(String text, DiffKind kind) {
		this.text = text;
		this.kind = kind;
	}

	public String getText() {
		return text;
	}

	public Color getColour() {
		return kind == null ? Display.getDefault().getSystemColor(SWT.COLOR_BLACK) : kind.getSyncColour();
	}
}

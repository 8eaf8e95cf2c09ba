/*
 * Builds a two-column line under the index list. The left label holds the index count and total
 * size, and the right label, stretched over the remaining width, holds the latest message coloured
 * by its StatusLevel. Each setter lays the line out again so the labels resize to their new text.
 */
package t3.eldanex.gui.index;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Status line under the index list: how many indexes and their total size, and the last
 * message.
 */
public class StatusBar {

	private final Label counts;
	private final Label status;

	public StatusBar(Composite parent) {
		Composite line = new Composite(parent, SWT.NONE);
		line.setLayout(GridLayoutBuilder.create().numColumns(2).margins(0, 4).build());
		line.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		counts = new Label(line, SWT.NONE);
		status = new Label(line, SWT.NONE);
		status.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
	}

	/** Shows the number of indexes and their total size in bytes. */
	public void setCounts(int count, Number totalSize) {
		// Takes the singular for exactly one index, so a count of 1 with 3072 bytes reads "1
		// index, 3 KB", and a count of 0 reads "0 indexes, 0 bytes".
		counts.setText(count + (count == 1 ? " index, " : " indexes, ")
				+ FileUtils.byteCountToDisplaySize(totalSize.longValue()));
		// The label's text width has changed, so the parent must recompute sizes; without this the
		// new text can be clipped to the old width.
		counts.getParent().layout(true);
	}

	public void setStatus(String message, StatusLevel level) {
		// The colour is a system colour owned by the display, so it is looked up on each call and
		// is never disposed here.
		status.setForeground(status.getDisplay().getSystemColor(level.color));
		status.setText(message);
		status.getParent().layout(true);
	}

	/** Empties the message. */
	public void clear() {
		// clear can run after the widgets are gone, so it checks for disposal first; the setters
		// make no such check.
		if (!status.isDisposed()) {
			status.setText("");
		}
	}
}

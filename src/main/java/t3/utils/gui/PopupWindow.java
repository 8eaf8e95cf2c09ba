/*
 * Builds a tool shell with a two-column grid. The top row holds the title label and either the
 * Refresh/Close tool bar or an empty placeholder, and the text spans the second row. Content set
 * through setText or showStats resizes the shell to at most MAX_WIDTH and moves it back onto the
 * monitor. Closing happens once, guarded by the closed flag that the shell's dispose listener
 * sets: it removes the closeOnClick display filters and runs the close callback, whatever made the
 * popup go away.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * A small borderless window shown next to a control, e.g. the statistics of a tree node or a
 * validation message beside a text field. It shows an optional bold title and a text, and can
 * offer Refresh and Close buttons. It goes away with its owner control; the close callback runs
 * once when it goes away for whatever reason.
 */
public class PopupWindow {

	private static final int MAX_WIDTH = 480;

	private final Shell shell;
	private final StyledText text;
	private final Runnable onClose;
	/**
	 * Set only with closeOnClick, and kept so the same listener instance can be removed on close.
	 */
	private Listener outsideClickFilter;
	/**
	 * Set by closed() and checked by isDisposed, so the popup counts as gone as soon as its
	 * dispose listener runs.
	 */
	private boolean closed;

	/**
	 * @param location      where the popup's top-left corner goes, in display coordinates
	 * @param parent        the shell the popup belongs to
	 * @param owner         the control it is shown for; the popup is disposed with it
	 * @param onRefresh     run by the Refresh button; null for no Refresh button
	 * @param onClose       run once when the popup goes away; may be null
	 * @param closeOnClick  whether a click outside the popup or Esc closes it
	 * @param showButtons   whether the Refresh/Close button bar is shown
	 * @param title         a bold title above the text; may be null
	 */
	public PopupWindow(Point location, Shell parent, Control owner, Runnable onRefresh, Runnable onClose,
			boolean closeOnClick, boolean showButtons, String title) {
		this.onClose = onClose;
		// Without buttons, NO_FOCUS leaves the focus on the owner; with buttons, the shell can
		// take it.
		shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | (showButtons ? SWT.NONE : SWT.NO_FOCUS));
		Display display = shell.getDisplay();
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = 6;
		layout.marginHeight = 4;
		shell.setLayout(layout);
		shell.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));

		Label titleLabel = new Label(shell, SWT.NONE);
		titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleLabel.setBackground(shell.getBackground());
		titleLabel.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		if (title != null) {
			titleLabel.setText(title);
			// The font is shared from FontFactory, so it is not disposed here.
			titleLabel.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, display));
		}

		if (showButtons) {
			ToolBar bar = new ToolBar(shell, SWT.FLAT);
			bar.setBackground(shell.getBackground());
			if (onRefresh != null) {
				ToolItem refresh = new ToolItem(bar, SWT.PUSH);
				refresh.setImage(IconFactory.getImage(IconName.Refresh));
				refresh.setToolTipText("Refresh");
				refresh.addListener(SWT.Selection, e -> onRefresh.run());
			}
			ToolItem close = new ToolItem(bar, SWT.PUSH);
			close.setText("\u2715");
			close.setToolTipText("Close");
			close.addListener(SWT.Selection, e -> dispose());
		} else {
			// Fills the second cell of the first row so the text still starts on a new row.
			new Label(shell, SWT.NONE).setBackground(shell.getBackground());
		}

		text = new StyledText(shell, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI);
		text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		text.setBackground(shell.getBackground());
		text.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		text.setEditable(false);
		// Removing the caret means the read-only text shows no cursor.
		text.setCaret(null);

		shell.setLocation(location);
		shell.addDisposeListener(e -> closed());

		if (closeOnClick) {
			outsideClickFilter = this::onDisplayEvent;
			// Display filters see every mouse and key press, including those in other shells.
			display.addFilter(SWT.MouseDown, outsideClickFilter);
			display.addFilter(SWT.KeyDown, outsideClickFilter);
		}
		if (owner != null && !owner.isDisposed()) {
			// Disposing the owner disposes the popup, which then runs the close steps.
			owner.addListener(SWT.Dispose, e -> dispose());
		}
	}

	private void onDisplayEvent(Event e) {
		if (closed) {
			return;
		}
		if (e.type == SWT.KeyDown) {
			// Only Escape closes the popup; other keys pass through.
			if (e.keyCode == SWT.ESC) {
				dispose();
			}
			return;
		}
		// A press on a control in another shell, or on a widget that is not a control, closes the
		// popup; presses inside it do nothing.
		if (!(e.widget instanceof Control) || ((Control) e.widget).getShell() != shell) {
			dispose();
		}
	}

	private void closed() {
		if (closed) {
			return;
		}
		closed = true;
		// Filters are removed only while the display still exists, because a disposed display
		// rejects calls.
		if (outsideClickFilter != null && !shell.getDisplay().isDisposed()) {
			shell.getDisplay().removeFilter(SWT.MouseDown, outsideClickFilter);
			shell.getDisplay().removeFilter(SWT.KeyDown, outsideClickFilter);
		}
		if (onClose != null) {
			onClose.run();
		}
	}

	/** Shows a plain text. */
	public void setText(String message) {
		if (isDisposed()) {
			return;
		}
		text.setText(message == null ? "" : message);
		fit();
	}

	/** Shows a styled text, e.g. statistics with their values in bold. */
	public void showStats(StyledString stats) {
		if (isDisposed()) {
			return;
		}
		if (stats == null) {
			setText("");
			return;
		}
		text.setText(stats.getString());
		// The ranges index into the new string, so they are set after it.
		text.setStyleRanges(stats.getStyleRanges());
		fit();
	}

	public void setVisible(boolean visible) {
		if (isDisposed()) {
			return;
		}
		if (visible) {
			shell.setVisible(true);
		} else {
			shell.setVisible(false);
		}
	}

	public boolean isVisible() {
		return !isDisposed() && shell.isVisible();
	}

	public boolean isDisposed() {
		return closed || shell.isDisposed();
	}

	/** Closes the popup; later calls do nothing. */
	public void dispose() {
		if (isDisposed()) {
			return;
		}
		shell.dispose();
	}

	/** Same as {@link #dispose()}. */
	public void close() {
		dispose();
	}

	/** Sizes the popup to its text, at most {@value #MAX_WIDTH} pixels wide, inside the screen. */
	private void fit() {
		Point size = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (size.x > MAX_WIDTH) {
			// Recomputing with a width hint wraps the text, so a shell that would be 700 pixels
			// wide is limited to 480 and grows taller instead.
			size = shell.computeSize(MAX_WIDTH, SWT.DEFAULT);
		}
		shell.setSize(size);
		Rectangle screen = shell.getMonitor().getClientArea();
		Point at = shell.getLocation();
		// Clamps the position into the monitor's client area. On a 1920-wide screen starting at x
		// 0, a 400-wide popup at x 1700 moves to 1520.
		int x = Math.max(screen.x, Math.min(at.x, screen.x + screen.width - size.x));
		int y = Math.max(screen.y, Math.min(at.y, screen.y + screen.height - size.y));
		shell.setLocation(x, y);
		shell.layout(true, true);
	}
}

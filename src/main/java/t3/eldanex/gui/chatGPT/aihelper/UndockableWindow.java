/*
 * Moves a content composite between its original parent and a separate modeless shell. undock
 * creates the shell, sizes and places it near the cursor, moves the content into it and opens it.
 * dock, also reached by closing the shell, moves the content back, runs its callback and disposes
 * the shell. windowState, a store prefixed for the undocked window, supplies the size used when
 * placing it.
 */
package t3.eldanex.gui.chatGPT.aihelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.chatGPT.AiHelperUtils;
import app.utils.FeatureFlags2;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.DefaultStore;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/**
 * Undock support
 */
public class UndockableWindow {
	private final Composite originalParent;

	Shell window;
	private final Composite tabContent;
	private final Runnable onDock;
	private final Runnable onUndock;
	private String tabTitle;
	final ManagedPropertyStore windowState = DefaultStore.getDefault().prefixed("AI_Helper_UnDocked_Window");

	public UndockableWindow(Composite tabContent, String tabTitle, Runnable onDock, Runnable onUndock) {
		this.tabContent = tabContent;
		// The parent is captured once here, and dock always returns the content to it.
		this.originalParent = tabContent.getParent();
		this.tabTitle = tabTitle;
		this.onDock = onDock;
		this.onUndock = onUndock;

	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
		if (!SwtUtils.isNullOrDisposed(window)) {
			window.setText(tabTitle);
		}
	}

	public void undock(Display display) {
		if (display == null) {
			return;
		}
		// Undocking while a window is already open does nothing, so at most one window exists at a
		// time.
		if (!SwtUtils.isNullOrDisposed(window)) {
			return;
		}
		if (SwtUtils.isNullOrDisposed(tabContent) || SwtUtils.isNullOrDisposed(originalParent)) {
			return;
		}

		window = new Shell(display, SWT.SHELL_TRIM | SWT.MODELESS);
		window.setText(tabTitle);
		window.setLayout(GridLayoutBuilder.create().createLayout());
		// The minimum height follows the root shell's current height.
		window.setMinimumSize(500, SwtUtils.getRootShell(tabContent.getShell()).getSize().y);
		positionWindow(display);

		// Closing the window docks the content back instead of disposing it
		window.addListener(SWT.Close, event -> {
			// Cancelling the close stops SWT from disposing the shell together with the content
			// inside it; dock moves the content out first and then disposes the shell.
			event.doit = false;
			dock();
		});

		window.addControlListener(new BoundsResizeListener(UndockableWindow.this));

		// The content is reparented before layout and open, so the shell opens already showing it.
		tabContent.setParent(window);
		window.layout();
		setWindowIcon();
		window.open();
		onDock.run();
	}

	public void dock() {
		if (originalParent == null || SwtUtils.isNullOrDisposed(tabContent)) {
			return;
		}
		if (!SwtUtils.isNullOrDisposed(window)) {
			// The content leaves the window before disposeWindow, because disposing a shell
			// disposes its children.
			tabContent.setParent(originalParent);
			originalParent.layout();
			onUndock.run();
			disposeWindow();
		}
	}

	public void positionWindow(Display display) {
		final int[] wh = AiHelperUtils.readElementSize(windowState, 400, 600);
		final int width = wh[0];
		final int height = wh[1];
		window.setSize(width, height);

		final Point cursor = display.getCursorLocation();
		final Rectangle mb = AiHelperUtils.getMonitorBounds(display, cursor);
		final int offset = 20;
		// For example, a 400 by 600 window with the cursor at (1800, 100) on a 1920 by 1080
		// monitor at (0, 0) gets x = min(1820, 1520) = 1520 and y = min(120, 480) = 120, which
		// keeps its right and bottom edges on the monitor.
		final int x = Math.min(cursor.x + offset, mb.x + mb.width - width);
		final int y = Math.min(cursor.y + offset, mb.y + mb.height - height);
		window.setLocation(x, y);
	}

	public void disposeWindow() {
		if (!SwtUtils.isNullOrDisposed(window)) {
			window.dispose();
			// Clearing the field lets a later undock create a fresh window.
			window = null;
		}
	}

	public void setWindowIcon() {
		List<Image> imgs = new ArrayList<>();
		FeatureFlags2.addAppImages(imgs);
		// The first image collected becomes the icon; if none are found, the shell keeps its
		// default.
		if (CollectionUtils.isNotEmpty(imgs)) {
			window.setImage(imgs.get(0));
		}
	}

	public void show() {
		if (!SwtUtils.isNullOrDisposed(window)) {
			window.open();
		}
	}
}

/*
 * Base JFace window with a fixed width, a changeable height and a theme background color, plus
 * helpers to place, resize or move its shell. Each helper first checks the shell with
 * SwtUtils.isDisposed and returns without change when it reports disposed.
 */
package t3.eldanex.gui.tour;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.SwtUtils;
import t3.utils.gui.theming.Theme;

public abstract class SizedWindow extends Window {
	protected final int width;
	protected int height;
	protected Color backgroundColor;
	
	protected SizedWindow(Shell parent, int width, int height) {
		super(parent);
		this.width = width;
		this.height = height;
		// Takes the theme's primary-background color with system white as fallback;
		// Display.getCurrent is null off the UI thread, so the constructor must run there.
		this.backgroundColor = Theme.getColor("primary-background", Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
	}
	
	public void placeAt(Rectangle area) {
		Shell shell = getShell();
		if (SwtUtils.isDisposed(shell))
			return;
		
		shell.setLocation(area.x, area.y);
		shell.setSize(area.width, area.height);
	}
	
	/**
	 * These width and height parameters size only the shell and leave the fields unchanged.
	 */
	public void placeAt(int x, int y, int width, int height) {
		Shell shell = getShell();
		if (SwtUtils.isDisposed(shell))
			return;
		
		shell.setLocation(x, y);
		shell.setSize(width, height);
	}
		
	public void moveTo(int x, int y) {
		Shell shell = getShell();
		if (SwtUtils.isDisposed(shell))
			return;
		
		shell.setLocation(x, y);
	}
	
	/** Same as {@link #moveTo(int, int)}. */
	public void setPosition(int x, int y) {
		moveTo(x, y);
	}
	
	public void moveTo(Point location) {
		Shell shell = getShell();
		if (SwtUtils.isDisposed(shell))
			return;
		
		shell.setLocation(location.x, location.y);
	}
	
	public int getWidth() {
		return width;
	}
	
	public int getHeight() {
		return height;
	}

}

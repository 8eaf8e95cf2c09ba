/*
 * Holds one menu item's text, image and click action. The no-argument form builds an entry flagged
 * empty, with all three left null.
 */
package app.task.ui;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;

public class MenuEntry {

	final String text;
	final Image image;
	final Consumer action;
	final boolean empty;
	
	public MenuEntry() {
		this.text = null;
		this.image = null;
		this.action = null;
		this.empty = true;
	}
	
	public MenuEntry(String text, Image image, Consumer action) {
		this.text = text;
		this.image = image;
		this.action = action;
		this.empty = false;
	}
	
}

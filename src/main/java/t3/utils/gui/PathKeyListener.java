/*
 * Runs the given callback after every key release in a FilePickerField path text, whatever the
 * key, so navigation keys trigger it too.
 */
package t3.utils.gui;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Runs the edit callback of a {@link FilePickerField} after each key typed in its path text.
 */
class PathKeyListener extends KeyAdapter {
	final FilePickerField owner;
	final Runnable runnable;

	PathKeyListener(FilePickerField owner, Runnable runnable) {
		this.owner = owner;
		this.runnable = runnable;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		runnable.run();
	}
}

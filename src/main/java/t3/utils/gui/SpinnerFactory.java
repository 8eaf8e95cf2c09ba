/*
 * Makes a Spinner whose square size is the image key's size passed through SwtUtils.scaleX.
 */
package t3.utils.gui;

import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.SwtUtils;

/**
 * Creates {@link Spinner} widgets sized for the display.
 */
public final class SpinnerFactory {

	private SpinnerFactory() {
	}

	/** A stopped spinner of the given image size, scaled for the display. */
	public static Spinner create(Composite parent, int style, ImageKey key) {
		return new Spinner(parent, style, SwtUtils.scaleX(key.getSize()));
	}
}

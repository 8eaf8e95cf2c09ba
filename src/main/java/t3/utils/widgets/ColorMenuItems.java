/*
 * Builds a cascade submenu of radio items: No colour, eight palette entries with 12-pixel swatch
 * icons, and Custom..., which opens a ColorDialog. The current colour is read once, when the menu
 * is built, compared by RGB value and used to preselect one item. Every pick hands a newly created
 * Color, or null, to the consumer.
 */
package t3.utils.widgets;

import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A "Colour" cascade for context menus: a palette of colours, "No colour" and "Custom...". The
 * picked colour goes to the consumer (null for no colour); the current one is checked.
 */
public final class ColorMenuItems {

	/**
	 * NAMES and PALETTE are parallel arrays: index i of one belongs to index i of the other, so
	 * both must keep the same length and order.
	 */
	private static final String[] NAMES = { "Red", "Orange", "Yellow", "Green", "Teal", "Blue", "Purple", "Grey" };

	private static final RGB[] PALETTE = { new RGB(229, 57, 53), new RGB(251, 140, 0), new RGB(253, 216, 53),
			new RGB(67, 160, 71), new RGB(0, 137, 123), new RGB(30, 136, 229), new RGB(142, 36, 170),
			new RGB(117, 117, 117) };

	private ColorMenuItems() {
	}

	/**
	 * @param onPick receives the chosen colour, or null for none
	 * @param current the colour now set, or null
	 * @return the cascade item
	 */
	public static MenuItem create(Menu menu, Consumer<Color> onPick, Supplier<Color> current) {
		MenuItem cascade = new MenuItem(menu, SWT.CASCADE);
		cascade.setText("Colo&r");
		Menu sub = new Menu(cascade);
		cascade.setMenu(sub);
		Display display = menu.getDisplay();
		// current may be null or may supply null. A disposed colour is treated as no colour,
		// because its RGB can no longer be read.
		Color now = current == null ? null : current.get();
		RGB nowRgb = now == null || now.isDisposed() ? null : now.getRGB();

		MenuItem none = new MenuItem(sub, SWT.RADIO);
		none.setText("No colour");
		none.setSelection(nowRgb == null);
		none.addListener(SWT.Selection, e -> {
			// SWT sends Selection both to the radio item being unchecked and to the one being
			// checked, so only the newly selected item acts.
			if (none.getSelection()) {
				onPick.accept(null);
			}
		});
		new MenuItem(sub, SWT.SEPARATOR);
		// Starts true when there is no current colour, so Custom... is preselected only for a
		// colour that matches no palette entry.
		boolean matched = nowRgb == null;
		for (int i = 0; i < PALETTE.length; i++) {
			RGB rgb = PALETTE[i];
			MenuItem item = new MenuItem(sub, SWT.RADIO);
			item.setText(NAMES[i]);
			Image swatch = swatch(display, rgb);
			item.setImage(swatch);
			// Ties each swatch image to its item, so the image is freed when the menu item is
			// disposed.
			item.addDisposeListener(e -> swatch.dispose());
			item.setSelection(rgb.equals(nowRgb));
			matched |= rgb.equals(nowRgb);
			item.addListener(SWT.Selection, e -> {
				if (item.getSelection()) {
					// A new Color is created on every pick and passed to the consumer.
					onPick.accept(new Color(display, rgb));
				}
			});
		}
		new MenuItem(sub, SWT.SEPARATOR);
		MenuItem custom = new MenuItem(sub, SWT.RADIO);
		custom.setText("Custom...");
		// For example, a current RGB of (10, 20, 30) matches nothing, so Custom... starts checked
		// while No colour and the palette stay unchecked.
		custom.setSelection(!matched);
		custom.addListener(SWT.Selection, e -> {
			if (!custom.getSelection()) {
				return;
			}
			ColorDialog dialog = new ColorDialog(menu.getShell());
			// The dialog opens on the current colour when there is one.
			if (nowRgb != null) {
				dialog.setRGB(nowRgb);
			}
			// A cancelled dialog returns null, and then nothing is passed on.
			RGB picked = dialog.open();
			if (picked != null) {
				onPick.accept(new Color(display, picked));
			}
		});
		return cascade;
	}

	/**
	 * Fills a 12 by 12 image with the colour; the GC is disposed here, and the image is returned
	 * to the caller.
	 */
	private static Image swatch(Display display, RGB rgb) {
		Image image = new Image(display, 12, 12);
		GC gc = new GC(image);
		Color color = new Color(display, rgb);
		gc.setBackground(color);
		gc.fillRectangle(0, 0, 12, 12);
		gc.dispose();
		return image;
	}
}

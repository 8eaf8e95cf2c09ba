/*
 * Keeps the caller's label and the optional accelerator text in two fields and always writes their
 * combination to the native item, while the getText and setText overrides show callers only the
 * label. setAccelerator recomputes the key text and rewrites the combined label, and a later
 * setText keeps that key text. The placeholder image is created once per Display, stored in the
 * display's data under a class-specific key and disposed together with the display. The many alias
 * methods all just set that placeholder.
 */
package t3.utils.gui;

import org.eclipse.jface.bindings.keys.SWTKeySupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Menu item for the application's actions. On top of a plain SWT menu item it can reserve the
 * image column with a blank placeholder, so items without an icon line up with their neighbours
 * that have one, and it can keep the accelerator text in its label in step with its accelerator
 * (see {@link #setAccelerator(int, boolean)}), as used for the shortcuts of
 * {@link t3.utils.keys.ActionId}.
 */
public class ActionMenuItem extends MenuItem {

	/**
	 * Display data key of the shared placeholder image.
	 */
	private static final String PLACEHOLDER_KEY = ActionMenuItem.class.getName() + ".placeholder";

	/**
	 * Size of the placeholder image, the size of the menu icons.
	 */
	private static final int PLACEHOLDER_SIZE = 16;

	/**
	 * The label as set by the caller, without any accelerator text.
	 */
	private String label = "";

	/**
	 * Accelerator text shown after a tab in the label, or null for none.
	 */
	private String acceleratorText;

	public ActionMenuItem(Menu parent, int style) {
		super(parent, style);
	}

	/**
	 * Creates the item at the given position of the menu.
	 */
	public ActionMenuItem(Menu parent, int style, int index) {
		super(parent, style, index);
	}

	/**
	 * Creates a push item with the given text that calls the listener when selected.
	 */
	public static ActionMenuItem create(String text, Menu menu, Listener listener) {
		ActionMenuItem item = new ActionMenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addListener(SWT.Selection, listener);
		return item;
	}

	/**
	 * SWT widgets reject subclasses outside the SWT packages with ERROR_INVALID_SUBCLASS; this
	 * empty override lets the item be constructed.
	 */
	@Override
	protected void checkSubclass() {
		// Subclassing is intended: the widget behaviour is unchanged.
	}

	/**
	 * Shows a blank image of icon size, so the label lines up with items that have an icon.
	 */
	public void setEmptyImage() {
		// The image is shared by every item on the display, so callers must not dispose it.
		setImage(placeholderImage(getDisplay()));
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void applyDefaults() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void applyStyle() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void bindEnablement() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void initialize() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void refreshAccelerator() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void setBold() {
		setEmptyImage();
	}

	/**
	 * Same as {@link #setEmptyImage()}.
	 */
	public void setSeparatorBefore() {
		setEmptyImage();
	}

	/**
	 * Sets the accelerator, and with showInText also keeps its key text in the label on platforms
	 * where SWT does not draw the accelerator of a menu item itself. An accelerator of
	 * {@link SWT#NONE} removes the key text again.
	 *
	 * @param accelerator the SWT accelerator, modifiers combined with a key code
	 * @param showInText whether the key text belongs in the label
	 */
	public void setAccelerator(int accelerator, boolean showInText) {
		// The real accelerator is set in every case; only the key text in the label depends on the
		// flags.
		setAccelerator(accelerator);
		// For example, on win32 with Ctrl+F and showInText true, a label "Find" becomes
		// "Find\tCtrl+F"; on any other platform, or with SWT.NONE, the key text is cleared.
		if (showInText && accelerator != SWT.NONE && !drawsAcceleratorText()) {
			acceleratorText = SWTKeySupport.getKeyFormatterForPlatform()
					.format(SWTKeySupport.convertAcceleratorToKeyStroke(accelerator));
		} else {
			acceleratorText = null;
		}
		// super.setText is used because the override would store the combined text as the label
		// and the key text would then appear twice.
		super.setText(composeText());
	}

	/**
	 * Sets the label; an accelerator text added by {@link #setAccelerator(int, boolean)} is kept.
	 */
	@Override
	public void setText(String text) {
		checkWidget();
		if (text == null) {
			// SWT.error throws, so a null label never reaches the fields.
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		// The bare label is kept so that a later setAccelerator can recombine it with new key
		// text.
		label = text;
		super.setText(composeText());
	}

	/**
	 * Returns the label without the accelerator text added by {@link #setAccelerator(int, boolean)}.
	 */
	@Override
	public String getText() {
		checkWidget();
		return label;
	}

	private String composeText() {
		// The text after the tab is what the menu shows in its accelerator column.
		return acceleratorText == null ? label : label + '\t' + acceleratorText;
	}

	/**
	 * The GTK and macOS menus show the accelerator next to the label by themselves.
	 */
	private static boolean drawsAcceleratorText() {
		// Every platform except win32 is treated as drawing the key text itself.
		return !"win32".equals(SWT.getPlatform());
	}

	/**
	 * Returns the transparent placeholder image of the display, made once and disposed with it.
	 */
	private static Image placeholderImage(Display display) {
		Image image = (Image) display.getData(PLACEHOLDER_KEY);
		// A disposed cached image is replaced, so items never receive a disposed image.
		if (image == null || image.isDisposed()) {
			// A 24-bit direct palette with red, green and blue masks; the colour bytes do not
			// matter because alphaData overrides them.
			ImageData data = new ImageData(PLACEHOLDER_SIZE, PLACEHOLDER_SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
			// All-zero alpha: every pixel fully transparent.
			data.alphaData = new byte[PLACEHOLDER_SIZE * PLACEHOLDER_SIZE];
			Image created = new Image(display, data);
			display.setData(PLACEHOLDER_KEY, created);
			// disposeExec runs when the display is disposed, so the image lives as long as its
			// display.
			display.disposeExec(created::dispose);
			image = created;
		}
		return image;
	}

}

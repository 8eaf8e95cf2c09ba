package t3.utils.gui.proxy;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeState;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class NoticePanel extends Composite {
	/**
	 * Main message text.
	 */
	private final String text;

	/**
	 * Type of the message.
	 */
	private final NoticeSeverityLevel style;

	/**
	 * Text widget.
	 */
	private Link link;

	/**
	 * Create new instance with the specified text and style.
	 *
	 * @param parent Parent component
	 * @param text   Text
	 * @param style  Style to apply
	 */
	public NoticePanel(Composite parent, String text, NoticeSeverityLevel style) {
		super(parent, SWT.NONE);
		this.text = text;
		this.style = style;
		init();
	}

	/**
	 * Create new instance with the specified text, the style that shows the given icon (warning
	 * or info), and a listener for the hyperlink in the text.
	 *
	 * @param parent       Parent component
	 * @param text         Text
	 * @param icon         Icon shown left of the text
	 * @param linkListener Listener notified when the hyperlink is selected
	 */
	public NoticePanel(Composite parent, String text, IconName icon, Listener linkListener) {
		this(parent, text, icon == IconName.Warning ? NoticeSeverityLevel.WARNING : NoticeSeverityLevel.INFO);
		if (linkListener != null) {
			link.addListener(SWT.Selection, linkListener);
		}
	}

	/**
	 * Initialize user interface and other utilities.
	 */
	private void init() {
		setLayout(GridLayoutBuilder.create()
				.margins(5, 0)
				.columns(2)
				.spacing(5, 5)
				.build());

		setLayoutData(GridDataBuilder.create().grab(true, false).build());
		// Paints a rounded background in the severity colors; the border is one pixel smaller so
		// its right and bottom edges stay inside the bounds.
		addPaintListener(event -> {
			Point size = getSize();

			// draw background with rounded borders
			event.gc.setLineStyle(SWT.LINE_SOLID);
			event.gc.setForeground(style.foregroundColor);
			event.gc.setBackground(style.backgroundColor);
			event.gc.fillRoundRectangle(0, 0, size.x, size.y, 5, 5);
			event.gc.drawRoundRectangle(0, 0, size.x - 1, size.y - 1, 5, 5);
		});

		Label icon = new Label(this, SWT.NONE);
		icon.setLayoutData(GridDataBuilder.create()
				.align(SWT.BEGINNING, SWT.BEGINNING)
				.grab(false, false)
				.build());
		icon.setImage(IconFactory.load(style.icon));
		icon.setBackground(style.backgroundColor);

		link = new Link(this, SWT.WRAP);
		link.setLayoutData(GridDataBuilder.create()
				.align(SWT.FILL, SWT.CENTER)
				.grab(true, false)
				.build());
		link.setForeground(style.textColor);
		link.setBackground(style.backgroundColor);

		// In dark mode the area outside the rounded corners is black rather than the parent
		// background.
		if (ThemeState.current.isDarkMode()) {
			setBackground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		}

		link.setText(text);
	}

	/**
	 * Get displayed text and hyperlink.
	 *
	 * @return Pair instance with text and hyperlink.
	 */
	public Pair getTextAndLink() {
		return new Pair(text, link);
	}

	/**
	 * Add listener to the hyperlink.
	 *
	 * @param listener Listener.
	 */
	public void addLinkListener(SelectionListener listener) {
		link.addSelectionListener(listener);
	}

	/**
	 * Replace currently displayed message.
	 *
	 * @param replacement New text
	 */
	public void setMessage(String replacement) {
		link.setText(replacement);
	}

	/**
	 * Display panel.
	 */
	public void show() {
		if (SwtUtils.isNullOrDisposed(this)) {
			return;
		}

		if (isVisible()) {
			return;
		}

		this.setVisible(true);
		this.getParent().update();

		GridData data = (GridData) this.getLayoutData();
		data.exclude = false;

		this.getParent().layout(true, true);
	}

	/**
	 * Hide panel.
	 */
	public void hide() {
		if (SwtUtils.isNullOrDisposed(this)) {
			return;
		}

		if (!isVisible()) {
			return;
		}

		this.setVisible(false);

		// Assumes the layout data is a GridData, which init sets.
		GridData data = (GridData) this.getLayoutData();
		data.exclude = true;

		this.getParent().layout(true, true);
	}
}

/*
 * Shows a banner made of an icon label and a wrapping SWT Link, laid out in two columns and
 * spanning four columns of the parent's grid. The constructors pass defaults through to the last
 * one: SWT.BORDER style and no background. Link selections go to a LinkSelectionListener, which
 * receives the banner itself instead of the callback. The callback can therefore be swapped later
 * through setCallback or the package-visible field. setIcon and setText change the icon and
 * message after the banner is built.
 */
package t3.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/** A SWT {@link Composite} made of an icon {@link Label} and a {@link Link}. */
public class LinkBanner extends Composite {

	private Label iconLabel;
	private Link link;
	private Color bannerBackground = null;
	/**
	 * Replaced by setCallback. The listener gets the banner, not this value, so the swap needs no
	 * new listener.
	 */
	Consumer callback;

	public LinkBanner(Composite parent, String linkMessage, IconName image, Consumer callback) {
		this(parent, linkMessage, image, callback, SWT.BORDER);
	}
	
	public LinkBanner(Composite parent, String linkMessage, IconName image, Consumer callback, int style) {
		this(parent, linkMessage, image, callback, style, null);
	}
	
	public LinkBanner(Composite parent, String linkMessage, IconName image, Consumer callback, Color background) {
		this(parent, linkMessage, image, callback, SWT.BORDER, background);
	}
	
	public LinkBanner(Composite parent, String linkMessage, IconName image, Consumer callback, int style, Color background) {
		super(parent, style);
		
		// Fills the width and spans four columns of the parent's GridLayout.
		setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(4, 1).build());
		
		setLayout(GridLayoutBuilder.create().setNumColumns(2).build());

		// The colour is given to the composite and to each child separately, because SWT children
		// keep their own background by default.
		if (background != null) {
			setBackground(background);
		}

		iconLabel = new Label(this, SWT.NONE);
		iconLabel.setImage(IconFactory.get(image));
		// Top alignment keeps the icon beside the first line when the link text wraps over several
		// lines.
		iconLabel.setLayoutData(GridDataBuilder.defaults().align(SWT.CENTER, SWT.BEGINNING).build());

		link = new Link(this, SWT.WRAP);
		// Grabbing space in both directions lets SWT.WRAP break long messages to fit the banner's
		// width.
		link.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		if (background != null) {
			link.setBackground(background);
			iconLabel.setBackground(background);
		}

		this.callback = callback;
		// As an SWT Link, the message may contain <a> tags; selecting one fires the listener added
		// below.
		link.setText(linkMessage);
		link.addSelectionListener(new LinkSelectionListener(this));
	}
	
	public void setIcon(IconName newIcon) {
		// Swaps only the image; the parent is not laid out again here.
		iconLabel.setImage(IconFactory.get(newIcon));
	}
	public void setCallback(Consumer newCallback) {
		this.callback = newCallback;
	}
	
	public void setText(String linkMessage) {
		link.setText(linkMessage);
	}
	
}

/*
 * Plain value holder for a banner's button; the handler is called with the banner composite, so
 * whatever it creates can use the banner as its parent.
 */
package t3.utils.gui.license.notice;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.icons.IconName;

/**
 * The button of a licence banner: its label, its icon (may be null) and what it does, given the
 * banner as parent.
 */
class NoticeAction {
	final String description;
	final IconName icon;
	final Consumer<Composite> handler;

	NoticeAction(String description, IconName icon, Consumer<Composite> handler) {
		this.description = description;
		this.icon = icon;
		this.handler = handler;
	}
}

/*
 * Fixed set of three severities read by notice panels through public fields. Each level carries
 * its icon and three colours, all created once when the enum is initialised.
 */
package t3.utils.gui.proxy;

import org.eclipse.swt.graphics.Color;

import t3.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconName;

/**
 * Severity of a {@link NoticePanel}: its icon and the colours of its border, background and text.
 */
public enum NoticeSeverityLevel {
	INFO(IconName.Info, ColorFactory.fromRgb(153, 194, 230), ColorFactory.fromRgb(232, 242, 251), ColorFactory.fromRgb(20, 50, 80)),
	WARNING(IconName.Warning, ColorFactory.fromRgb(230, 200, 120), ColorFactory.fromRgb(253, 246, 224), ColorFactory.fromRgb(90, 65, 0)),
	/**
	 * ERROR uses the same icon as WARNING; only its red colours set it apart.
	 */
	ERROR(IconName.Warning, ColorFactory.fromRgb(225, 140, 140), ColorFactory.fromRgb(252, 232, 232), ColorFactory.fromRgb(120, 20, 20));

	/** The icon left of the text. */
	public final IconName icon;
	/** Colour of the rounded border. */
	public final Color foregroundColor;
	/** Colour of the panel's background. */
	public final Color backgroundColor;
	/** Colour of the text. */
	public final Color textColor;

	NoticeSeverityLevel(IconName icon, Color foregroundColor, Color backgroundColor, Color textColor) {
		this.icon = icon;
		this.foregroundColor = foregroundColor;
		this.backgroundColor = backgroundColor;
		this.textColor = textColor;
	}
}

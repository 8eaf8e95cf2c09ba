/*
 * The dialog reads the style once, in its constructor, where a null style becomes TITLE.
 */
package t3.utils.gui.wizard;

/**
 * How a {@link WizardDialog} shows its header: {@link #NONE} hides the title area so the pages use
 * the whole dialog, {@link #TITLE} keeps the title and message area above the pages.
 */
public enum DialogStyle {
	NONE,
	TITLE
}

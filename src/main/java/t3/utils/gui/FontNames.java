/*
 * Lists the named fonts as a point change from the system font plus SWT style bits, which
 * FontFactory reads when it builds each font.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;

/**
 * The program's named fonts, each given as a height change in points from the system font and an
 * SWT style ({@link SWT#NORMAL}, {@link SWT#BOLD}). {@link FontFactory} creates them.
 */
public enum FontNames {

	BOTTOM_TOOLBAR_LABEL_FONT(-1, SWT.NORMAL),
	DIALOG_ERROR_MESSAGE_FONT(-1, SWT.NORMAL),
	DIALOG_TITLE_DESCRIPTION_FONT(0, SWT.NORMAL),
	DIALOG_TITLE_MAIN_FONT(0, SWT.BOLD),
	DISMISSIBLE_DIALOG_MAIN_FONT(0, SWT.NORMAL),
	DISMISSIBLE_DIALOG_SWITCHER_FONT(-1, SWT.NORMAL),
	DISMISSIBLE_DIALOG_TITLE_FONT(0, SWT.BOLD),
	/**
	 * On a 9-point system font this yields an 11-point bold font.
	 */
	HIGHLIGHT_TITLE(2, SWT.BOLD),
	IN_APP_REGISTRATION_DIALOG_TITLE_FONT(4, SWT.BOLD),
	SIDEBAR_TAB_FONT(0, SWT.NORMAL);

	final int heightDelta;
	final int style;


	FontNames(int heightDelta, int style) {
		this.heightDelta = heightDelta;
		this.style = style;
	}
}

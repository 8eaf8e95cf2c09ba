/*
 * Enum pairing each MessageDialog image kind with an SWT system icon constant, so one value serves
 * both as the int for MessageDialog-style parameters and as the source of an Image.
 */
package app.utils.gui.dialogs;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The icon of a message: its dialog kind ({@link #imageID}, as {@link MessageDialog} takes it)
 * and the matching system image.
 */
public enum MessageIcon {

	NONE(MessageDialog.NONE, SWT.NONE),
	ERROR(MessageDialog.ERROR, SWT.ICON_ERROR),
	INFORMATION(MessageDialog.INFORMATION, SWT.ICON_INFORMATION),
	QUESTION(MessageDialog.QUESTION, SWT.ICON_QUESTION),
	WARNING(MessageDialog.WARNING, SWT.ICON_WARNING);

	/** The dialog kind for {@link MessageDialog} and {@link MessageBoxes}' image type parameters. */
	public final int imageID;

	private final int systemImage;

	MessageIcon(int imageID, int systemImage) {
		this.imageID = imageID;
		this.systemImage = systemImage;
	}

	/** The system image (not to be disposed), or null for {@link #NONE}. */
	public Image getImage(Display display) {
		// A null display also gives null, so a label can take the result directly and show no
		// image.
		return (systemImage == SWT.NONE || display == null) ? null : display.getSystemImage(systemImage);
	}
}

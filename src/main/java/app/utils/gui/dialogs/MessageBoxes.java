package app.utils.gui.dialogs;

import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.ExceptionMapper;
import t3.utils.logging.ErrorLogger;
import t3.utils.store.AppPreferences;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

/** Related to MessageBox, but allowing a bit more choice */
public class MessageBoxes {

	// Don't be constructing these
	private MessageBoxes() {}

	/**
	 * Shows a modal dialog with illustration and a number of labeled buttons.
	 * Example: showOptions(shell,
	 * 	title, message, MessageDialog.QUESTION, new String[] {"Save", "Don't Save", "Cancel"}, 0);
	 * @param shell Shell so we can keep owner/parent relationship
	 * @param title Title for window
	 * @param message Content of window
	 * @param imageType Dialog kind (MessageDialog.ERROR etc.), controls image used
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex Which button is selected by default (0 index)
	 * @return Int index of button clicked. 0-index. Or -1 if window was closed otherwise
	 */
	public static int showOptions(Shell shell, String title, String message, int imageType, String[] buttonLabels,  int defaultButtonIndex) {
		return showOptionsWithContent(shell, title, message, imageType, buttonLabels, defaultButtonIndex, null);
	}
	
	/**
	 * Shows a modal dialog with illustration and a number of labeled buttons.
	 * Example: showOptions(shell,
	 * 	title, message, MessageDialog.QUESTION, new String[] {"Save", "Don't Save", "Cancel"}, 0);
	 * @param shell Shell so we can keep owner/parent relationship
	 * @param title Title for window
	 * @param message Content of window
	 * @param imageType Dialog kind (MessageDialog.ERROR etc.), controls image used
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex Which button is selected by default (0 index)
	 * @param contentFunction Custom to add content into the dialog body.
	 * @return Int index of button clicked. 0-index. Or -1 if window was closed otherwise
	 */
	public static int showOptionsWithContent(Shell shell, String title, String message, int imageType, String[] buttonLabels, int defaultButtonIndex,
			Function contentFunction) {
		int result = new PromptDialog(shell, title, null, message, imageType, 
				buttonLabels, defaultButtonIndex, contentFunction).open();
				
		// Focus goes back to the parent shell after the modal closes, whatever the result was.
		SwtUtils.restoreFocus(shell);
		return result;
	}

	/**
	 * Shows a modal dialog with illustration and a number of labeled buttons.
	 * @param shell Shell so we can keep owner/parent relationship
	 * @param title Title for window
	 * @param contentFunction Custom to add content into the dialog body.
	 * @param imageType Dialog kind (MessageDialog.ERROR etc.), controls image used
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex Which button is selected by default (0 index)
	 * @return Int index of button clicked. 0-index. Or -1 if window was closed otherwise
	 */
	public static int showOptionsWithBody(Shell shell, String title, Function<Composite, ? extends Control> contentFunction, int imageType, String[] buttonLabels, int defaultButtonIndex) {
		int result = new PromptDialog(shell, title, null, null, imageType, 
				buttonLabels, defaultButtonIndex, contentFunction).open();
				
		SwtUtils.restoreFocus(shell);
		return result;
	}

	/**
	 * Shows a modal dialog with illustration and a number of labeled buttons.
	 * Example: showOptions(shell,
	 * 	title, message, MessageDialog.QUESTION, new String[] {"Save", "Don't Save", "Cancel"}, 0);
	 * @param shell Shell so we can keep owner/parent relationship
	 * @param title Title for window
	 * @param message Content of window
	 * @param imageType Dialog kind (MessageDialog.ERROR etc.), controls image used
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex Which button is selected by default (0 index)
	 * @return Int index of button clicked. 0-index. Or -1 if window was closed otherwise
	 */
	public static int showLayoutOptions(Shell shell, String title, String message, int imageType, String[] buttonLabels, int defaultButtonIndex) {
		int result = new LayoutDialog(shell, title, null, message, imageType, 
				buttonLabels, defaultButtonIndex).open();
				
		SwtUtils.restoreFocus(shell);
		return result;
	}


	/**
	 * Shows a confirm-type message with OK or Cancel buttons, with an additional
	 * "don't show again" checkbox. If a choice was remembered for this key, that
	 * choice is taken and the dialog is not shown.
	 * @return true if user hits the "OK" button, false otherwise
	 */
	public static boolean showConfirm(Shell shell, String title, String message, String key) {
		int result = showCheckedOptions(shell, title, message, MessageDialog.CONFIRM, key,
				new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL }, 0, 1);
		// Cancel, closing the window or a remembered Cancel all give false.
		return (result == 0);
	}
	
	/**
	 * Shows the user a not-quite warning message and
	 * collects whether they want to not be bothered again.
	 * If the dialog is again shown to the user, it will silently
	 * return the user's choice instead.
	 * @param shell shell parent
	 * @param title dialog title
	 * @param message
	 * @param key Unique key for this message for remembering user preference
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex 0-based index of button that should be default indicated
	 * @param dontRememberIndex Do not remember clicks of this button index
	 * @return The index of the button the user clicked, either now or previously
	 */
	public static int showCheckedOptions(Shell shell, String title, String message, int imageType, String key, String[] buttonLabels, 
			int defaultButtonIndex, int dontRememberIndex) {
		return showRememberedOptions(shell, title, message, imageType, key, buttonLabels, defaultButtonIndex, dontRememberIndex, null);
	}

	/**
	 * Shows the user a not-quite warning message and
	 * collects whether they want to not be bothered again.
	 * If the dialog is again shown to the user, it will silently
	 * return the user's choice instead.
	 * @param shell shell parent
	 * @param title dialog title
	 * @param contentFunction Function to add content to message.
	 * @param key Unique key for this message for remembering user preference
	 * @param buttonLabels Array of button labels
	 * @param defaultButtonIndex 0-based index of button that should be default indicated
	 * @param dontRememberIndex Do not remember clicks of this button index
	 * @return The index of the button the user clicked, either now or previously
	 */
	public static int showCheckedOptionsWithBody(Shell shell, String title, Function contentFunction, int imageType, String key, String[] buttonLabels, 
			int defaultButtonIndex, int dontRememberIndex) {
		return showRememberedOptions(shell, title, null, imageType, key, buttonLabels, defaultButtonIndex, dontRememberIndex, contentFunction);
	}


	private static int showRememberedOptions(Shell shell, String dialogTitle, String message, int dialogImageType, String key,
			String[] buttonLabels, int defaultButtonIndex, int dontRememberIndex, Function contentFunction) {
		// check remembered answer first and return that
		int storedAnswer = AppPreferences.getInstance().getDialogPrefs().getRememberedAnswer(key);
		// A remembered answer of 0 or more skips the dialog entirely, and the checkbox cannot be
		// shown again for this key.
		if (storedAnswer >= 0) {
			return storedAnswer;
		}
		DontShowAgainDialog dialog = new DontShowAgainDialog(shell, dialogTitle, null, message, dialogImageType,
				buttonLabels, defaultButtonIndex, contentFunction);
		int result = dialog.open();
		// A closed window returns -1 and is never remembered, even if the checkbox was ticked.
		if (-1 == result) return result; // Some failure if dialog broke

		// Clicks on dontRememberIndex are not stored, so for showConfirm a ticked Cancel still
		// shows the dialog next time.
		if (dialog.isDontShowAgain() && (result != dontRememberIndex)) {
			AppPreferences.getInstance().getDialogPrefs().setRememberedAnswer(key, result);
		}
		return result;
	}
	
	/**
	 * Shows a modal dialog with illustration, text and a number of labeled buttons.
	 * Also a check button for information determining more choices. See ChoiceResult.
	 * @return The index of the button clicked (-1 if window was closed otherwise) and the details result.
	 */
	public static ChoiceResult showChoiceWithDetails(Shell shell, String dialogTitle, String message, int imageType,
			String[] buttonLabels, int defaultButtonIndex, String detailsText, String[] detailsLabels, int detailsCheckIndex) {
		ChoiceWithDetailsDialog dialog = new ChoiceWithDetailsDialog(shell, dialogTitle, message, 
				imageType, buttonLabels, defaultButtonIndex, detailsText, detailsLabels, detailsCheckIndex);
		int rc = dialog.open();
		ChoiceResult result = new ChoiceResult();
		// The details result is taken from the dialog even when it was closed with -1.
		result.detailsResult = dialog.getDetailsResult();
		if (-1 == rc) {
			result.buttonIndex = rc;
		} else {
			result.buttonIndex = rc;
		}
		return result;
	}

	////////////////////////////////////////////////////////////////////
	// SIMPLE INFORMATIONAL DIALOGS

	/**
	 * Shows a status message with the given icon.
	 * @param icon Suggested icon to present (ERROR, WARNING, INFO, etc.)
	 * @return The result of the message box, or -1 if the shell is busy and nothing was shown.
	 */
	public static int showStatusMessage(Shell shell, MessageIcon icon, String dialogTitle, String message) {
		// When the shell is busy nothing is shown and -1 is returned, so callers cannot tell this
		// apart from a closed window.
		if (SwtUtils.isShellBusy(shell)) return -1;
		return MessageBox.show(shell, dialogTitle, message, MessageBox.builder().withIcon(icon));
	}
	
	/**
	 * Log and display an error message.
	 */
	public static int showError(Shell shell, String dialogTitle, String message) {
		return logAndShowError(shell, dialogTitle, message, null);
	}

	/** 
	 * Show an error dialog with a cause.
	 */
	
	public static int showErrorWithCause(Shell shell, String dialogTitle, String message, Throwable cause) {
		// The cause is logged once here and passed on to ErrorLogger as well.
		Logger.error(cause);
		return logAndShowError(shell, dialogTitle, ExceptionMapper.describe(message, cause), cause);
	}

	public static int showErrorException(Shell shell, String dialogTitle, Throwable ex) {
		Logger.error(ex);
		// An empty message leaves the text to ExceptionMapper's description of the exception.
		return logAndShowError(shell, dialogTitle, ExceptionMapper.describe("", ex), ex);
	}
	
	private static int logAndShowError(Shell shell, String dialogTitle, String message, Throwable cause) {
		// Errors are handed to ErrorLogger even when the shell is busy and no message appears.
		ErrorLogger.logError(dialogTitle, cause);
		return showStatusMessage(shell, MessageIcon.ERROR, dialogTitle, message);
	}
	
	public static int showWarningWithCause(Shell shell, String dialogTitle, String message, Throwable cause) {
		return showStatusMessage(shell, MessageIcon.WARNING, dialogTitle, ExceptionMapper.describe(message, cause));
	}
	
	/** 
	 * Show a warning status message.
	 */
	public static void showWarning(Shell shell, String dialogTitle, String message) {
		// Warnings use the status message path, so they are skipped when the shell is busy.
		showWarningOrDialog(shell, dialogTitle, message, true);
	}
	
	public static void showWarningOrDialog(Shell shell, String dialogTitle, String message, boolean useStatusMessage) {
		if (useStatusMessage) {
			showStatusMessage(shell, MessageIcon.WARNING, dialogTitle, message);
		} else {
			// The dialog path has no busy-shell check and is always shown.
			MessageDialog.openWarning(shell, dialogTitle, message);
		}
	}
	
	/** 
	 * Show an information dialog, unless the shell is busy
	 */
	public static void showInfo(Shell shell, String dialogTitle, String message) {
		// Nothing is shown when busy, and focus is only restored after a dialog was shown.
		if (SwtUtils.isShellBusy(shell)) return;
		MessageDialog.openInformation(shell, dialogTitle, message);
		SwtUtils.restoreFocus(shell);
	}
	
	/**
	 * Shows a "do you (dialog msg)?" message with yes or no and returns the answer.
	 * User is implied to want to answer one of Yes or No so no "Cancel"-button need
	 * be imagined.
	 * @return true if yes was hit, false if anything else hit
	 */
	public static boolean askYesNo(Shell shell, String dialogTitle, String message) {
		return showOptions(shell, dialogTitle, message, MessageDialog.QUESTION, 
				new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL}, 0) == 0;
	}
	
	/**
	 * Shows a "do you (dialog msg)?" message with Yes, No and Cancel and returns the result.
	 * @return Returns true on yes, false on no, null on cancel
	 */
	public static Boolean askYesNoCancel(Shell shell, String dialogTitle, String message) {
		int rc = showOptions(shell, dialogTitle, message, MessageDialog.QUESTION_WITH_CANCEL, 
				new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
		// showOptions already restores focus, so this is a second restore.
		SwtUtils.restoreFocus(shell);
		if (rc == 0) return true;
		if (rc == 1) return false;
		// Cancel and closing the window both give null, so callers must check for null before
		// unboxing.
		return null;
	}
	
	
	/**
	 * Shows a "do you (dialog msg)?" message with OK/Cancel options and returns the answer.
	 * User is implied to want to answer one of OK or Cancel so no Dismiss-button
	 * @return true if OK was hit, false if anything else hit
	 */
	public static boolean askOkCancel(Shell shell, String dialogTitle, String message) {
		return showOptions(shell, dialogTitle, message, MessageDialog.CONFIRM, 
				new String[]{IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL}, 0) == 0;
	}
	
	/** 
	 * Show a confirm dialog with a custom confirm button and Cancel.
	 * @return true if the confirm button was hit, false otherwise.
	 */
	public static boolean askCustomConfirm(Shell shell, String title, String message,
			String confirmString) {
		// Closing the window counts as not confirmed.
		return askWithLabel(shell, title, message, confirmString, MessageDialog.CONFIRM);
	}
	
	/**
	 * Show a warning dialog with a custom OK button and Cancel
	 */
	public static boolean askCustomLabelled(Shell shell, String title, String label, String okString) {
		return askWithLabel(shell, title, label, okString, MessageDialog.WARNING);
	}

	private static boolean askWithLabel(Shell shell, String title, String message, String okString, int iconType) {
		// The custom label takes index 0, so only that button returns true.
		return showOptionsWithContent(shell, title, message, iconType, 
				new String[]{okString, IDialogConstants.CANCEL_LABEL}, 0, null) == 0;
	}

	////////////////////////////////////////////////////////////////////
	// OTHER NAMES CALLERS USE FOR THE METHODS ABOVE

	/** Same as {@link #showErrorException}. */
	public static int showError(Shell shell, String dialogTitle, Throwable ex) {
		return showErrorException(shell, dialogTitle, ex);
	}

	/** Same as {@link #showErrorWithCause}. */
	public static int showError(Shell shell, String dialogTitle, String message, Throwable cause) {
		return showErrorWithCause(shell, dialogTitle, message, cause);
	}

	/** Same as {@link #showErrorException}. */
	public static int showException(Shell shell, String dialogTitle, Throwable ex) {
		return showErrorException(shell, dialogTitle, ex);
	}

	/** Same as {@link #showInfo}. */
	public static void showInformation(Shell shell, String dialogTitle, String message) {
		showInfo(shell, dialogTitle, message);
	}

	/** Same as {@link #showInfo}. */
	public static void showMessage(Shell shell, String dialogTitle, String message) {
		showInfo(shell, dialogTitle, message);
	}

	/** Same as {@link #askYesNo}. */
	public static boolean confirm(Shell shell, String dialogTitle, String message) {
		return askYesNo(shell, dialogTitle, message);
	}

	/** Same as {@link #showConfirm}: OK or Cancel with a "don't show again" checkbox. */
	public static boolean confirmWithToggle(Shell shell, String title, String message, String key) {
		return showConfirm(shell, title, message, key);
	}

	/** Same as {@link #showCheckedOptions}. */
	public static int openMessage(Shell shell, String title, String message, int imageType, String key,
			String[] buttonLabels, int defaultButtonIndex, int dontRememberIndex) {
		return showCheckedOptions(shell, title, message, imageType, key, buttonLabels, defaultButtonIndex, dontRememberIndex);
	}

	/** Same as {@link #showCheckedOptions}. */
	public static int openRemembered(Shell shell, String title, String message, int imageType, String key,
			String[] buttonLabels, int defaultButtonIndex, int dontRememberIndex) {
		return showCheckedOptions(shell, title, message, imageType, key, buttonLabels, defaultButtonIndex, dontRememberIndex);
	}

	/** Same as {@link #showCheckedOptionsWithBody}. */
	public static int open(Shell shell, String title, Function contentFunction, int imageType, String key,
			String[] buttonLabels, int defaultButtonIndex, int dontRememberIndex) {
		return showCheckedOptionsWithBody(shell, title, contentFunction, imageType, key, buttonLabels, defaultButtonIndex, dontRememberIndex);
	}

    /**
     * The returned function builds new widgets on each call and must run on the UI thread with a
     * live parent.
     */
    public static Function<Composite, Control> createLinkContent(String label) {
    	return (parent) -> {
  		  Composite pLabelContainer = new Composite(parent, SWT.NONE);
  		  pLabelContainer.setLayout(GridLayoutBuilder.create().build());
      	  Link pLink = new Link(pLabelContainer, SWT.WRAP);
  		  pLink.setLayoutData(GridDataBuilder.createDefault().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
  		  pLink.setText(label);
 		  
  		  // Link text may hold anchor markup; the opener handles clicks on it.
  		  SwtUtils.attachLinkOpener(pLink);
 		 
  		  return pLabelContainer;
     	};
    }
}

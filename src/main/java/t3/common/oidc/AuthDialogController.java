package t3.common.oidc;

import org.eclipse.jface.dialogs.Dialog;

import t3.utils.swt.SwtUtils;

/**
 * Shows and later closes the single user-code dialog; every dialog access is routed through the UI
 * thread.
 */
public class AuthDialogController {
	private Dialog dialog;

	/**
	 * Shows, on the GUI thread, a dialog asking the user to open the verification URI and type the user code.
	 * @param verificationUri page the user has to open
	 * @param userCode code to copy and use on authentication page
	 * @param target what the user signs in to
	 */
	public void showVerificationDialog(String verificationUri, String userCode, String target) {
		SwtUtils.runInUiThread(() -> {
			String message = "To complete authentication to " + target + ", please browse to <a href=\"" +
					verificationUri + "\">" + verificationUri + "</a> and type the following code:";
			dialog = new UserCodeDialog(message, userCode);
			dialog.open();
		});
	}

	public void closeDialog() {
		SwtUtils.runInUiThread(() -> {
			// The close may run before any dialog was shown, so a missing dialog is ignored.
			if (dialog != null) {
				dialog.close();
			}
		});
	}
}

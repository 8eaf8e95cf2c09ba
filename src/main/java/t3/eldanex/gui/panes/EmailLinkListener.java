/*
 * Reads the shared AtomicReference at click time, closes what it holds if that is a Dialog, and
 * then always opens the verification dialog.
 */
package t3.eldanex.gui.panes;

import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.common.licensing.dialog.VerificationDialog;

/**
 * The "verify your email here" link of the refresh notice: closes the notice and opens the
 * e-mail verification.
 */
class EmailLinkListener extends SelectionAdapter {

	private final AtomicReference<?> notice;

	/** @param owner the refresh item's listener, which shows the notice */
	EmailLinkListener(RefreshListener owner, AtomicReference<?> notice) {
		this.notice = notice;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Anything that is not a Dialog, including an empty reference, is left open.
		if (notice.get() instanceof Dialog dialog) {
			dialog.close();
		}
		VerificationDialog.show();
	}
}

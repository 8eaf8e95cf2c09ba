/*
 * Dialog reporting that no licence is active, with its body supplied by NoLicensePage, a size it
 * cannot shrink below, centring over the parent shell and a single Close button.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NoActiveLicenseDialog extends TrayDialog {

    /**
     * Differs from JFace's OK (0) and Cancel (1) codes, so callers can tell the body's close
     * action apart from the Close button.
     */
    public static final int CLOSE_RETURN_CODE = 2;

    public NoActiveLicenseDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("No active license");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Runnable closeCallback = () -> {
            setReturnCode(CLOSE_RETURN_CODE);
            close();
        };
        return new NoLicensePage("").addNoLicenseBody(parent, closeCallback);
    }

    @Override
    protected void initializeBounds() {
        // The minimum size is taken after the initial bounds are applied, so the dialog cannot be
        // made smaller than its first computed size.
        super.initializeBounds();
        getShell().setMinimumSize(getShell().getSize());
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        Rectangle parentSize = getParentShell().getBounds();
        // Centres on the parent shell: a parent at x 100 with width 800 and a 400-wide dialog
        // gives (800 - 400) / 2 + 100 = 300.
        int locationX = (parentSize.width - initialSize.x) / 2 + parentSize.x;
        int locationY = (parentSize.height - initialSize.y) / 2 + parentSize.y;
        return new Point(locationX, locationY);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The single Close button uses CANCEL_ID, so pressing it returns the Cancel code rather
        // than CLOSE_RETURN_CODE.
        createButton(parent, IDialogConstants.CANCEL_ID, "Close", false);
    }
}

/*
 * Modal dialog that invites people to a resource by email. The user types addresses into one text
 * box. Pressing OK parses them into ShareRecipient objects, hands them and the resource's target
 * to a QuickShare operation, and sends the invitation under a busy cursor. The inputs stay
 * disabled while it sends. Telemetry records the opening and each send attempt together with its
 * outcome.
 */
package t3.sharing.quickshare;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.mongodb.app.AppStartup;
import t3.sharing.ConnectionShareDialog;
import t3.sharing.QuickShare;
import t3.sharing.ShareOperationListener;
import t3.sharing.ShareRecipient;
import t3.sharing.SharedResource;
import t3.sharing.api.InvitationRepository;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.telemetry.AiHelperTelemetry;
import app.utils.connman.ConnectionHandle;
import app.utils.gui.dialogs.BaseDialog;
import app.utils.gui.dialogs.MessageBoxes;

public class QuickShareDialog extends BaseDialog {

    private final SharedResource resource;
    private Text emailText;
    private QuickShare shareOperation;
    /**
     * Refilled on each OK press, and its size is the recipient count that the send telemetry
     * reports.
     */
    private ArrayList recipients;

    public QuickShareDialog(Shell parentShell, SharedResource resource) {
        super(parentShell);
        this.resource = resource;

        setPreferredSize(500, -1);
        setDialogTitle("Quick Share " + resource.getShareType().getDescription());

        AiHelperTelemetry.INSTANCE.logQuickShareInvitationOpened(resource.getId());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        // Add heading
        addHeading(container, "Share resource: " + resource.getName());

        // Add description label
        String infoText = """
                Please type the email addresses of the users you would like to share this resource
                with separated by commas or line breaks. You will receive a notification once they
                receive and accept the file.
                """;
        addDescription(container, infoText);

        // Add email input area
        emailText = (Text) ToolBarFactory.textFactory.create(container);
        emailText.setLayoutData(GridDataBuilder.create()
                .fill(true, true)
                .build());

        return container;
    }

    /**
     * Locks the text box and the OK and Cancel buttons together, so the user can neither edit,
     * resubmit nor cancel while a send is pending; it assumes the buttons already exist.
     */
    private void setInputsEnabled(boolean enabled) {
        emailText.setEnabled(enabled);
        getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        getButton(IDialogConstants.CANCEL_ID).setEnabled(enabled);
    }

    @Override
    protected void okPressed() {
        shareOperation = new QuickShare();
        shareOperation.addListener(new ShareOperationListener());
        shareOperation.setResource(resource.getTarget());
        
        // Parse recipients
        TreeSet<String> allRecipients = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        recipients = Arrays.stream(emailText.getText().strip().split("[,\\s]+"))
                .filter(Predicate.not(String::isEmpty))
                .filter(allRecipients::add)
                .map(ShareRecipient::new)
                .collect(Collectors.toCollection(ArrayList::new));
                
        shareOperation.setRecipients(recipients);

        // The inputs are disabled before the possible connection dialog, so the form cannot change
        // while that dialog is open.
        setInputsEnabled(false);

        // A connection target opens an extra dialog first
        var shareTarget = shareOperation.resolveTarget();

        if(shareTarget instanceof ConnectionHandle connectionHandle) {
            var selectNode = new ConnectionShareDialog(getShell(),
                    Collections.singletonList(connectionHandle));
            // Cancelling the connection dialog undoes the lock and leaves this dialog open without
            // sending anything.
            if (selectNode.open() != Window.OK) {
                setInputsEnabled(true);
                return;
            }
        }

        // Send invitation with busy indicator
        AtomicBoolean invitationResult = new AtomicBoolean();
        
        BusyIndicator.showWhile(getShell().getDisplay(), () -> {
            AppStartup.runOnUiThread(() -> {
                invitationResult.set(InvitationRepository.sendInvitation(shareOperation));
            });
        });

        // A failed send keeps the dialog open with its inputs enabled again so the user can retry;
        // only a successful send reaches super.okPressed, which closes it.
        if (!invitationResult.get()) {
            MessageBoxes.showWarning(getShell(), "Quick Share resource",
                "Resource could not be quick-shared. Please try again later.");

            AiHelperTelemetry.INSTANCE.logOnQuickShareInvitationSent(
                resource.getId(), recipients.size(), false);

            setInputsEnabled(true);
        } else {
            AiHelperTelemetry.INSTANCE.logOnQuickShareInvitationSent(
                resource.getId(), recipients.size(), true);

            super.okPressed();
        }
    }

    @Override
    protected Point getInitialSize() {
        var size = super.getInitialSize();
        // The size is fixed in scaled units whatever the base class computed, and isResizable
        // keeps it that way.
        size.x = SwtUtils.scaleX(497);
        size.y = SwtUtils.scaleY(285);

        return size;
    }

    @Override
    protected Point getInitialLocation(Point initialSize) {
        var parentShellBounds = getParentShell().getBounds();
        // Centres the dialog on the parent shell: with a parent x of 100, a parent width of 1000
        // and a dialog width of 497, x is (1000 - 497) / 2 + 100 = 351 after integer division.
        int x = (parentShellBounds.width - initialSize.x) / 2 + parentShellBounds.x;
        int y = (parentShellBounds.height - initialSize.y) / 2 + parentShellBounds.y;

        return new Point(x, y);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }
}

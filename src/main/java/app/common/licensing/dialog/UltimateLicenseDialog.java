/*
 * Dialog telling the user an Ultimate license is required, with Exit and Manage My License
 * buttons. canUseLicenseManager chooses the message: with the license-manager link when true, with
 * the upgrade link otherwise. createDialogArea makes a bold title font from the content font, and
 * a dispose listener added in configureShell releases it when the shell closes. Link clicks go to
 * RunTaskListener, and openUrl launches a URL with fixed tracking parameters.
 */
package app.common.licensing.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.FeatureFlags2;
import app.utils.ExternalLinks;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import app.utils.gui.dialogs.BaseDialog;

/**
 * A simple dialog to be shown when an Ultimate license is required for this edition
 */
public class UltimateLicenseDialog extends BaseDialog {
    /**
     * Set by the caller; it selects which of the two messages and links createDialogArea shows.
     */
    private final boolean canUseLicenseManager;
    /**
     * Owned by this dialog: created in loadTitleFont and disposed with the shell. It stays null
     * when the content font reports no font data.
     */
    private Font titleFont;

    public UltimateLicenseDialog(final Shell parentShell, final boolean canUseLicenseManager) {
        super(parentShell);
        this.canUseLicenseManager = canUseLicenseManager;
        setDialogTitle("Ultimate License Required");
    }

    @Override
    protected void configureShell(Shell parent) {
        super.configureShell(parent);
        // JFace configures the shell before creating the dialog area, so this listener exists
        // before the font does. The null check covers a shell disposed before the font was made.
        parent.addDisposeListener(s -> {
            if (titleFont != null && !titleFont.isDisposed()) {
                titleFont.dispose();
            }
        });
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite content = (Composite) super.createDialogArea(parent);
        content.setLayoutData(GridDataBuilder.createFill().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        content.setLayout(GridLayoutBuilder.createCompact().columns(1).spacing(10, 10).margins(10, 10).build());

        // Must run before the title label takes titleFont. If the font stays null, the label keeps
        // the default font.
        loadTitleFont(content);

        final Label text = new Label(content, SWT.WRAP);
        text.setFont(titleFont);
        text.setText("Please provide an Ultimate license to use this edition.");

        final Link message = new Link(content, SWT.WRAP);
        message.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.BEGINNING, SWT.TOP).build());

        final String messageText;

        if (canUseLicenseManager) {
            messageText = "This edition requires a " + FeatureFlags2.getProductName() + " Ultimate license. Please upgrade or renew your license via " +
                    "the " + FeatureFlags2.getProductName() + " licence manager (" + ExternalLinks.LICENSE_MANAGER.getLinkText() +
                    ") or contact your administrator for support.\n";
        } else {
            messageText = "This edition requires a " + FeatureFlags2.getProductName() + " Ultimate license. Please upgrade your license to an Ultimate license " +
                    "(" + ExternalLinks.ULTIMATE_UPGRADE.getLinkText() + "),\nor contact your administrator for support.\n";
        }

        message.setText(messageText);
        // Clicks on the link in the chosen message arrive as selection events at RunTaskListener.
        message.addSelectionListener(new RunTaskListener(this));
        return content;
    }

    /**
     * Copies the name and height of the first FontData entry of the parent's font and makes that
     * face bold.
     */
    private void loadTitleFont(Composite parent) {
        final FontData[] baseFontData = parent.getFont().getFontData();
        if (baseFontData.length > 0) {
            titleFont = new Font(Display.getDefault(), baseFontData[0].getName(), baseFontData[0].getHeight(), SWT.BOLD);
        }
    }

    final void openUrl(String url) {
        // Appends a fixed query that starts with '?' and launches the result through the
        // platform's default handler.
        Program.launch(url + "?utm_source=enterprise-install&utm_medium=dialog&utm_campaign=in-app");
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // Exit is the default button and receives focus, so pressing Enter selects Exit. Manage My
        // License is registered under OK_ID.
        final Button exitButton = createButton(parent, IDialogConstants.CANCEL_ID, "Exit", true);
        createButton(parent, IDialogConstants.OK_ID, "Manage My License", false);
        exitButton.setFocus();
    }
}

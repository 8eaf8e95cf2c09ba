/*
 * Wizard page for creating a shared folder: the user enters a folder name, may invite people, and
 * sees an access table that starts with the current user as administrator. The page has no
 * existing folder and reports a null role, so createInviteSection always builds the invite
 * controls. Every edit trims the typed name into folderName, and validatePage and getFinishError
 * check that value.
 */
package folder.sharing;

import com.google.api.client.util.Strings;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.common.account.AccountManager;
import t3.sharing.Permission;
import t3.sharing.ShareRole;
import t3.sharing.roles.SharedEntry;
import t3.utils.gui.license.notice.LicenseCatalog;
import t3.utils.gui.wizard.ValidationException;
import t3.utils.telemetry.AiHelperTelemetry;
import t3.utils.querypanel.Messages;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class NewSharedFolderPanel extends RolePage {

    private Text nameText;
    /**
     * Starts empty, so an untouched name field fails validation; it holds the trimmed text, not
     * the raw field contents.
     */
    private String folderName = "";

    /**
     * Passes a null folder, which makes the inherited loadEntries skip its remote fetch; telemetry
     * is logged each time the page is constructed.
     */
    protected NewSharedFolderPanel() {
        super(null);
        AiHelperTelemetry.INSTANCE.logCreateNewSharedFolder();
    }

    @Override
    protected void buildSections(Composite parent) {
        createNameField(parent);
        SwtUtils.addSeparator(parent);
        createInviteSection(parent);
        addAccessTable(parent, null);
    }

    /**
     * Creates two widgets: label and text field to enter name of new folder.
     * @param parent parent for fields
     */
    protected void createNameField(Composite parent) {
        Label l5 = new Label(parent, SWT.NONE);
        l5.setText("Enter a name for the shared folder");
        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        l5.setFont(boldFont);
        l5.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());

        nameText = ToolBarFactory.text.create(parent);
        nameText.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        // Because of the trim, a name made only of spaces becomes empty and validatePage rejects
        // it.
        nameText.addModifyListener(e -> folderName = nameText.getText().trim());
    }

    /**
     * @return null since new user will be an admin.
     */
    @Override
    protected ShareRole getFolderRole() {
        return null;
    }

    @Override
    protected String getInviteTitle() {
        return "Invite other people to join this folder";
    }

    /**
     * Runs synchronously from addAccessTable before the table is built, so the table opens already
     * holding the current user's ADMIN entry; addEntry also compares new emails against it.
     */
    @Override
    protected void loadEntries() {
        Permission permission = new Permission(
                AccountManager.INSTANCE.getCurrentUserEmail(), ShareRole.ADMIN);
        permission.setName(LicenseCatalog.getAccountDetails().getFullName());
        permission.setCurrentUser(true);
        entries.add(new SharedEntry(permission));
    }

    @Override
    public boolean canFlipToNextPage() {
        return true;
    }

    /**
     * The page is valid only when checkPage passes, the name is non-empty and at most 125
     * characters, and a next page exists; once nameText is disposed the name checks are skipped.
     */
    @Override
    public boolean validatePage() {
        boolean top = checkPage();
        if (top) {
            if (!SwtUtils.isDisposed(nameText)) {
                if (Strings.isNullOrEmpty(folderName)) {
                    showError("Folder name cannot be empty");
                    return false;
                }
                // For example, a 125-character name passes and a 126-character name is rejected.
                if (folderName.length() > 125) {
                    showError(Messages.nameTooLong("folder"));
                    return false;
                }
            }
            return getNextPage() != null;
        }
        return false;
    }

    @Override
    public String getFinishError() throws ValidationException {
        // Repeats the empty-name check so finishing is blocked even if validatePage never ran; all
        // other errors come from the parent page.
        if (folderName.isEmpty()) {
            return "Folder name cannot be empty";
        } else {
            return super.getFinishError();
        }
    }

    public String getFolderName() {
        return folderName;
    }
}

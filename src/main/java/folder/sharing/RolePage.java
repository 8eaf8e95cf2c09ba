/*
 * Wizard page that shows who can access a shared folder and lets an administrator invite more
 * people by email. createControl2 builds the controls through buildSections, which subclasses may
 * override; addAccessTable calls loadEntries and then builds ShareAccessTable over the shared
 * entries list. Invitations from the combo or the Invite button go through inviteSelected and
 * addEntry, which append to entries and refresh the table. Contacts and existing permissions are
 * fetched on background threads and applied on the UI thread. The static applyPermissions sends a
 * finished access list to the server and reports any failure to the user.
 */
package folder.sharing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.account.rest.ShareResponse;
import t3.sharing.ContactSuggestion;
import t3.sharing.Permission;
import t3.sharing.ShareRole;
import t3.sharing.ShareTarget;
import t3.sharing.api.InvitationRepository;
import t3.sharing.roles.SharedEntry;
import t3.sharing.roles.ShareAccessTable;
import app.utils.Platform2;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.wizard.CheckedWizardPage;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

public class RolePage extends CheckedWizardPage {

    /**
     * Assigned only when createInviteSection builds the section, so it stays null for folders
     * whose role is neither null nor ADMIN; inviteItem follows the same rule.
     */
    protected Combo emailCombo;
    /**
     * Null when creating a new shared folder.
     */
    private ShareTarget folder;

    protected ToolItem inviteItem;

    protected ShareAccessTable accessTable;

    /**
     * Shared with ShareAccessTable and filled by loadEntries, addEntry and subclasses; getEmails
     * reads from this list.
     */
    protected List<SharedEntry> entries = new ArrayList<>();

    /**
     * Filled once by the contacts fetch; its order matches the combo items, so selectedIndex
     * indexes into it.
     */
    private final List<ContactSuggestion> suggestions = new ArrayList<>();

    /**
     * Index of the contact picked from the combo list, or -1 when the text was typed or edited.
     */
    private int selectedIndex = -1;

    protected RolePage(ShareTarget folder) {
        super("");
        this.folder = folder;
    }

    @Override
    protected void createControl2(Composite parent) {
        Composite main = new Composite(parent, SWT.NONE);
        main.setLayout(GridLayoutBuilder.create()
                .build());
        main.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        buildSections(main);
    }

    /**
     * Create all sections in this page.
     * Override to change the sections.
     * @param parent parent
     */
    protected void buildSections(Composite parent) {
        // The separator is added only when the invite section was actually built.
        if (createInviteSection(parent)) {
            SwtUtils.addSeparator(parent);
        }
        Composite access = createAccessHeader(parent);
        addAccessTable(parent, access);
    }

    /**
     * Create invite section.
     * @param parent parent
     * @return true if section was created, false otherwise
     */
    protected boolean createInviteSection(Composite parent) {
        final ShareRole folderRole = getFolderRole();
        // A null role means a new folder, whose creator is administrator, so only a null role or
        // ADMIN gets invite controls.
        if (folderRole != null && folderRole != ShareRole.ADMIN) {
            return false;
        }
        // The label spans all columns, the combo all but one, and the toolbar takes the last; with
        // 5 columns the combo spans 4, and on Linux, with 4 columns, it spans 3.
        int columns = 5;
        if (Platform2.isLinux()) {
            columns = 4;
        }
        Composite inviteComposite = new Composite(parent, SWT.NONE);
        inviteComposite.setLayout(GridLayoutBuilder.create()
                .columns(columns).equalWidth(true)
                .build());
        inviteComposite.setLayoutData(GridDataBuilder.create()
                .build());

        Label l4 = new Label(inviteComposite, SWT.NONE);
        l4.setText(getInviteTitle());

        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        l4.setFont(boldFont);
        l4.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .span(columns, 1)
                .grab(true, false)
                .build());
        emailCombo = ToolBarFactory.combo.create(inviteComposite);

        emailCombo.setLayoutData(GridDataBuilder.create()
                .align(SWT.FILL, SWT.CENTER)
                .span(columns - 1, 1)
                .grab(true, false)
                .build());
        // Save index of selected email from list
        emailCombo.addSelectionListener(
                SelectionListener.widgetSelectedAdapter(e -> selectedIndex = emailCombo.getSelectionIndex()));
        // Reset index of selected email from list if user entered custom value
        emailCombo.addModifyListener(e -> selectedIndex = -1);
        // Pressing Return in the combo sends the invitation, just like the Invite button.
        emailCombo.addTraverseListener(e -> {
            if (e.detail == SWT.TRAVERSE_RETURN) {
                inviteSelected();
            }
        });

        // Contacts load off the UI thread; the list is appended on the completing thread, and the
        // combo items are then set on the UI thread through the combo.
        CompletableFuture.supplyAsync(InvitationRepository::getContacts)
                .thenAccept(allSuggestions -> {
                    suggestions.addAll(allSuggestions);
                    SwtUtils.runLater(emailCombo, () -> {
                        String[] options = suggestions.stream()
                                .map(ContactSuggestion::toString)
                                .toArray(String[]::new);
                        emailCombo.setItems(options);
                    });

                });

        ToolBar horizontalWrapperBar = ToolBarFactory.toolBar.create(inviteComposite);
        horizontalWrapperBar.setLayout(GridLayoutBuilder.create()
                .build());
        horizontalWrapperBar.setLayoutData(GridDataBuilder.create()
                .align(SWT.RIGHT, SWT.CENTER)
                .span(1, 1)
                .grab(true, false)
                .build());

        inviteItem = new ToolItem(horizontalWrapperBar, SWT.PUSH);
        // The ampersand marks the next letter as the keyboard mnemonic in SWT.
        inviteItem.setText("&Invite person");
        inviteItem.setImage(IconFactory.getImage(IconName.Add));
        inviteItem.addSelectionListener(new InviteButtonListener(this));
        return true;
    }

    protected String getInviteTitle() {
        return "Share this folder with other people";
    }

    /**
     * Create header of table.
     * @param parent parent
     * @return the created header composite
     */
    protected Composite createAccessHeader(Composite parent) {
        Composite headerComposite = new Composite(parent, SWT.NONE);
        headerComposite.setLayout(GridLayoutBuilder.create()
                .build());
        headerComposite.setLayoutData(GridDataBuilder.create().build());

        Label l5 = new Label(headerComposite, SWT.NONE);
        // A null role, as for a new folder, also gets the view title.
        String title = getFolderRole() == ShareRole.ADMIN ?
                "Manage access to this folder" :
                "View access to this folder";
        l5.setText(title);
        l5.setLayoutData(GridDataBuilder.create().build());

        Font boldFont = JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT);
        l5.setFont(boldFont);
        return headerComposite;
    }

    /**
     * @param parent parent for table
     * @param header header of table
     */
    protected void addAccessTable(Composite parent, Composite header) {
        // Runs before the table is built, so entries loaded synchronously show at once;
        // asynchronous loads update the table later.
        loadEntries();
        Composite tableComposite = new Composite(parent, SWT.NONE);
        tableComposite.setLayout(GridLayoutBuilder.create()
                .build());
        tableComposite.setLayoutData(GridDataBuilder.create()
                .grab(true, true)
                .build());
        accessTable = new ShareAccessTable(tableComposite, header, getFolderRole(), entries);
        // Any change the table reports makes it redraw from the entries list.
        accessTable.addChangeListener(change -> refreshTable());
    }

    /**
     * Load entries into {@code entries} list of this class.
     */
    protected void loadEntries() {
        if (folder != null) {
            // The repository identifies the folder by the hex form of its object id.
            CompletableFuture
                    .supplyAsync(() -> InvitationRepository.getPermissions(folder.getObjectId().toHexString()))
                    .thenAccept(list -> {
                        // The table may not exist yet when the load is done at once, so the task
                        // is posted to the display and not to the table.
                        SwtUtils.runLater(() -> {
                            for (Permission permission : list) {
                                entries.add(new SharedEntry(permission));
                            }
                            // Skips the update if the table does not exist yet or is already gone;
                            // the entries are kept in the list either way.
                            if (SwtUtils.isAlive(accessTable)) {
                                accessTable.setEntries(entries);
                            }
                        });
                    });
        }
    }

    protected ShareRole getFolderRole() {
        return folder != null ? folder.getRole() : null;
    }

    /**
     * The invite section and the table must already exist, since all three widgets are used
     * without null checks.
     */
    public void setEnabled(boolean enabled) {
        emailCombo.setEnabled(enabled);
        inviteItem.setEnabled(enabled);
        accessTable.setEnabled(enabled);
    }

    public String getEmail() {
        return emailCombo.getText();
    }

    private boolean isEmailValid() {
        return EmailValidator.getInstance().isValid(getEmail());
    }

    protected void inviteSelected() {
        // A picked contact takes priority over the typed text; its permission is set to READONLY,
        // like a typed address.
        if (selectedIndex != -1 && !suggestions.isEmpty()) {
            Permission permission = suggestions.get(selectedIndex).toPermission();
            permission.setRole(ShareRole.READONLY);
            addEntry(permission);
        } else if (isEmailValid()) {
            addEntry(new Permission(getEmail(), ShareRole.READONLY));
        } else {
            showError("Enter a valid email address.");
        }
    }

    private void addEntry(Permission permission) {
        // Emails that differ only in letter case count as the same person, so a second invitation
        // to them is refused.
        boolean exists = entries
                .stream().anyMatch(r ->r.getPermission().getEmail().equalsIgnoreCase(permission.getEmail()));

        if (!exists) {
            SharedEntry sharedEntry = new SharedEntry(permission);
            entries.add(sharedEntry);
            // Clearing the text also fires the modify listener, which resets selectedIndex to -1.
            emailCombo.setText("");
            refreshTable();
        } else {
            showError(
                    "This folder is already shared with provided email address. Please check again "
                            + "or update the access rights in the table below."
            );
        }
    }

    private void refreshTable() {
            accessTable.refresh(entries);
    }

    protected void showError(String msg) {
        // The message goes into a wrapping Link with links enabled, so link markup in msg becomes
        // clickable; a single OK button closes the box.
        MessageBoxes.showOptionsWithBody(getShell(), "Error", c -> {
            Composite main = new Composite(c, SWT.NONE);
            main.setLayout(GridLayoutBuilder.create()
                    .build());
            Link l = new  Link(main, SWT.WRAP);
            l.setLayoutData(GridDataBuilder.create()
                    .align(SWT.FILL, SWT.BEGINNING)
                    .grab(true, false)
                    .build());
            l.setText(msg);
            SwtUtils.enableLinks(l);
            return main;
        }, 1,  new String[] { "OK" }, 0);
    }

    /**
     * Despite its name, it returns the Permission of each entry, in entries order, as a raw list.
     */
    public List getEmails() {
        return (List) entries.stream()
                .map(SharedEntry::getPermission)
                .collect(Collectors.toList());
    }

    /**
     * The whole access list as the user left it, to be applied to the folder.
     */
    public List getUpdates() {
        return getEmails();
    }

    public int getEntryCount() {
        return entries.size();
    }

    public static boolean applyPermissions(ShareTarget folder, List
            update, Consumer rollback, Shell shell) {
        // The request runs on the calling thread; rollback is passed straight to the repository.
        ShareResponse response = InvitationRepository.setPermissions(
                folder.getObjectId().toHexString(), update, rollback);
        // A missing response or any status above 300 counts as failure. A 429 gets a retry-later
        // message, and any other failure gets a generic message naming the folder. Dialogs are
        // posted to the shell's thread, and the method returns false so the caller can react.
        if (response == null || response.getStatusCode() > 300) {
            if (response != null && response.getStatusCode() == 429) {
                SwtUtils.runOnShell(shell, () -> MessageBoxes.showError(shell,
                        "Setting permissions failed",
                        "Too many requests. Please try again later."));
            } else {
                SwtUtils.runOnShell(shell, () -> MessageBoxes.showError(shell,
                        "Setting permissions failed",
                        "The given permissions could not be applied to the folder \""
                                + folder.getName() + "\". "
                                + "Please make sure there's at least one administrator."));
            }
            return false;
        }
        return true;
    }
}

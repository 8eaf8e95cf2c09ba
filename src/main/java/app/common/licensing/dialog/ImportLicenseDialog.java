/*
 * Modal dialog that collects a first name, last name, email and license key, checks them and
 * imports the license. createDialogArea builds the form through buildForm and createLabeledField.
 * Their modify listeners call updateSubmitButton, so Submit stays enabled only while all four
 * fields hold text. Pressing Submit runs validateAndImport: it checks the email, parses the key
 * with a shared LicenseReader, and explains an invalid license in an error box. A valid license is
 * stored and handed to LicenseImporter before the dialog closes.
 */
package app.common.licensing.dialog;

import org.apache.commons.validator.routines.EmailValidator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.licensing.LicenseImporter;
import t3.common.license.LicenseReader;
import t3.common.license.LicenseType;
import t3.common.license.License;
import t3.common.license.standard.ExpiringLicense;
import t3.common.licensing.keys.LicenseKeyParser;
import app.utils.FeatureFlags2;
import app.utils.DateFormatter;
import app.utils.ExternalLinks;
import t3.utils.store.AppPreferences;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import app.utils.gui.dialogs.MessageBoxes;

public class ImportLicenseDialog extends TrayDialog {

    private Text firstNameField;
    private Text lastNameField;
    private Text emailField;
    /**
     * Package-visible, unlike the other fields, so other classes in this package can reach the key
     * field.
     */
    Text licenseKeyField;
    /**
     * One reader serves every submit attempt: it parses the key, stores an accepted key and checks
     * for newer key formats after a failure.
     */
    private final LicenseReader licenseReader = new LicenseReader();

    public ImportLicenseDialog(final Shell shell) {
        super(shell);
        // open() blocks until the dialog closes, and the application-modal style keeps the other
        // windows of the application inactive meanwhile.
        setBlockOnOpen(true);
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // Zero outer margins, so the spacing around the content comes only from the form's own
        // margins set in buildForm.
        container.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        buildForm(container);

        return container;
    }

    /**
     * Lays out, top to bottom, a heading, three labelled fields with paste buttons, the multi-line
     * license key area with its own paste button, and the privacy notice. It also assigns all four
     * field references that validation and updateSubmitButton read later.
     */
    protected void buildForm(final Composite container) {
        final Composite form = new Composite(container, SWT.NONE);
        form.setLayout(GridLayoutBuilder.create().margins(15, 15, 12, 5).build());
        form.setLayoutData(GridDataBuilder.create().grab(true, true).build());

        final Composite pageDescription = new Composite(form, SWT.NONE);
        pageDescription.setLayout(GridLayoutBuilder.create().spacing(0, 8).build());
        pageDescription.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Label titleAndDescription = new Label(pageDescription, SWT.NONE);
        titleAndDescription.setFont(FontFactory.getFont(FontNames.DIALOG_TITLE_MAIN_FONT, SwtUtils.getDisplay()));
        titleAndDescription.setText("Import a " + FeatureFlags2.getProductName() + " legacy license");

        final Label titleAndDescription1 = new Label(pageDescription, SWT.WRAP);
        titleAndDescription1.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        titleAndDescription1.setText("To import your legacy license into " + FeatureFlags2.getProductName() + ", please type your details in the boxes below:");

        final Composite textFields = new Composite(form, SWT.NONE);
        textFields.setLayout(GridLayoutBuilder.create().margins(0, 5).columns(2).build());
        textFields.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // Each field is prefilled from saved preferences. A null preference leaves the field
        // empty, which keeps Submit disabled until the user types a value.
        firstNameField = createLabeledField(textFields, "First Name", AppPreferences.getInstance().getFirstName());
        lastNameField = createLabeledField(textFields, "Last Name", AppPreferences.getInstance().getLastName());
        emailField = createLabeledField(textFields, "Email", AppPreferences.getInstance().getEmail());

        SwtUtils.addSpacer(form);

        final Composite licenseKeyContainer = new Composite(form, SWT.NONE);
        licenseKeyContainer.setLayout(GridLayoutBuilder.create().columns(2).build());
        licenseKeyContainer.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());

        final Label licenseKeyLabel = new Label(licenseKeyContainer, SWT.NONE);
        licenseKeyLabel.setText("License key:");
        licenseKeyLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());

        final ToolBar toolBar = (ToolBar) ToolBarFactory.TOOLBAR.create(licenseKeyContainer);
        final ToolItem pasteToolItem = new ToolItem(toolBar, SWT.PUSH);
        pasteToolItem.setImage(IconFactory.getImage(IconName.Paste));
        pasteToolItem.setToolTipText("Paste");
        // The key's paste button uses LicenseKeyPasteListener, which is given the dialog and the
        // container, rather than the PasteSelectionAdapter used by the other fields.
        pasteToolItem.addSelectionListener(new LicenseKeyPasteListener(this, container));

        licenseKeyField = new Text(licenseKeyContainer, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        licenseKeyField.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, true).build());
        // Keeps the field's current font height but switches to Courier, so multi-line key blocks
        // display in a fixed-width face.
        licenseKeyField.setFont(new Font(container.getDisplay(), new FontData("Courier", licenseKeyField.getFont().getFontData()[0].getHeight(), SWT.NORMAL)));
        // Every edit to the key re-evaluates whether Submit may be enabled.
        licenseKeyField.addModifyListener(e -> updateSubmitButton());

        final Composite notice = new Composite(form, SWT.NONE);
        notice.setLayout(GridLayoutBuilder.create().margins(0, 3).build());
        notice.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Link subTitle = new Link(notice, SWT.NONE);
        subTitle.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        // SWT Link shows the anchor tag as clickable text with the privacy URL as its target. The
        // contact email appears as plain text.
        subTitle.setText("Thanks for registering your license. We will retain your information " +
                "for future license inquiries and license management. We may also contact you in the future via email for customer " +
                "service and sales purposes, e.g. to inform you about renewal and upgrade options. You will be able to unsubscribe from such emails " +
                "directly inside those emails or by letting us know at " + ExternalLinks.CONTACT.getEmail() + " at any time." +
                "\n\nIf you have any questions, please see our <a href=\"" + ExternalLinks.PRIVACY.getUrl() + "\">privacy policy</a> or contact us at " + ExternalLinks.CONTACT.getEmail() + ".");
        // Clicks on the privacy-policy anchor arrive as selection events at EditTaskListener.
        subTitle.addSelectionListener(new EditTaskListener(this));

        // This spacer goes into the outer container, below the form, not inside it.
        SwtUtils.addSpacer(container);
    }

    /**
     * Fills one row of the two-column parent: a label in the first cell, and in the second a
     * nested two-column cell holding the text field and its paste button. It returns the field so
     * the caller can keep it.
     */
    private Text createLabeledField(final Composite parent, final String label, final String defaultValue) {
        final Label labelField = new Label(parent, SWT.NONE);
        labelField.setText(label + ":");

        final Composite valueContainer = new Composite(parent, SWT.NONE);
        valueContainer.setLayout(GridLayoutBuilder.create().spacing(3, 0).columns(2).build());
        valueContainer.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        final Text field = (Text) ToolBarFactory.TEXT.create(valueContainer);
        field.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        field.addModifyListener(event -> updateSubmitButton());
        if (defaultValue != null) {
            field.setText(defaultValue);
        }

        final ToolBar toolBar = (ToolBar) ToolBarFactory.TOOLBAR.create(valueContainer);
        toolBar.setLayoutData(GridDataBuilder.create().build());
        final ToolItem pasteToolItem = new ToolItem(toolBar, SWT.PUSH);
        pasteToolItem.setImage(IconFactory.getImage(IconName.Paste));
        pasteToolItem.setToolTipText("Paste");
        // The paste button writes clipboard text only into the field created in this call.
        pasteToolItem.addSelectionListener(new PasteSelectionAdapter(this, field));

        return field;
    }

    @Override
    protected void okPressed() {
        if (validateAndImport()) {
            super.okPressed();
        }
    }

    /**
     * Returns true only after a valid license has been stored and imported. Every rejection path
     * returns false, so okPressed keeps the dialog open.
     */
    private boolean validateAndImport() {

        final String firstName = firstNameField.getText();
        final String lastName = lastNameField.getText();
        final String email = emailField.getText();

        // The raw key text goes through LicenseKeyParser first. The same parsed text is then used
        // for reading, storing and the newer-key check.
        final String licenseText = LicenseKeyParser.parse(licenseKeyField.getText());

        // The email is checked before the key is read, so an invalid address stops the import even
        // when the key is good.
        if (!EmailValidator.getInstance().isValid(email)) {
            showError("Please enter a valid email address.");
            return false;
        }

        try {
            final License license = licenseReader.parseLicense(licenseText);
            // An invalid license is classified in order. A LicenseType instance is reported as
            // none found; next comes an unsupported status; then an ExpiringLicense, reported as
            // expired or as too old for this release depending on isExpired().
            if (!license.getStatus().isValid()) {
                if (license instanceof LicenseType) {
                    showError("We could not find any license on your system.");
                } else if (license.getStatus().isUnsupported()) {
                    showError("This type of license is no longer supported in this version of " + FeatureFlags2.getProductName());
                } else if (license instanceof ExpiringLicense) {
                    // Example: an ExpiringLicense whose status is invalid but which is not expired
                    // is reported with the free-updates message from showNewerVersionError.
                    if (((ExpiringLicense) license).isExpired()) {
                        showExpiredLicenseError((ExpiringLicense) license);
                    } else {
                        showNewerVersionError();
                    }
                } else {
                    return false;
                }
                return false;
            }
            // The key is stored only after the status check has passed, so a rejected key is never
            // written. The reader is reset just before storing.
            licenseReader.reset();
            licenseReader.storeKey(licenseText);

            // Name and email are passed with the parsed license. Returning true lets okPressed
            // close the dialog.
            new LicenseImporter().importLicense(firstName, lastName, email, license);
            return true;
        } catch (SecurityException err) {
            Logger.error(err, "import of the registered license failed");
            showError("Your license key seems to be corrupted. Make sure you have copied all text between and including the --- markers at the start and end of the license key.");
            return false;
        } catch (Exception e) {
            // For any other failure, a message appears only when the reader recognises the text as
            // a key for a newer release of the product.
            if (licenseReader.isNewerKey(licenseText)) {
                showError("This license key is only recognized by newer versions of " + FeatureFlags2.getProductName() + ".");
            }
            return false;
        }
    }

    /**
     * Shows a box with a single OK button. Its body is a wrapping Link, so error texts may contain
     * anchors, as the expired-license message does.
     */
    private void showError(final String error) {
        MessageBoxes.showOptionsWithBody(getShell(), "Error",
                composite -> {

                    final Composite container = new Composite(composite, SWT.NONE);
                    container.setLayout(GridLayoutBuilder.create().build());

                    final Link errorText = new Link(container, SWT.WRAP);
                    errorText.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
                    errorText.setText(error);
                    SwtUtils.fitToText(errorText);

                    return container;
                },
                1,
                new String[]{"OK"}, 0);
    }

    /**
     * Builds purchase and sales links that carry the same tracking tags. It embeds them, with the
     * formatted expiry date, in the error text, and each becomes an anchor in the error box.
     */
    private void showExpiredLicenseError(final ExpiringLicense license) {
        final ExternalLinks purchase = ExternalLinks.PURCHASE
                .source("license-manager").medium("dialog").campaign("inapp").content("expired-standalone-license-import");
        final ExternalLinks sales = ExternalLinks.SALES
                .source("license-manager").medium("dialog").campaign("inapp").content("expired-standalone-license-import");
        showError("Thank you for using " + FeatureFlags2.getProductName() + ". This license expired on " + DateFormatter.format(license.getExpiryDate()) +
                ".\n\nTo continue using " + FeatureFlags2.getProductName() + ", you will need to purchase a license key.\n" +
                "Please visit " + purchase.link("nimbusdb.example") + " to find out more about available licensing options." +
                "\n\nIf you need more time, please " + sales.link("reach our sales team") + " and we’ll help you out.");
    }

    /**
     * Used for an expiring license that is invalid but not yet expired. The message points to
     * renewal by email.
     */
    private void showNewerVersionError() {
        showError("It looks like you are trying to use a version of " + FeatureFlags2.getProductName() + " which was released after the expiration date " +
                "of your free updates period.\n\nTo continue using this version and future new versions of " + FeatureFlags2.getProductName() + ", " +
                "you will need to renew your license. Please email us at " + ExternalLinks.RENEWAL_EMAIL + " to receive your renewal discount.");
    }

    /**
     * Enables Submit only when all four fields are non-empty. Example: names and email filled but
     * the key empty leaves Submit disabled. Nothing happens if any of the four fields is disposed.
     */
    private void updateSubmitButton() {
        if (!SwtUtils.isDisposed(firstNameField) && !SwtUtils.isDisposed(lastNameField) && !SwtUtils.isDisposed(emailField) && !SwtUtils.isDisposed(licenseKeyField)) {
            getButton(IDialogConstants.OK_ID).setEnabled(
                    !firstNameField.getText().isEmpty() && !lastNameField.getText().isEmpty() && !emailField.getText().isEmpty() && !licenseKeyField.getText().isEmpty()
            );
        }
    }

    @Override
    public void create() {
        super.create();
        // JFace creates the button bar only after the dialog area, so the OK button is relabelled
        // and its first enabled state set here, after super.create().
        getButton(IDialogConstants.OK_ID).setText("Submit");
        updateSubmitButton();
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        // Reuses the parent shell's window icons when it has any.
        final Image[] images = getParentShell().getImages();
        if (null != images) {
            newShell.setImages(images);
        }

        newShell.setText("License Management - Import new license");
        // The initial size also serves as the minimum, so the window can grow but cannot shrink
        // below its starting size.
        newShell.setMinimumSize(getInitialSize());
    }

    @Override
    protected Point getInitialSize() {
        // The 500 by 630 base size goes through SwtUtils' width and height scaling before use.
        return new Point(SwtUtils.scaledWidth(500), SwtUtils.scaledHeight(630));
    }

    @Override
    protected Point getInitialLocation(final Point initialSize) {
        final Rectangle windowPosition = getParentShell().getBounds();

        // Centres the dialog on the parent. Example: parent at x=100 with width 1200 and dialog
        // width 500 gives (1200-500)/2+100 = 450. A dialog wider than its parent gets an offset
        // left of the parent's x.
        final int x = (windowPosition.width - initialSize.x) / 2 + windowPosition.x;
        final int y = (windowPosition.height - initialSize.y) / 2 + windowPosition.y;

        return new Point(x, y);
    }
}

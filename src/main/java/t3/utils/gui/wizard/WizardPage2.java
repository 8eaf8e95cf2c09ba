/*
 * Base wizard page whose subclasses supply their content through createBody, which createControl
 * places inside a grid-laid panel. Each page gets a property store scoped by its title, taken from
 * a given store or from a shared default store. onFinish validates the page and saves that store
 * only if validation passes. Helpers build an optional header and message area, and
 * setNeedsRefresh defers a refresh until the page is next shown.
 */
package t3.utils.gui.wizard;

import com.google.common.base.Strings;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.export.MessageArea;
import app.utils.gui.dialogs.MessageBoxes;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.store.ManagedPropertyStore;
import t3.utils.store.DefaultStore;
import t3.utils.swt.ChatTextView;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public abstract class WizardPage2 extends WizardPage
{
    /**
     * Shared by every instance; pages without their own store get a child of it keyed by title.
     */
    private static final ManagedPropertyStore defaultStore = DefaultStore.getDefault().prefixed("T3WizardPage");

    private final ManagedPropertyStore propertyStore;

    private Label titleLabel;
    private ChatTextView descriptionText;
    private MessageArea messageArea;

    private boolean needsRefresh = false;

    private boolean shown = false;

    protected WizardPage2(String title) {
        this(title, null);
    }

    protected WizardPage2(String title, ManagedPropertyStore propertyStore) {
        super(title, title, null);
        // A null title becomes an empty prefix. Example: title "Export" with a null store gives
        // defaultStore.prefixed("Export").
        this.propertyStore = (propertyStore != null) ?
            propertyStore.prefixed(Strings.nullToEmpty(title)) :
            defaultStore.prefixed(Strings.nullToEmpty(title));
    }

    /**
     * This form always uses the default store and prefixes it by title, not by pageName.
     */
    protected WizardPage2(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        this.propertyStore = defaultStore.prefixed(Strings.nullToEmpty(title));
    }

    protected GridLayoutBuilder createLayoutBuilder() {
        return GridLayoutBuilder.withDefaultSpacing().setMargins(10, 10).setSpacing(5, 5);
    }

    @Override
    public final void createControl(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(createLayoutBuilder().build());
        createBody(panel);
        setControl(panel);
    }

    /**
     * Return a non-empty message to have onFinish show it as an error, or throw
     * ValidationException to let the exception handle itself.
     */
    public String validate() throws ValidationException {
        return null;
    }

    /**
     * Returns false to stop the finish. The store is saved only after validation passes.
     */
    public boolean onFinish() {
        try {
            String error = validate();
            if (!Strings.isNullOrEmpty(error)) {
                MessageBoxes.showError(getShell(), "Error", error);
                return false;
            }
        } catch (ValidationException e) {
            // The exception's own handling decides whether finishing goes ahead.
            return e.handle(getShell());
        }
        ManagedPropertyStore store = getPropertyStore();
        if (store != null) {
            store.save();
        }
        return true;
    }

    public boolean canContinue() {
        return true;
    }

    public boolean canGoBack() {
        return true;
    }

    /**
     * Prompts only when isDirty is true; with the default false, closing is always allowed.
     */
    public boolean confirmClose() {
        if (isDirty()) {
            return MessageBoxes.askYesNo(getShell(), getTitle(), "Are you sure you want to close this wizard?");
        }
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        // Refresh runs before the page becomes visible. The flag is not cleared here, so it
        // repeats on every show until setNeedsRefresh(false) is called.
        if (visible && needsRefresh) {
            refresh();
        }
        super.setVisible(visible);
        // Recorded after super.setVisible, so isShown reports the state that was just applied.
        this.shown = visible;
    }

    public boolean isShown() {
        return this.shown;
    }

    public void refresh() {
        // Do nothing by default.
    }

    protected boolean isDirty() {
        return false;
    }

    protected abstract void createBody(Composite parent);

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public ManagedPropertyStore getPropertyStore() {
        return this.propertyStore;
    }

    public boolean isReady() {
        return true;
    }

    protected Control createHeader(Composite parent, String title, String description) {
        return createHeader(parent, title, new StyledString(description));
    }

    protected Control createHeader(Composite parent, String title, StyledString description) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(GridLayoutBuilder.create().setNumColumns(1).setMargins(0, 0).setMargins(0, 0, 0, 9).setSpacing(0, 0).build());
        panel.setLayoutData(GridDataBuilder.createFilled().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Composite header = new Composite(panel, SWT.NONE);
        header.setLayout(GridLayoutBuilder.create().setNumColumns(1).setMargins(14, 14, 16, 15).setSpacing(0, 3).build());
        header.setLayoutData(GridDataBuilder.createFilled().align(SWT.FILL, SWT.FILL).grab(true, false).build());

        // These fields are set only here, so setDescription needs createHeader to have run first.
        this.titleLabel = new Label(header, SWT.LEFT);
        this.titleLabel.setFont(FontFactory.create(FontNames.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        this.titleLabel.setText(title);
        this.titleLabel.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());

        this.descriptionText = new ChatTextView(header, SWT.NONE);
        this.descriptionText.setReadOnly();
        this.descriptionText.setWordWrap();
        this.descriptionText.setStyledText(description);
        this.descriptionText.setFont(FontFactory.create(FontNames.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
        this.descriptionText.setLayoutData(GridDataBuilder.createFilled().grab(true, false).build());

        // Size the panel to its contents so the wrapped description gets its full height.
        SwtUtils.fitToContents(panel);
        return panel;
    }

    public void setDescription(StyledString description) {
        this.descriptionText.setStyledText(description);
        // Re-lay out the header so a change in the text's height is taken into account.
        this.descriptionText.getParent().layout();
    }

    /**
     * Until this runs, showMessage, clearMessage and hasMessage do nothing or return false.
     */
    protected void createMessageArea(Composite parent) {
        messageArea = new MessageArea(parent, SWT.NONE);
    }

    protected void showMessage(String message) {
        // An empty or null message is ignored and does not clear the message already shown.
        if (Strings.isNullOrEmpty(message) || messageArea == null) {
            return;
        }
        messageArea.setMessage(message);
    }

    protected void clearMessage() {
        if (messageArea != null) {
            messageArea.clear();
        }
    }

    protected boolean hasMessage() {
        if (messageArea == null) {
            return false;
        }
        return messageArea.hasMessage();
    }
}

/*
 * Builds the page shown when no active license is found. It has a warning header and a list of
 * icon links: contact support, purchase, download the Community Edition, and log out. The first
 * three links carry href targets handed to SwtUtils.enableBrowserLinks. The log-out link runs a
 * Runnable supplied by the caller of addNoLicenseBody. buildContent supplies an action that logs
 * the license account out, resets activation, refreshes the main window's license display and
 * returns to the previous page. Back leads to the product activation page, and there is no next
 * page.
 */
package t3.eldanex.gui.activation2;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.AppWindow;
import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.FontFactory;
import t3.utils.gui.FontNames;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.license.notice.LicenseCatalog;
import t3.utils.gui.wizard.WizardDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;

public class NoLicensePage extends WizardPageBase {

	public NoLicensePage(String pageName) {
		super(pageName);
	}

	@Override
	void buildContent(Composite content) {
		addNoLicenseBody(content, () -> {
			// The steps run in this order: the account is logged out and activation is reset
			// before the window refresh, so the refreshed license info reflects the cleared state.
			LicenseCatalog.getLicenseAccount().logUserOut();
			FeatureFlags2.resetActivation();
			AppWindow our = AppWindow.getInstance();
			// When there is no application window instance, the refresh is skipped and the rest of
			// the action still runs.
			if (our != null) {
				our.refreshLicenseInfo();
			}
			IWizardPage previousPage = getPreviousPage();
			// The container is cast to WizardDialog to call showPage. A container of any other
			// type would throw ClassCastException here.
			if (previousPage != null) {
				((WizardDialog) getContainer()).showPage(previousPage);
			}
		});
	}

    public Composite addNoLicenseBody(Composite content, Runnable action) {
        // A two-column grid. The icon spans one column and three rows, and the title and message
        // stack in the second column beside it.
        Composite infoPanel = new Composite(content, SWT.WRAP);
        infoPanel.setLayout(GridLayoutBuilder.swtDefaults()
                .extendedMargins(20, 20, 20, 20)
                .margins(0, 0)
                .spacing(20, 15)
                .numColumns(2)
                .create());
        infoPanel.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());

        Label icon = new Label(infoPanel, SWT.NONE);
        icon.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.CENTER, SWT.BEGINNING)
                .span(1, 3)
                .create());
        // Aligned to the top of its three-row span, so the icon lines up with the title rather
        // than being centered on the block.
        icon.setImage(IconFactory.getImage(IconName.WarningBig));

        Label title = new Label(infoPanel, SWT.WRAP);
        title.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
        title.setText("No active license detected");
        title.setFont(FontFactory.getFont(FontNames.IN_APP_REGISTRATION_DIALOG_TITLE_FONT, SwtUtils.getDisplay()));

        // A Link is used even though this text has no anchor, so it renders as plain wrapped text.
        Link message = new Link(infoPanel, SWT.WRAP);
        message.setLayoutData(GridDataBuilder.fillDefaults()
                .grab(true, false)
                .create());
        message.setText("You currently have no active " + FeatureFlags2.getProductName() + " license.");

        // linksArea is added to content, not infoPanel, so the links sit below the header as its
        // sibling. The value returned at the end does not include them.
        Composite linksArea = new Composite(content, SWT.NONE);
        linksArea.setLayout(GridLayoutBuilder.swtDefaults()
                        .extendedMargins(20, 20, 0, 0)
                        .verticalSpacing(10)
                        .numColumns(1)
                        .create());
        var gdBuilder = GridDataBuilder.fillDefaults()
                .grab(true, false);
        linksArea.setLayoutData(gdBuilder.create());

        // The on-screen order of the four links follows these calls: support, purchase, community,
        // then log out.
        addSupportLink(linksArea);
        addPurchaseLink(linksArea);
        addCommunityLink(linksArea);
        addLogoutLink(action, linksArea);

        // Only the header panel is returned. Callers that need the links area must look it up from
        // content.
        return infoPanel;
    }

    private void addLogoutLink(Runnable action, Composite linksArea) {
        Composite linkContainer = new Composite(linksArea, SWT.NONE);
        linkContainer.setLayout(GridLayoutBuilder.swtDefaults()
                                .margins(0, 0)
                                .horizontalSpacing(10)
                                .numColumns(2)
                                .create());

        Label imageLabel = new Label(linkContainer, SWT.NONE);
        imageLabel.setImage(IconFactory.getImage(IconName.LogOut));
        imageLabel.setLayoutData(GridDataBuilder.fillDefaults()
                                        .grab(true, false)
                                        .align(SWT.BEGINNING, SWT.BEGINNING)
                                        .create());

        // Unlike the links built by addIconLink, this anchor has no href and browser handling is
        // not enabled. Clicks go to LogoutLinkListener together with the supplied action.
        Link link = new Link(linkContainer, SWT.WRAP);
        link.setText("<a>Log out and re-activate " + FeatureFlags2.getProductName() + "</a>");
        link.setLayoutData(GridDataBuilder.fillDefaults()
                                   .align(SWT.FILL, SWT.CENTER)
                                   .grab(true, false)
                                   .create());
        link.addSelectionListener(new LogoutLinkListener(this, action));
    }

    private void addCommunityLink(Composite linksArea) {
        // The URL is inserted by string concatenation, so the href is whatever
        // ExternalLinks.COMMUNITY_EDITION_URL yields as a string.
        String link = "<a href=\"" + ExternalLinks.COMMUNITY_EDITION_URL + "\">Download the non-commercial " + FeatureFlags2.getProductName() + " Community Edition</a>";
        addIconLink(linksArea, IconName.Download_BW, link);
    }

    private void addPurchaseLink(Composite linksArea) {
        String link = "<a href=\"" + ExternalLinks.PURCHASE_URL + "\">Purchase a new license</a>";
        addIconLink(linksArea, IconName.Purchase, link);
    }

    private void addSupportLink(Composite linksArea) {
        String link = "<a href=\"" + ExternalLinks.SUPPORT_URL + "\">Contact support</a>";
        addIconLink(linksArea, IconName.Link, link);
    }

    /**
     * Shared by the three browser links. Each gets a two-column row with zero margins and a
     * 10-pixel gap, the icon pinned top-left and the link vertically centered beside it.
     */
    private void addIconLink(Composite linksArea, IconName iconName, String link) {
        Composite linkContainer = new Composite(linksArea, SWT.NONE);
        linkContainer.setLayout(GridLayoutBuilder.swtDefaults()
                                .margins(0, 0)
                                .horizontalSpacing(10)
                                .numColumns(2)
                                .create());

        Label supportImageLabel = new Label(linkContainer, SWT.NONE);
        supportImageLabel.setImage(IconFactory.getImage(iconName));
        supportImageLabel.setLayoutData(GridDataBuilder.fillDefaults()
                                                .grab(true, false)
                                                .align(SWT.BEGINNING, SWT.BEGINNING)
                                                .create());

        Link label = new Link(linkContainer, SWT.NONE);
        label.setText(link);
        label.setLayoutData(GridDataBuilder.fillDefaults()
                                    .align(SWT.FILL, SWT.CENTER)
                                    .grab(true, false)
                                    .create());
        // The href targets embedded in the link text are acted on through this call. This page
        // adds no selection listener of its own for them.
        SwtUtils.enableBrowserLinks(label);
    }

    @Override
	@NotNull
	public WizardPageId getStep() {
		// Reports the Finish step, the same step ActivationErrorPage uses, so the step bar
		// highlights Finish here too.
		return WizardPageId.Finish;
	}

	@Override
	public IWizardPage getPreviousPage() {
		// The log-out action's null check on the previous page never fails here, because this
		// always returns the product activation page.
		return getRegistrationWizard().productActivationPage;
	}

	@Override
	public IWizardPage getNextPage() {
		// Returning null means the wizard has no page after this one, so Next is not available.
		return null;
	}

}

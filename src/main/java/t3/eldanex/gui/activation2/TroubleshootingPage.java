/*
 * Offers four troubleshooting links in the activation wizard: proxy settings, legacy license
 * import, an online troubleshooting guide and a support contact page. It shares the
 * ProductActivation step with the intro page, goes back to that page and has no next page, so the
 * user leaves it through Back or a link.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ExternalLinks;
import app.utils.FeatureFlags2;
import t3.utils.gui.proxy.HelpDispatcher;
import t3.utils.gui.icons.IconName;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.web.UrlBuilder;

/**
 * A troubleshooting page that appears in the product activation wizard.
 */
public class TroubleshootingPage extends WizardPageBase {

  /**
   * Constructor
   * @param title the page title.
   */
  public TroubleshootingPage(String title) {
    super(title);
  }

  @Nonnull
  @Override
  public WizardPageId getStep() {
    return WizardPageId.ProductActivation;
  }

  @Override
  void buildContent(Composite mainPanel) {

    Composite wizardPanel = new Composite(mainPanel, SWT.NONE);
    wizardPanel.setLayout(GridLayoutBuilder.create().spacing(0, 10).margins(30, 30, 30, 0).build());
    wizardPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    Label titleLabel = (Label) SwtUtils.createLabel(wizardPanel, false);
    titleLabel.setText("Troubleshooting options");
    titleLabel.setFont(getTitleFont());

    Label description = (Label) SwtUtils.createLabel(wizardPanel, false);
    description.setText("If you are using a legacy license or require a proxy server to connect," +
          " please choose the appropriate option below.");

    Composite linksPanel = new Composite(wizardPanel, SWT.NONE);
    linksPanel.setLayout(GridLayoutBuilder.create().spacing(0, 5).build());
    linksPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // The proxy dialog opens over this page's shell.
    this.addLink(
            linksPanel,
            IconName.CogWheel,
            "Configure my network proxy settings",
            () -> HelpDispatcher.openProxySettings(getShell())
    );

    // The import goes through the wizard, which refuses admin-managed licences; only a successful
    // import jumps to the TrialStartedPage held in licenseImportPage.
    this.addLink(
            linksPanel,
            IconName.CogWheel,
            "Activate " + FeatureFlags2.getProductName() + " using a legacy license",
            () -> {
              if (this.getRegistrationWizard().importLicense()) {
                this.getContainer().showPage(this.getRegistrationWizard().licenseImportPage);
              }
            }
    );

    // Program.launch hands the URL to the operating system's default handler.
    this.addLink(
            linksPanel,
            IconName.Help,
            "Troubleshoot the most common activation issues",
            () -> Program.launch(ExternalLinks.TROUBLESHOOTING.toUrl())
    );

    // UrlBuilder assembles the support URL from page, section and target parts.
    this.addLink(
            linksPanel,
            IconName.Help,
            "Contact support",
            () -> Program.launch(UrlBuilder.create().page("email-verification-dialog").section("link")
                                .target("contact-support").toUrl())
    );
  }

  @Override
  public IWizardPage getPreviousPage() {
    // Back ignores the page order and always returns to the intro page.
    return this.getRegistrationWizard().productActivationPage;
  }

  @Override
  public IWizardPage getNextPage() {
    // Returning null leaves no page to advance to from here.
    return null;
  }

}

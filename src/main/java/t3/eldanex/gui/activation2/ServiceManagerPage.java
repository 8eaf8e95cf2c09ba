/*
 * Lets the user pick License Manager or Access Manager as the registration endpoint and, for
 * Access Manager, type its URL. The controls start from AccessManagerSettings and
 * AccessManagerEndpoints. Next requires License Manager or a valid URL, and moving forward saves
 * the choice and returns the login page. The page is part of the wizard only when the access
 * manager feature flag is on.
 */
package t3.eldanex.gui.activation2;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.session.AccessManagerEndpoints;
import app.session.AccessManagerSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.swt.SwtUtils;
import t3.utils.widgets.ToolBarFactory;

/**
 * Shows a page where the customer can type the endpoint to connect to, when the service manager
 * is enabled.
 */
public class ServiceManagerPage extends WizardPageBase {

  private Text endpointText;

  Button accessManagerButton;
  /**
   * The button that selects the License Manager service
   */
  Button licenseManagerButton;

  /**
   * Constructor
   * @param title the title of the page
   */
  public ServiceManagerPage(String title) {
    super(title);
  }

  @Override
  void buildContent(Composite parent) {

    Composite mainPanel = new Composite(parent, SWT.NONE);
    mainPanel.setLayout(GridLayoutBuilder.create().spacing(-1, 15).margins(30, 30, 30, 30).build());
    mainPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());

    Label titleLabel = (Label) SwtUtils.createLabel(mainPanel, false);
    titleLabel.setText("Registration/Login service manager");
    titleLabel.setFont(getTitleFont());

    Label description = (Label) SwtUtils.createLabel(mainPanel, false);
    description.setText("Choose a service as the interaction endpoint for registration or authentication.");

    SwtUtils.addSeparator(mainPanel);

    createEndpointControls(mainPanel);
  }

  private void createEndpointControls(Composite mainPanel) {
    Composite endpointControls = new Composite(mainPanel, SWT.NONE);
    endpointControls.setLayout(GridLayoutBuilder.create().spacingCompact(0, 5).build());
    endpointControls.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    licenseManagerButton = new Button(endpointControls, SWT.RADIO);
    licenseManagerButton.setText("Enable License Manager");
    licenseManagerButton.setLayoutData(GridDataBuilder.createCompact().grab(true, false).build());

    accessManagerButton = new Button(endpointControls, SWT.RADIO);
    accessManagerButton.setText("Enable Access Manager");
    accessManagerButton.setLayoutData(GridDataBuilder.createCompact().grab(true, false).build());

    Composite controlsPanel = new Composite(endpointControls, SWT.NONE);
    controlsPanel.setLayout(GridLayoutBuilder.create().numColumns(2).build());
    controlsPanel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    new Label(controlsPanel, SWT.NONE).setText("Endpoint:");

    endpointText = (Text) ToolBarFactory.TEXT.create(controlsPanel);
    endpointText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    endpointText.addModifyListener(modifyEvent -> getContainer().updateButtons());

    // The initial radio choice and the enabled state of the endpoint row follow the stored
    // setting. SWT does not fire selection listeners for setSelection, and the listeners are added
    // afterwards anyway.
    if( AccessManagerSettings.getInstance().isEnabled() ) {
      accessManagerButton.setSelection(true);
      SwtUtils.setChildrenEnabled(controlsPanel, true);
    } else {
      licenseManagerButton.setSelection(true);
      SwtUtils.setChildrenEnabled(controlsPanel, false);
    }

    // A blank stored endpoint leaves the field empty, which fails URL validation until the user
    // types one.
    String endpoint = AccessManagerEndpoints.getInstance().getEndpoint();
    if( !StringUtils.isBlank(endpoint) ) {
      endpointText.setText(endpoint);
    }

    accessManagerButton.addSelectionListener(new AccessManagerSelectionListener(this, controlsPanel));
    licenseManagerButton.addSelectionListener(new AgreementToggleListener(this, controlsPanel));
  }

  private void saveSettings() {

    // The endpoint text is written to both stores even when License Manager is chosen.
    AccessManagerSettings.getInstance().setEnabled(accessManagerButton.getSelection());
    AccessManagerSettings.getInstance().setEndpoint(endpointText.getText());

    AccessManagerEndpoints.getInstance().setEndpoint(endpointText.getText());
  }

  @Nonnull
  @Override
  public WizardPageId getStep() {
    return WizardPageId.ServiceManager;
  }

  @Override
  public IWizardPage getNextPage() {

    // Saving is a side effect of getNextPage, so each call to it, not only a press of Next, stores
    // the current input.
    saveSettings();
    return this.getRegistrationWizard().loginPage;
  }

  @Override
  public IWizardPage getPreviousPage() {
    // Back goes to the intro page even though the troubleshooting page comes before this one in
    // the page list.
    return this.getRegistrationWizard().productActivationPage;
  }

  @Override
  public boolean canFlipToNextPage() {

    return licenseManagerButton.getSelection() || accessManagerButton.getSelection() && isValidUrl(endpointText.getText());
  }

  private boolean isValidUrl(String url) {

    // A default UrlValidator accepts only the http, https and ftp schemes.
    UrlValidator urlValidator = new UrlValidator();
    return url != null && urlValidator.isValid(url);

  }
}
